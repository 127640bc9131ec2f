/*
 * Singleton that coordinates login for the shelf. A LoginCallback registered through login waits
 * until loginState leaves 0. notifyLoginState then calls it once and drops it, whether the result
 * came from an already valid login, from the login screen via onResult, from onLoginFinished or
 * from onWelcomeFinished. Other methods send shelf refresh broadcasts with a type extra, and track
 * an SMS wakeup intent whose link is offered in a dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AccountPrefs;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.util.AppContext;

/**
 * 书架一侧的登录：启动时自动登录，登录状态通知书架的回调，以及短信唤醒的提示
 */
public final class LocalLoginUtil {

	// 书架打开登录界面的请求码
	static final int REQUEST_LOGIN = 0x142;

	private static LocalLoginUtil instance;

	// 登录状态：1已登录，-1未登录（离线或失败），0尚无结果
	private int loginState = 0;
	// 等待登录结果的书架回调
	private LoginCallback loginCallback;
	// 短信唤醒时带来的intent，内容为要打开的链接
	Intent wakeupIntent;
	public ReaderAlertDialog wakeupDialog;

	/**
	 * The method is synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized LocalLoginUtil getInstance() {
		if (instance == null) {
			instance = new LocalLoginUtil();
		}
		return instance;
	}

	/**
	 * 启动时自动登录：等主界面的启动（其中清除旧的响应缓存）做完再发请求
	 */
	public void initialize() {
		LoginModel.initialize(AppContext.getContext());
		LoginModel.getInstance().post(new AutoLoginRunnable());
	}

	/**
	 * 书架需要登录：登录有效时直接通知成功，否则打开登录界面，结果由onResult通知
	 */
	public void login(LoginCallback callback) {
		// The callback is stored first so that both the immediate path and the later onResult can
		// reach it.
		loginCallback = callback;
		if (LoginModel.isValidLogin()) {
			setLoginState(1);
			notifyLoginState();
			return;
		}
		Activity activity = CMActivity.getCurrentActivity();
		// The login screen's result comes back to the current activity, and forwarding it to
		// onResult is what delivers the callback.
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_LOGIN);
	}

	/**
	 * 主界面转来的Activity结果：有书架回调在等登录结果时，结果就是登录界面的
	 */
	public void onResult(int resultCode) {
		// With no waiting callback the result is ignored, so unrelated activity results leave
		// loginState unchanged.
		if (loginCallback != null) {
			// Any code other than RESULT_OK, including a cancel, counts as failure (-1).
			setLoginState(resultCode == Activity.RESULT_OK ? 1 : -1);
			notifyLoginState();
		}
	}

	public void setLoginState(int state) {
		loginState = state;
	}

	/**
	 * 把登录状态通知等待中的书架回调
	 */
	public void notifyLoginState() {
		LoginCallback callback = loginCallback;
		// State 0 means there is no result yet, so the callback stays registered for a later
		// notify.
		if (callback == null || loginState == 0) {
			return;
		}
		// The callback is cleared before it is invoked, so it fires at most once even if notify is
		// called again.
		loginCallback = null;
		if (loginState == 1) {
			callback.loginSuccess();
		} else {
			callback.loginFailed();
		}
	}

	/**
	 * 登录完成：通知等待中的书架回调
	 */
	public void onLoginFinished() {
		setLoginState(1);
		notifyLoginState();
	}

	/**
	 * 登录失效（第三方令牌过期）：清除长令牌，下次启动不再本地登录
	 */
	public void clearLogin() {
		// This sets -1 without notifying, so a waiting callback hears of the failure only at the
		// next notifyLoginState.
		AccountPrefs.setLongToken("");
		loginState = -1;
	}

	/**
	 * 未登录时网络恢复：重新自动登录
	 */
	public void onNetworkAvailable() {
		LoginModel.getInstance().autoLoginForStart(null);
	}

	/**
	 * 登录用户的本地数据：书架刷新列表
	 */
	public void loadLocalData() {
		notifyShelf(2);
	}

	/**
	 * 书架刷新书籍的更新标记
	 */
	public static void refreshLocalUpdates() {
		getInstance().notifyShelf(3);
	}

	/**
	 * loadLocalData passes type 2 and refreshLocalUpdates passes type 3, and each broadcast also
	 * carries result true.
	 */
	private void notifyShelf(int type) {
		Intent intent = new Intent("action_localbookmark_update_datacom.bysf.client");
		intent.putExtra("result", true);
		intent.putExtra("type", type);
		AppContext.getContext().sendBroadcast(intent);
	}

	/**
	 * 欢迎页结束：把启动时的登录结果通知书架回调
	 */
	public static void onWelcomeFinished() {
		getInstance().notifyLoginState();
	}

	/**
	 * 不是短信唤醒启动：清除以前留下的唤醒提示
	 */
	public void checkWakeup() {
		// The pending flag is cleared only when this process recorded no wakeup intent.
		if (wakeupIntent == null) {
			AppConfig.setWakeupPending(false);
		}
	}

	/**
	 * 短信唤醒启动：记下要打开的链接，回到书架时提示
	 */
	public void handleWakeupIntent(Intent intent) {
		// An intent without data carries no link and is ignored.
		if (intent != null && intent.getData() != null) {
			wakeupIntent = intent;
			AppConfig.setWakeupPending(true);
		}
	}

	/**
	 * 提示是否打开短信唤醒带来的链接
	 */
	public void showWakeupDialog(Context context) {
		// There is nothing to offer without a recorded wakeup intent.
		if (wakeupIntent == null) {
			return;
		}
		// The dialog is kept in a field so that release can dismiss it.
		wakeupDialog = new ReaderAlertDialog(context, 2);
		wakeupDialog.setTitleText(context.getString(R.string.wakeup_title));
		wakeupDialog.setMessage(R.string.wakeup_message);
		wakeupDialog.setPositiveButton(R.string.wakeup_open, new WakeupClickListener(this, context, true));
		wakeupDialog.setNegativeButton(R.string.sms_charge_cancel, new WakeupClickListener(this, context, false));
		wakeupDialog.show();
	}

	/**
	 * 主界面销毁
	 */
	public void release() {
		if (wakeupDialog != null) {
			wakeupDialog.dismiss();
			wakeupDialog = null;
		}
		// Once the callback is dropped, a late login result notifies nobody.
		loginCallback = null;
	}
}
