/*
 * Reads and deletes shelf entries held in two stores. Download records come from DownloadDao, and
 * bookmarks from DatabaseManager are appended only when no download record has the same content
 * id. Deletion splits by type: downloads are removed by row id and bookmarks by content id.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.database.form.ItemList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 编辑书架控制类：书架上的书籍（下载表中非有声的记录，及未下载的书签），可删除
 */
final class ShelfManager {
	/** 最近一次读出的书籍 */
	private List books;

	ShelfManager(Context context) {
	}

	/**
	 * 书架上的书：下载记录（DownloadData，最近阅读的在前），再是下载表中没有的书签（ImageInfo）
	 */
	List getBookList() {
		// Rows of type 3 are excluded and the rest are ordered by update_order; the returned list
		// is then extended with bookmarks.
		books = DownloadDao.getInstance().query("type <> 3 ", null, "update_order", true);
		// The content ids of downloads are collected so that a book present in both stores appears
		// once, as its download record.
		Set<String> ids = new HashSet<String>();
		for (Object book : books) {
			ids.add(((DownloadData) book).contentId);
		}
		ItemList bookmarks = DatabaseManager.getInstance().getBookshelfList();
		for (int i = 0; i < bookmarks.size(); i++) {
			if (!ids.contains(((ImageInfo) bookmarks.get(i)).contentId)) {
				books.add(bookmarks.get(i));
			}
		}
		return books;
	}

	int getBookCount() {
		// Each count re-reads both stores.
		return getBookList().size();
	}

	/**
	 * 从书架删除：下载记录按行号，书签按内容id
	 */
	void delete(List books) {
		for (Object book : books) {
			if (book instanceof DownloadData) {
				DownloadDao.getInstance().delete("_id=?", new String[] { String.valueOf(((DownloadData) book).id) });
			} else {
				BookmarkDatabase.getInstance().delete("content_id=?", new String[] { ((ImageInfo) book).contentId });
			}
		}
	}

	void release() {
		books = null;
	}
}
