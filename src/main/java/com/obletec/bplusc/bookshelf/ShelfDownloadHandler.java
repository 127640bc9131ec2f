/*
 * Any message, whatever its what value, reloads the shelf list; the reload is deferred while the
 * shelf is paused.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * 书籍下载状态有变化时刷新书架列表
 */
final class ShelfDownloadHandler extends Handler {
	final LocalBookShelf shelf;

	ShelfDownloadHandler(LocalBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public void handleMessage(Message msg) {
		this.shelf.shelfBlock.refreshList();
	}
}
