package com.obletec.bplusc.login;

/**
 * 需要登录的操作：登录有效时执行execute，登录界面的结果通过其余回调通知
 */
public abstract class LoginCallbackTask {

	/**
	 * 登录有效后执行的操作
	 */
	public abstract void execute();

	/**
	 * 登录成功（在execute之前调用）
	 */
	public void onLoginSuccess() {
	}

	/**
	 * 未登录，即将打开登录界面
	 */
	public void onNeedLogin() {
	}

	/**
	 * 登录失败后离开登录界面
	 */
	public void onLoginFail(String resultCode) {
	}

	/**
	 * 未登录就离开登录界面
	 */
	public void onCancel() {
	}
}
