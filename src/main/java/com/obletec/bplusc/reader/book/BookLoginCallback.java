/*
 * Runs one title bar action, fixed at construction, once login has completed: add to shelf, open
 * the comment page, or start a download. Any other action does nothing.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.login.LoginCallbackTask;
import com.obletec.bplusc.reader.ReaderAction;

/**
 * 登录后执行的顶部操作条动作：加入书架、评论、下载
 * What the title bar's add-to-shelf, comment and download do once the user is logged in.
 */
final class BookLoginCallback extends LoginCallbackTask {

	private final BookReader reader;
	private final ReaderAction action;

	BookLoginCallback(BookReader bookReader, ReaderAction readerAction) {
		this.reader = bookReader;
		this.action = readerAction;
	}

	@Override
	public void execute() {
		switch (action) {
			case ADDTOBOOKSHELF:
				// 书架上的书是书签表中的一条记录，带当前的阅读位置
				if (!BookmarkDatabase.getInstance().contains(reader.contentId)) {
					ImageInfo info = new ImageInfo();
					info.contentId = reader.contentId;
					info.contentName = reader.bookName;
					info.contentType = "1";
					// With no chapter list yet, the record is saved without a chapter id or name.
					if (!reader.chapters.isEmpty()) {
						info.chapterInfo.chapterId = reader.chapters.get(reader.chapterIndex)[0];
						info.chapterInfo.chapterName = reader.chapters.get(reader.chapterIndex)[1];
					}
					info.chapterInfo.readTime = String.valueOf(System.currentTimeMillis());
					BookmarkDatabase.getInstance().insert(info);
					// Right after the insert, writes the current reading position into the new
					// record, provided a chapter is loaded.
					reader.saveTtsProgress();
				}
				// The bar is marked as added even when the book was already on the shelf.
				reader.titleBar.setAddedToBookshelf(true);
				Toast.makeText(reader, R.string.bookreader_added_to_bookshelf, Toast.LENGTH_SHORT).show();
				break;
			case COMMENTBUTTON:
				reader.openWapPage(R.string.bookreader_comment, "comment");
				break;
			case DOWNLOAD:
				// Passes the first chapter's id as the starting chapter, or null when the chapter
				// list is still empty.
				DownloadManager.download(reader, reader.contentId, reader.bookName, "1",
						reader.chapters.isEmpty() ? null : reader.chapters.get(0)[0]);
				break;
			default:
				break;
		}
	}
}
