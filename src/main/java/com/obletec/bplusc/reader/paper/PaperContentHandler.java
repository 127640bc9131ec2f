/*
 * Routes reader messages to MnPaperReader on the handler's thread. Requests, presenter replies and
 * the JavaScript bridge all post here, so the reader's state changes happen on that one thread.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.BookContentPresenter;

/**
 * 报纸阅读器的消息：0 请求结束（收起进度框），1 报纸的文字（BookContentPresenter，失败时为 null），
 * 2 页面请求播放视频（参数）
 */
final class PaperContentHandler extends Handler {

	private final MnPaperReader reader;

	PaperContentHandler(MnPaperReader paperReader) {
		reader = paperReader;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			reader.hideProgress();
			break;
		case 1:
			reader.onPaperContent((BookContentPresenter.BookContent) message.obj);
			break;
		case 2:
			// The parameters come from PaperJSInterface, which posts them here.
			reader.playVideo((String) message.obj);
			break;
		default:
			break;
		}
	}
}
