/*
 * Holds no requests, so destroy has nothing to cancel.
 */
package com.obletec.bplusc.presenter;

/**
 * 主界面的请求。主界面本身不发请求（欢迎图片由WelcomePicturePresenter请求），没有需要停止的请求
 */
public class LocalMainPresenter {

	public void destroy() {
		// 没有未完成的请求
	}
}
