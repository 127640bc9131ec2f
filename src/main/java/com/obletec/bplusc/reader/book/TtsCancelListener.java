/*
 * Handles the cancel button of the online read-aloud retry dialog: it marks the TTS state dirty,
 * reports playback as stopped through ReaderHelper, and then closes the dialog.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ReaderHelper;

/**
 * 在线朗读无网络对话框的“取消”：朗读停在暂停处，对话框关闭
 * Cancel: reading stays paused and the dialog closes.
 */
final class TtsCancelListener implements View.OnClickListener {

	private final BookReaderActionHandler handler;

	TtsCancelListener(BookReaderActionHandler actionHandler) {
		this.handler = actionHandler;
	}

	@Override
	public void onClick(View v) {
		handler.bookReader.ttsDirty = true;
		ReaderHelper.getInstance(handler.bookReader).onPlayStopped();
		handler.bookReader.retryDialog.dismiss();
	}
}
