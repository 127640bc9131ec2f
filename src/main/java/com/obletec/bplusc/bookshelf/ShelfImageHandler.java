/*
 * When an image download succeeds (what 1 with a path), redraws the shelf rows and the
 * recently-read block. A failure carries no path and is ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * 会员专区图片下载完成（what=1，带image_path）时重画书架的图片
 */
final class ShelfImageHandler extends Handler {
	final LocalBookShelf shelf;

	ShelfImageHandler(LocalBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && msg.getData().getString("image_path") != null) {
			this.shelf.shelfBlock.refreshImages();
			this.shelf.recentlyReadBlock.refresh();
		}
	}
}
