package com.obletec.bplusc.httpservice.service;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.presenter.BookContentPresenter;

/**
 * 接收一项下载的书籍内容应答，交给下载控制保存
 * Hands the book content answer of one download to the controller, which saves it.
 */
final class BookDownloadHandler extends Handler {

	private final DownloadData data;

	BookDownloadHandler(DownloadData data) {
		this.data = data;
	}

	@Override
	public void handleMessage(Message msg) {
		DownloadContentController.finish(data, (BookContentPresenter.BookContent) msg.obj);
	}
}
