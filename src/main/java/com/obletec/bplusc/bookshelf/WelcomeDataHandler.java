/*
 * Receives the welcome-picture reply on the handler's thread and passes it to
 * LocalMainActivity.parseWelcomePictures, but only when the result code is the text "0" and the
 * result carries a node.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.result.ResultData;

/**
 * 接收欢迎页图片的应答
 */
final class WelcomeDataHandler extends Handler {

	private final LocalMainActivity activity;

	WelcomeDataHandler(LocalMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		ResultData result = (ResultData) msg.obj;
		if ("0".equals(result.resultCode) && result.node != null) {
			LocalMainActivity.parseWelcomePictures(activity, result);
		}
	}
}
