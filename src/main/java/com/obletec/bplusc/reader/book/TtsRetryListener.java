package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.httpservice.network.NetworkStateManager;

/**
 * 在线朗读无网络对话框的“重试”：网络已连接时重新朗读，对话框总是关闭
 * Retry: reading restarts only when the network is back; the dialog closes either way.
 */
final class TtsRetryListener implements View.OnClickListener {

	private final BookReaderActionHandler handler;

	TtsRetryListener(BookReaderActionHandler actionHandler) {
		this.handler = actionHandler;
	}

	@Override
	public void onClick(View v) {
		NetworkStateManager.refresh();
		if (NetworkStateManager.getInstance().isNetworkAvailable()) {
			handler.bookReader.ttsDirty = true;
			handler.bookReader.reloadTtsPlayback();
		}
		handler.bookReader.retryDialog.dismiss();
	}
}
