/*
 * FilterJSInterface.sessionTimeout posts this Runnable. run opens the login dialog on the UI
 * thread and passes this object as the callback. After login, execute broadcasts a refresh that
 * makes web pages reload.
 */
package com.obletec.bplusc.web;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.login.LoginCallbackTask;
import com.obletec.bplusc.login.LoginDialogHelper;

/**
 * 页面会话超时后的重新登录：在主线程打开登录(登录有效时直接执行)，登录后发刷新广播让页面重新加载
 */
final class WebLoginTask extends LoginCallbackTask implements Runnable {

	private final Context context;

	WebLoginTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		LoginDialogHelper.showLoginDialog(context, this);
	}

	@Override
	public void execute() {
		context.sendBroadcast(new Intent("WEB_VIEW_REFRESH_ACTIONcom.bysf.client"));
	}
}
