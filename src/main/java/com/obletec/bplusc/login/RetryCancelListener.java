/*
 * Handles cancelling the login retry dialog by dismissing it and clearing the auto-login and
 * pending SMS-token flags. During a relogin it restores the saved account from AppConfig and
 * signals uiHandler with -2; otherwise it falls back to visitor login.
 */
package com.obletec.bplusc.login;

import android.content.DialogInterface;
import android.os.Handler;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.layout.LoginActivity;

final class RetryCancelListener implements DialogInterface.OnCancelListener
{
    RetryCancelListener(LoginModel loginModel, boolean flag)
    {
        model = loginModel;
        isRetry = flag;
        // handler is always null here, so visitorLogin receives no handler from this listener.
        handler = null;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(dialoginterface != null)
            dialoginterface.dismiss();
        model.autoLoggingIn = false;
        LoginModel.smsTokenPending = false;
        if(LoginActivity.isRelogin)
        {
            LoginActivity.isRelogin = false;
            model.restoreLoginState();
            LoginModel.setUserId(AppConfig.getUserId());
            LoginModel.getInstance(model.context);
            LoginModel.setCredentials(AppConfig.getAccount(), AppConfig.getPassword());
            model.uiHandler.sendEmptyMessage(-2);
        } else
        {
            model.visitorLogin(isRetry, handler);
        }
    }

    private final Handler handler;
    private final boolean isRetry;
    final LoginModel model;
}
