/*
 * Shows the login screen and reports the outcome to the static task once the screen is destroyed.
 * LoginResultHandler records success or a failure code while the screen is open. Unless login
 * succeeded, onDestroy then calls onLoginFail with the last failure code, or onCancel if no
 * attempt failed. isShowing and isRelogin are static flags set in onCreate and cleared in
 * onDestroy.
 */
package com.obletec.bplusc.layout;

import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.LoginCallbackTask;
import com.obletec.bplusc.login.LoginModel;

/**
 * 登录界面：用户名密码登录和短信登录；结果通知打开它的操作（task）
 */
public class LoginActivity extends CMActivity {

	/** 登录界面是否正在显示 */
	public static boolean isShowing = false;
	/** 已登录时重新登录 */
	public static boolean isRelogin = false;
	/** 等待登录结果的操作 */
	public static LoginCallbackTask task;

	EditText accountView;
	EditText passwordView;
	TextView messageView;
	final Handler loginHandler = new LoginResultHandler(this);
	boolean loginSucceeded = false;
	// 最近一次失败的结果码
	String failedCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		isShowing = true;
		// True when a session already exists at the moment the screen opens.
		isRelogin = LoginModel.isLoggedIn();
		accountView = (EditText) findViewById(R.id.login_account);
		passwordView = (EditText) findViewById(R.id.login_password);
		messageView = (TextView) findViewById(R.id.login_message);
		LoginClickListener listener = new LoginClickListener(this);
		findViewById(R.id.login_button).setOnClickListener(listener);
		findViewById(R.id.login_sms_button).setOnClickListener(listener);
		if (getIntent().getBooleanExtra("tpTokenExpired", false)) {
			messageView.setText(R.string.login_tp_expired);
		}
	}

	@Override
	protected void onDestroy() {
		isShowing = false;
		isRelogin = false;
		LoginCallbackTask pending = task;
		// The static task is cleared before the callback runs, so each screen notifies it at most
		// once.
		task = null;
		if (pending != null && !loginSucceeded) {
			if (failedCode != null) {
				pending.onLoginFail(failedCode);
			} else {
				pending.onCancel();
			}
		}
		super.onDestroy();
	}
}
