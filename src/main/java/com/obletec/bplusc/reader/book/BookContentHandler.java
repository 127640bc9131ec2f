package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bysf.client.R;
import com.obletec.bplusc.presenter.BookContentPresenter;
import com.obletec.bplusc.reader.OrderPromptActivity;

/**
 * 接收书籍内容应答，交给阅读器（阅读器已关闭时不再处理）；章节需要订购时打开订购提示
 * Hands the book content answer to the reader unless the reader has been closed; a chapter that
 * needs ordering opens the order prompt.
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
			if (msg.arg1 == 1) {
				reader.pageView.setText(R.string.order_prompt_message);
				reader.startActivity(new Intent(reader, OrderPromptActivity.class).putExtra("CONTENT_ID_TAG", reader.contentId));
			}
		}
	}
}
