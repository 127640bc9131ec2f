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
     * Failure and cancel both fall back to visitor login, reporting through uiHandler.
     */
    @Override
    public final void onLoginFail(String s)
    {
        model.visitorLogin(true, model.uiHandler);
    }

    @Override
    public final void onCancel()
    {
        model.visitorLogin(true, model.uiHandler);
    }

    final LoginModel model;
}
