/*
 * Maps rows of the download table to DownloadData objects and back. toValues and toData are the
 * two halves of that mapping: booleans become 0/1 integers and finishTime lives in download_time.
 * type is neither written nor read, so inserts take its default 0 and updates leave it unchanged.
 * All work goes through DatabaseManager's shared writable database, fetched on each call.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.database.form.DownloadData;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载表(download)的读写
 */
public class DownloadDao {
	private static final String TABLE = "download";

	private static DownloadDao instance;

	public static synchronized DownloadDao getInstance() {
		if (instance == null) {
			instance = new DownloadDao();
		}
		return instance;
	}

	private SQLiteDatabase db() {
		return DatabaseManager.getInstance().getWritableDatabase();
	}

	/**
	 * 按条件查询下载记录
	 * 
	 * @param desc 为true时按orderBy倒序
	 */
	public List<DownloadData> query(String where, String[] whereArgs, String orderBy, boolean desc) {
		// Example: orderBy "update_order" with desc true gives "update_order DESC"; a null orderBy
		// ignores desc and leaves rows in whatever order SQLite returns them.
		String order = orderBy == null ? null : (desc ? orderBy + " DESC" : orderBy);
		List<DownloadData> list = new ArrayList<DownloadData>();
		Cursor cursor = db().query(TABLE, null, where, whereArgs, null, null, order);
		try {
			while (cursor.moveToNext()) {
				list.add(toData(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 第一条符合条件的记录，没有时为null
	 */
	public DownloadData queryDownloadData(String where, String[] whereArgs) {
		// With no order given, the first row is whichever one SQLite returns first, not
		// necessarily the oldest or the newest.
		List<DownloadData> list = query(where, whereArgs, null, false);
		return list.isEmpty() ? null : list.get(0);
	}

	public DownloadData findByContentId(String contentId) {
		return queryDownloadData("content_id=?", new String[] { contentId });
	}

	public boolean exists(String contentId) {
		return exists("content_id=?", new String[] { contentId });
	}

	public boolean exists(String where, String[] whereArgs) {
		// Only _id is selected, with the limit "1", so the answer needs at most one row.
		Cursor cursor = db().query(TABLE, new String[] { "_id" }, where, whereArgs, null, null, null, "1");
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * 新增一条下载记录，行号写回 data.id
	 */
	public long insert(DownloadData data) {
		// A failed insert returns -1, which is still written to data.id; the long is narrowed to
		// fit the int id field.
		long rowId = db().insert(TABLE, null, toValues(data));
		data.id = (int) rowId;
		return rowId;
	}

	/**
	 * 按行号保存一条记录的各列(type 列不变)
	 */
	public int update(DownloadData data) {
		// Every mapped column is written from data, so fields left unset in data overwrite the
		// stored values. The match is on data.id alone, so an id of -1 from a failed insert
		// updates nothing.
		return update(toValues(data), "_id=?", new String[] { String.valueOf(data.id) });
	}

	public int update(ContentValues values, String where, String[] whereArgs) {
		return db().update(TABLE, values, where, whereArgs);
	}

	public int delete(String where, String[] whereArgs) {
		return db().delete(TABLE, where, whereArgs);
	}

	private static ContentValues toValues(DownloadData data) {
		ContentValues values = new ContentValues();
		values.put("content_id", data.contentId);
		values.put("content_name", data.contentName);
		values.put("content_type", data.contentType);
		values.put("chapter_id", data.chapterId);
		values.put("chapter_name", data.chapterName);
		values.put("page", data.page);
		values.put("update_order", data.updateOrder);
		values.put("read_progress", data.readProgress);
		values.put("status", data.status);
		values.put("download_url", data.downloadUrl);
		values.put("local_path", data.localPath);
		values.put("cover_uri", data.coverUri);
		values.put("alternate_cover_uri", data.alternateCoverUri);
		values.put("progress", data.progress);
		// Booleans are stored as 1 or 0, and toData reads only an exact 1 as true.
		values.put("is_fascicle", data.isFascicle ? 1 : 0);
		values.put("from_read_record", data.fromReadRecord ? 1 : 0);
		values.put("download_finished", data.downloadFinished ? 1 : 0);
		// finishTime is saved in the download_time column.
		values.put("download_time", data.finishTime);
		return values;
	}

	private static DownloadData toData(Cursor c) {
		DownloadData data = new DownloadData();
		data.id = c.getInt(c.getColumnIndexOrThrow("_id"));
		data.contentId = c.getString(c.getColumnIndexOrThrow("content_id"));
		data.contentName = c.getString(c.getColumnIndexOrThrow("content_name"));
		data.contentType = c.getString(c.getColumnIndexOrThrow("content_type"));
		data.chapterId = c.getString(c.getColumnIndexOrThrow("chapter_id"));
		data.chapterName = c.getString(c.getColumnIndexOrThrow("chapter_name"));
		data.page = c.getInt(c.getColumnIndexOrThrow("page"));
		data.updateOrder = c.getLong(c.getColumnIndexOrThrow("update_order"));
		data.readProgress = c.getString(c.getColumnIndexOrThrow("read_progress"));
		data.status = c.getInt(c.getColumnIndexOrThrow("status"));
		data.downloadUrl = c.getString(c.getColumnIndexOrThrow("download_url"));
		data.localPath = c.getString(c.getColumnIndexOrThrow("local_path"));
		data.coverUri = c.getString(c.getColumnIndexOrThrow("cover_uri"));
		data.alternateCoverUri = c.getString(c.getColumnIndexOrThrow("alternate_cover_uri"));
		data.progress = c.getString(c.getColumnIndexOrThrow("progress"));
		// Any stored value other than 1 reads as false.
		data.isFascicle = c.getInt(c.getColumnIndexOrThrow("is_fascicle")) == 1;
		data.fromReadRecord = c.getInt(c.getColumnIndexOrThrow("from_read_record")) == 1;
		data.downloadFinished = c.getInt(c.getColumnIndexOrThrow("download_finished")) == 1;
		data.finishTime = c.getLong(c.getColumnIndexOrThrow("download_time"));
		return data;
	}
}
