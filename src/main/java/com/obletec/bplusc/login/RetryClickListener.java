/*
 * Handles a click on the login retry dialog the same way as a cancel. The auto-login and pending
 * SMS-token flags are cleared, a relogin restores the account saved in AppConfig and sends -2 to
 * uiHandler, and any other case falls back to visitor login.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

final class RetryClickListener implements View.OnClickListener
{
    RetryClickListener(LoginModel loginModel, ReaderAlertDialog readerAlertDialog, boolean flag)
    {
        model = loginModel;
        dialog = readerAlertDialog;
        isRetry = flag;
        handler = null;
    }

    @Override
    public final void onClick(View view)
    {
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
            // In the relogin branch the dialog is dismissed only after the state is restored. In
            // the other branch it is dismissed before visitorLogin.
            dialog.dismiss();
        } else
        {
            dialog.dismiss();
            model.visitorLogin(isRetry, handler);
        }
    }

    private final ReaderAlertDialog dialog;
    private final Handler handler;
    private final boolean isRetry;
    final LoginModel model;
}
