package com.obletec.bplusc.login;

/**
 * 重新登录的结果回调
 */
public interface LoginResultListener {
	/**
	 * @param isLoginSuccessful 登录是否成功
	 */
	void resendRequest(boolean isLoginSuccessful);
}
