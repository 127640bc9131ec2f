/*
 * Reads the local bookshelf rows from DatabaseManager and turns each into a DownloadData that
 * holds only the book ID, name and reading position. clear removes the bookmarks through the same
 * manager. One shared instance is created on first use.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.database.form.ItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地书架上的书签（在线书籍及阅读位置）
 */
public final class BookmarkStore {

	private static BookmarkStore instance;

	public static synchronized BookmarkStore getInstance(Context context) {
		if (instance == null) {
			instance = new BookmarkStore();
		}
		return instance;
	}

	/**
	 * 本地书签：contentId、bookmarkChapterId和bookmarkOffset，最近阅读的在前
	 */
	public List<DownloadData> getBookmarks() {
		ItemList list = DatabaseManager.getInstance().getBookshelfList();
		List<DownloadData> bookmarks = new ArrayList<DownloadData>();
		for (int i = 0; i < list.size(); i++) {
			// Every row must be an ImageInfo with a chapterInfo; otherwise the cast or the field
			// reads throw.
			ImageInfo info = (ImageInfo) list.get(i);
			DownloadData data = new DownloadData();
			data.contentId = info.contentId;
			data.contentName = info.contentName;
			data.bookmarkChapterId = info.chapterInfo.chapterId;
			// The position is stored as text; for example, 1532 becomes "1532".
			data.bookmarkOffset = String.valueOf(info.chapterInfo.position);
			bookmarks.add(data);
		}
		return bookmarks;
	}

	/**
	 * 清除本地书架的书签
	 */
	public void clear() {
		DatabaseManager.getInstance().clearBookmarks();
	}
}
