/*
 * SQLite helper for a single recently_read table keyed by content_id. saveBookmarks writes the
 * fields of each ImageInfo record into a row, and queryRecent maps rows back to ImageInfo with the
 * latest read_time first. Callers create a helper for each operation and close it afterwards.
 */
package com.obletec.bplusc.recentlyread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.database.form.ItemList;

/**
 * 最近阅读记录（服务器的系统书签）的读写
 */
public class RecentlyReadDao extends SQLiteOpenHelper {
	private static final String TABLE = "recently_read";

	public RecentlyReadDao(Context context) {
		// Database version 1; onUpgrade does nothing, so raising the version would leave the
		// existing table unchanged.
		super(context, "recently_read.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because content_id is the primary key, replace can overwrite an earlier row for the same
		// content.
		db.execSQL("CREATE TABLE recently_read (content_id TEXT PRIMARY KEY, content_name TEXT, content_type TEXT,"
				+ " chapter_id TEXT, chapter_name TEXT, position INTEGER, read_time TEXT, cover_url TEXT,"
				+ " read_progress TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第一版
	}

	/**
	 * 保存阅读记录，同一内容只保留最新的一条
	 */
	public void saveBookmarks(ItemList records) {
		if (records == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		for (int i = 0; i < records.size(); i++) {
			ImageInfo info = (ImageInfo) records.get(i);
			ContentValues values = new ContentValues();
			values.put("content_id", info.contentId);
			values.put("content_name", info.contentName);
			values.put("content_type", info.contentType);
			values.put("chapter_id", info.chapterInfo.chapterId);
			values.put("chapter_name", info.chapterInfo.chapterName);
			values.put("position", info.chapterInfo.position);
			values.put("read_time", info.chapterInfo.readTime);
			values.put("cover_url", info.coverUrl);
			values.put("read_progress", info.readProgress);
			// replace deletes any row with the same content_id and inserts this one, so the last
			// record for a content wins; if the list holds two records for one book, only the
			// second is kept.
			db.replace(TABLE, null, values);
		}
	}

	/**
	 * 最近阅读的count条记录，最新的在前
	 */
	public ItemList queryRecent(int count) {
		ItemList list = new ItemList();
		// read_time is a TEXT column, so rows are ordered by string comparison and come out newest
		// first only if the stored times sort as strings in time order; the count becomes the
		// LIMIT clause.
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "read_time DESC",
				String.valueOf(count));
		try {
			while (c.moveToNext()) {
				ImageInfo info = new ImageInfo();
				info.contentId = c.getString(c.getColumnIndexOrThrow("content_id"));
				info.contentName = c.getString(c.getColumnIndexOrThrow("content_name"));
				info.contentType = c.getString(c.getColumnIndexOrThrow("content_type"));
				info.chapterInfo.chapterId = c.getString(c.getColumnIndexOrThrow("chapter_id"));
				info.chapterInfo.chapterName = c.getString(c.getColumnIndexOrThrow("chapter_name"));
				info.chapterInfo.position = c.getInt(c.getColumnIndexOrThrow("position"));
				info.chapterInfo.readTime = c.getString(c.getColumnIndexOrThrow("read_time"));
				info.coverUrl = c.getString(c.getColumnIndexOrThrow("cover_url"));
				info.readProgress = c.getString(c.getColumnIndexOrThrow("read_progress"));
				list.add(info);
			}
		} finally {
			// Closing in finally releases the cursor even when a column lookup throws.
			c.close();
		}
		return list;
	}
}
