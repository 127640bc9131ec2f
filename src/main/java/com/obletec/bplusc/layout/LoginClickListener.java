/*
 * Routes both login buttons. The main button trims the account, stores the credentials and starts
 * a password login; any other clicked view starts SMS login. Both report to the activity's
 * loginHandler.
 */
package com.obletec.bplusc.layout;

import android.view.View;

import com.bysf.client.R;
import com.obletec.bplusc.login.LoginModel;

/**
 * 登录按钮：用户名密码登录；短信登录按钮：短信登录
 */
final class LoginClickListener implements View.OnClickListener {

	LoginClickListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void onClick(View view) {
		// Clears the previous message before each attempt.
		activity.messageView.setText("");
		LoginModel model = LoginModel.getInstance(activity.getApplicationContext());
		if (view.getId() == R.id.login_button) {
			String account = activity.accountView.getText().toString().trim();
			String password = activity.passwordView.getText().toString();
			LoginModel.setCredentials(account, password);
			model.userPasswordLogin(activity.loginHandler, account, password);
		} else {
			model.smsDirectLogin(true, activity.loginHandler);
		}
	}

	final LoginActivity activity;
}
