/*
 * Receives the single outcome that LocalLoginUtil.notifyLoginState delivers: success or failure.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 登录结果回调
 */
public interface LoginCallback {
	void loginSuccess();

	void loginFailed();
}
