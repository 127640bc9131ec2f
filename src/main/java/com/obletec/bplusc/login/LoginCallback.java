package com.obletec.bplusc.login;

/**
 * 登录响应处理类
 * 
 */
final class LoginCallback extends LoginCallbackTask
{
    LoginCallback(LoginModel loginModel)
    {
        model = loginModel;
    }

    /**
     * Nothing to do on success.
     */
    @Override
    public final void execute()
    {
    }

    /**
     * Failure and cancel both fall back to visitor login, reporting through retryHandler.
     */
    @Override
    public final void onLoginFail(String s)
    {
        model.visitorLogin2(true, model.retryHandler);
    }

    @Override
    public final void onCancel()
    {
        model.visitorLogin2(true, model.retryHandler);
    }

    final LoginModel model;
}
