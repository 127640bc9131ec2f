/*
 * Serves both as a dialog button and as the LoginCallbackTask for the login screen it opens.
 * Cancel dismisses the dialog and reports resendRequest(false) at once. Relogin sets itself as
 * LoginActivity.task and opens the screen. The screen later calls execute on success (resend
 * true), or onLoginFail or onCancel (resend false).
 */
package com.obletec.bplusc.layout;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.login.LoginCallbackTask;
import com.obletec.bplusc.login.LoginResultListener;

/**
 * 网络检查框的按钮：重新登录时打开登录界面（即使本地仍记为已登录），结果交给 LoginResultListener；
 * 取消则按登录失败通知
 */
final class ReloginListener extends LoginCallbackTask implements View.OnClickListener {

	private final NetworkCheckDialog dialog;
	private final LoginResultListener listener;
	private final boolean relogin;

	ReloginListener(NetworkCheckDialog networkCheckDialog, LoginResultListener resultListener, boolean login) {
		dialog = networkCheckDialog;
		listener = resultListener;
		relogin = login;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		if (!relogin) {
			listener.resendRequest(false);
			return;
		}
		Context context = dialog.context;
		// Must be set before starting the activity so that the screen finds it.
		LoginActivity.task = this;
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	@Override
	public void execute() {
		listener.resendRequest(true);
	}

	@Override
	public void onLoginFail(String resultCode) {
		listener.resendRequest(false);
	}

	@Override
	public void onCancel() {
		listener.resendRequest(false);
	}
}
