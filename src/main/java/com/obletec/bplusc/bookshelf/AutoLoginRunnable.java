/*
 * Runs the start-up auto login of the shared LoginModel, passing null.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginModel;

/**
 * 启动时的自动登录
 */
final class AutoLoginRunnable implements Runnable {

	@Override
	public void run() {
		LoginModel.getInstance().autoLoginForStart(null);
	}
}
