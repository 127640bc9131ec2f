package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.BookContentPresenter;

/**
 * 接收书籍内容应答，交给阅读器（阅读器已关闭时不再处理）
 * Hands the book content answer to the reader unless the reader has been closed.
 */
final class BookContentHandler extends Handler {

	private final BookReader reader;

	BookContentHandler(BookReader bookReader) {
		this.reader = bookReader;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!reader.isDestroyed) {
			reader.onBookContent((BookContentPresenter.BookContent) msg.obj);
		}
	}
}
