/*
 * Passes what-1 messages from BookContentPresenter to MagazineReader.onMagazineContent on the
 * handler's thread. Any other message is ignored.
 */
package com.obletec.bplusc.reader.mag;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.BookContentPresenter;

/**
 * 杂志内容的应答（BookContentPresenter，what 1）
 */
final class MagazineContentHandler extends Handler {

	private final MagazineReader reader;

	MagazineContentHandler(MagazineReader magazineReader) {
		reader = magazineReader;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 1) {
			reader.onMagazineContent((BookContentPresenter.BookContent) message.obj);
		}
	}
}
