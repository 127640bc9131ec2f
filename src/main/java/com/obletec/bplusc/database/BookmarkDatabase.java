/*
 * Reads and writes the bookmark table through DatabaseManager's shared writable database. Server
 * bookmarks arrive as ImageInfo items and are stored by insert, with each time value normalised to
 * milliseconds by toStoredTime. saveBookmarks replaces rows per content ID inside one transaction,
 * and queries return rows newest first by that time.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.database.form.ItemList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 书签表(bookmark)的读写：书架上的在线书籍及其阅读位置
 */
public class BookmarkDatabase {
	private static final String TABLE = "bookmark";

	private static BookmarkDatabase instance;

	public static synchronized BookmarkDatabase getInstance() {
		if (instance == null) {
			instance = new BookmarkDatabase();
		}
		return instance;
	}

	private SQLiteDatabase db() {
		// The database is fetched on each call rather than kept, so after DatabaseManager.resetAll
		// closes and drops the helper, the next call opens it again.
		return DatabaseManager.getInstance().getWritableDatabase();
	}

	public boolean contains(String contentId) {
		// The limit "1" stops at the first match, because only existence matters.
		Cursor cursor = db().query(TABLE, new String[] { "_id" }, "content_id=?", new String[] { contentId },
				null, null, null, "1");
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public long insert(ImageInfo info) {
		// Maps ImageInfo and its chapterInfo onto columns, so chapterInfo must not be null.
		// summary and type_flag are not set, so they take NULL and 0. No check for an existing row
		// with the same content_id is made here. The result is the new row ID, or -1 if the insert
		// fails.
		ContentValues values = new ContentValues();
		values.put("content_id", info.contentId);
		values.put("content_name", info.contentName);
		values.put("content_type", info.contentType);
		values.put("author_name", info.authorName);
		values.put("cover_url", info.coverUrl);
		values.put("backup_cover_url", info.backupCoverUrl);
		values.put("source", info.source);
		values.put("is_update", info.isUpdate);
		values.put("read_progress", info.readProgress);
		values.put("is_steal", info.chapterInfo.isSteal);
		values.put("chapter_id", info.chapterInfo.chapterId);
		values.put("chapter_name", info.chapterInfo.chapterName);
		values.put("position", info.chapterInfo.position);
		values.put("update_order", toStoredTime(info.chapterInfo.readTime));
		return db().insert(TABLE, null, values);
	}

	/**
	 * 保存服务器的书签列表：同一内容的旧记录被替换
	 */
	public void saveBookmarks(ItemList bookmarks) {
		if (bookmarks == null) {
			// A null list is ignored, and an empty list runs an empty transaction.
			return;
		}
		SQLiteDatabase db = db();
		// Either every delete and insert is kept, or, if any of them throws, none is, because
		// setTransactionSuccessful is not reached. insert obtains the same helper database, so its
		// writes fall inside this transaction.
		db.beginTransaction();
		try {
			for (int i = 0; i < bookmarks.size(); i++) {
				ImageInfo info = (ImageInfo) bookmarks.get(i);
				// Deleting every row with this content ID first leaves one row per content; if one
				// list holds two items with the same ID, only the later one survives.
				db.delete(TABLE, "content_id=?", new String[] { info.contentId });
				insert(info);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 本地添加的书签
	 */
	public long addBookmark(String contentId, String chapterId, String contentName, String chapterName,
			String percentage, String offset, String summary, String bookmarkTime, Integer isUpdate,
			Integer isSteal, Integer typeFlag) {
		// String.valueOf turns a null isUpdate or isSteal into the text "null" rather than NULL.
		// offset goes to the INTEGER position column, whose affinity stores numeric text such as
		// "120" as the number 120. bookmarkTime is normalised by toStoredTime like server times.
		ContentValues values = new ContentValues();
		values.put("content_id", contentId);
		values.put("chapter_id", chapterId);
		values.put("content_name", contentName);
		values.put("chapter_name", chapterName);
		values.put("read_progress", percentage);
		values.put("position", offset);
		values.put("summary", summary);
		values.put("update_order", toStoredTime(bookmarkTime));
		values.put("is_update", String.valueOf(isUpdate));
		values.put("is_steal", String.valueOf(isSteal));
		values.put("type_flag", typeFlag);
		return db().insert(TABLE, null, values);
	}

	/**
	 * 第一条符合条件的书签，没有时为null
	 */
	public ImageInfo queryBookmark(String where, String[] whereArgs) {
		ItemList list = queryBookmarks(where, whereArgs);
		// Reuses the full query and takes its first row, which under that ordering is the most
		// recent.
		return list.size() == 0 ? null : (ImageInfo) list.get(0);
	}

	/**
	 * Package-private so that DatabaseManager.getBookshelfList can call it with no filter. Each
	 * column is looked up by name, and getColumnIndexOrThrow throws if a column is missing.
	 * Ordering by update_order DESC puts the newest first, and rows with a NULL update_order come
	 * last because SQLite sorts NULL lowest.
	 */
	ItemList queryBookmarks(String where, String[] whereArgs) {
		ItemList list = new ItemList();
		Cursor c = db().query(TABLE, null, where, whereArgs, null, null, "update_order DESC");
		try {
			while (c.moveToNext()) {
				ImageInfo info = new ImageInfo();
				info.contentId = c.getString(c.getColumnIndexOrThrow("content_id"));
				info.contentName = c.getString(c.getColumnIndexOrThrow("content_name"));
				info.contentType = c.getString(c.getColumnIndexOrThrow("content_type"));
				info.authorName = c.getString(c.getColumnIndexOrThrow("author_name"));
				info.coverUrl = c.getString(c.getColumnIndexOrThrow("cover_url"));
				info.backupCoverUrl = c.getString(c.getColumnIndexOrThrow("backup_cover_url"));
				info.source = c.getString(c.getColumnIndexOrThrow("source"));
				info.isUpdate = c.getString(c.getColumnIndexOrThrow("is_update"));
				info.readProgress = c.getString(c.getColumnIndexOrThrow("read_progress"));
				info.chapterInfo.isSteal = c.getString(c.getColumnIndexOrThrow("is_steal"));
				info.chapterInfo.chapterId = c.getString(c.getColumnIndexOrThrow("chapter_id"));
				info.chapterInfo.chapterName = c.getString(c.getColumnIndexOrThrow("chapter_name"));
				info.chapterInfo.position = c.getInt(c.getColumnIndexOrThrow("position"));
				// Comes back as the stored millisecond count in text form, not the original date
				// string, because insert converted it.
				info.chapterInfo.readTime = c.getString(c.getColumnIndexOrThrow("update_order"));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 服务端时间串(yyyy-MM-dd HH:mm:ss)转为表中保存的毫秒数，已是毫秒数的原样保存
	 */
	private static Long toStoredTime(String readTime) {
		// A null time stays null, so the column gets NULL. Text that parses as a Long is kept as
		// that number. Otherwise it is parsed as yyyy-MM-dd HH:mm:ss in the default time zone, and
		// text matching neither becomes 0. Example: "12345" stores 12345, "abc" stores 0, and a
		// valid date followed by extra characters still parses, because parse reads only the
		// leading part.
		if (readTime == null) {
			return null;
		}
		try {
			return Long.valueOf(readTime);
		} catch (NumberFormatException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(readTime).getTime();
			} catch (ParseException pe) {
				return Long.valueOf(0);
			}
		}
	}

	public int update(ContentValues values, String where, String[] whereArgs) {
		// A raw pass-through to the table that returns the number of rows changed.
		return db().update(TABLE, values, where, whereArgs);
	}

	public int delete(String where, String[] whereArgs) {
		// A raw pass-through; a null where deletes every row, and the count is returned.
		return db().delete(TABLE, where, whereArgs);
	}
}
