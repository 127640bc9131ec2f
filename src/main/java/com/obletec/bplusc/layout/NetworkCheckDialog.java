/*
 * Builds a non-cancelable dialog whose message depends on the result code. Its two buttons are
 * ReloginListener instances: one opens login and one reports failure. The last shown dialog is
 * kept statically so that isDialogShowing can test a given context.
 */
package com.obletec.bplusc.layout;

import android.content.Context;

import com.bysf.client.R;
import com.obletec.bplusc.login.LoginResultListener;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 请求因网络或登录失效失败（结果码 -1、7071）时的提示框：重新登录后由 LoginResultListener
 * 得知结果（成功后重发请求），取消时按登录失败通知。
 * Network/login check dialog: offers a new login and reports its result to the listener.
 */
public class NetworkCheckDialog extends ReaderAlertDialog {

	/** 正在显示的提示框 */
	private static NetworkCheckDialog showing;

	final Context context;

	public NetworkCheckDialog(Context context) {
		super(context, 2);
		this.context = context;
	}

	/** context 上已有提示框在显示 */
	public static boolean isDialogShowing(Context context) {
		return showing != null && showing.isShowing() && showing.context == context;
	}

	public void showError(String code, LoginResultListener listener) {
		// Only code 7071 gets the expired-login message; every other code gets the general failure
		// message.
		setMessage("7071".equals(code) ? R.string.network_check_login_expired : R.string.network_check_failed);
		setPositiveButton(R.string.network_check_relogin, new ReloginListener(this, listener, true));
		setNegativeButton(R.string.button_cancel, new ReloginListener(this, listener, false));
		setCancelable(false);
		showing = this;
		show();
	}
}
