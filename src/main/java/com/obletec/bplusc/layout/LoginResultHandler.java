/*
 * Turns login result messages into screen updates. Success codes save the account and password,
 * mark success, finish the screen and run the pending task. Failure codes store a failure code and
 * show a message.
 */
package com.obletec.bplusc.layout;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.bysf.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.login.LoginCallbackTask;

/**
 * 登录界面收到的登录结果：1、2、3成功，4、5失败，-2短信登录失败
 */
final class LoginResultHandler extends Handler {

	LoginResultHandler(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void handleMessage(Message message) {
		// 界面关闭后的结果不再处理
		if (activity.isFinishing() || activity.isDestroyed()) {
			return;
		}
		switch (message.what) {
			case 1:
			case 2:
			case 3: {
				// 记住登录的账号和密码，下次自动登录
				String account = activity.accountView.getText().toString().trim();
				// An empty account field leaves the saved credentials unchanged.
				if (account.length() > 0) {
					AppConfig.setUserName(account);
					AppConfig.setPassword(activity.passwordView.getText().toString());
					AppConfig.commit();
				}
				activity.loginSucceeded = true;
				activity.setResult(Activity.RESULT_OK);
				LoginCallbackTask task = LoginActivity.task;
				// The task is taken and cleared before finish, so onDestroy finds no task and does
				// not report a cancel.
				LoginActivity.task = null;
				activity.finish();
				if (task != null) {
					task.onLoginSuccess();
					task.execute();
				}
				break;
			}
			case 4:
			case 5:
				// what 4 always records 7070; what 5 records arg1 as text, so arg1 12 gives "12".
				activity.failedCode = message.what == 4 ? "7070" : String.valueOf(message.arg1);
				// arg1 7076 takes priority over the what-4 message for either code.
				if (message.arg1 == 7076) {
					activity.messageView.setText(R.string.login_password_empty);
				} else if (message.what == 4) {
					activity.messageView.setText(R.string.login_password_wrong);
				} else {
					activity.messageView.setText(activity.getString(R.string.login_failed, message.arg1));
				}
				break;
			case -2:
				activity.failedCode = String.valueOf(message.arg1);
				activity.messageView.setText(R.string.login_sms_failed);
				break;
			default:
				break;
		}
	}

	final LoginActivity activity;
}
