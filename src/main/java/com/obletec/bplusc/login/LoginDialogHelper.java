/*
 * Gates an action on login. With a valid login the LoginCallbackTask runs at once. Otherwise it
 * gets onNeedLogin, is parked in LoginActivity.task for the login screen to report to, and
 * LoginActivity is started.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.util.AppContext;

/**
 * 需要登录的操作的入口：登录有效时直接执行，否则打开登录界面
 */
public final class LoginDialogHelper {

	/**
	 * 菜单中的登录入口：登录有效时为注销，否则为登录
	 */
	public static LoginOption getLoginOption() {
		return LoginModel.isValidLogin() ? LoginOption.OPTION_LOGOUT : LoginOption.OPTION_LOGIN;
	}

	public static void showLoginDialog(Context context, LoginCallbackTask task) {
		if (LoginModel.isValidLogin()) {
			task.execute();
			return;
		}
		task.onNeedLogin();
		LoginActivity.task = task;
		// Without a caller context the application context is used; it is not an Activity, so
		// FLAG_ACTIVITY_NEW_TASK is added, which Android requires to start an activity from a
		// non-Activity context.
		Context starter = context != null ? context : AppContext.getContext();
		Intent intent = new Intent(starter, LoginActivity.class);
		if (!(starter instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		starter.startActivity(intent);
	}

	public static void checkLogin(Activity activity, LoginCallbackTask task) {
		showLoginDialog(activity, task);
	}
}
