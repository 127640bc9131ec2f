/*
 * SQLite helper for the third_file table, which has one row per downloaded file keyed by file_id.
 * save replaces a whole row from a column-to-value map. getValue reads one column by id, and the
 * getters by file name find the row whose local_path ends with "/" plus that name. A lazily
 * created singleton uses AppContext's context, so AppContext.setup must run first.
 */
package com.obletec.bplusc.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方文件下载记录：每个文件一行，以 file_id 为键，用于断点续传和已下载文件列表
 */
public final class DownloadDbUtil extends SQLiteOpenHelper {

	private static final String TABLE = "third_file";

	/**
	 * Created on the first getInstance call, from the static save or from another caller.
	 */
	private static DownloadDbUtil instance;

	private DownloadDbUtil() {
		// Database file third_file.db, schema version 1.
		super(AppContext.getContext(), "third_file.db", null, 1);
	}

	public static synchronized DownloadDbUtil getInstance() {
		if (instance == null) {
			instance = new DownloadDbUtil();
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is TEXT, so sizes and status are stored and returned as strings.
		db.execSQL("CREATE TABLE " + TABLE + " (file_id TEXT PRIMARY KEY, total_size TEXT, local_path TEXT,"
				+ " download_status TEXT, download_url TEXT, download_size TEXT, file_type TEXT, file_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第一版，无需升级
	}

	/**
	 * 保存（或替换）一个文件的下载记录
	 */
	public static void save(String fileId, HashMap<String, String> values) {
		ContentValues row = new ContentValues();
		for (Map.Entry<String, String> value : values.entrySet()) {
			// Each key must be a column name; an unknown key makes the insert fail and no row is
			// written.
			row.put(value.getKey(), value.getValue());
		}
		// Set after the map entries, so this id overrides any file_id key in values.
		row.put("file_id", fileId);
		// CONFLICT_REPLACE deletes the old row with the same file_id and inserts a new one, so
		// columns missing from values become null.
		getInstance().getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 由下载目录里的文件名找到记录的 file_id
	 */
	public String getIdByFileName(String fileName) {
		return queryByFileName("file_id", fileName);
	}

	public String getValue(String id, String column) {
		// A null id returns null without a query.
		if (id == null) {
			return null;
		}
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { column }, "file_id = ?",
				new String[] { id }, null, null, null);
		try {
			// file_id is the primary key, so at most one row matches.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 文件的显示名
	 */
	public String getArticleName(String fileName) {
		return queryByFileName("file_name", fileName);
	}

	/**
	 * 文件类型后缀，如 "pdf"
	 */
	public String getArticleType(String fileName) {
		return queryByFileName("file_type", fileName);
	}

	private String queryByFileName(String column, String fileName) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { column, "local_path" },
				"local_path LIKE ?", new String[] { "%/" + fileName }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				// This literal, case-sensitive check removes LIKE's loose matches. For example,
				// "a_b.pdf" also matches ".../aXb.pdf" in LIKE but is rejected here. The first row
				// that passes wins.
				if (cursor.getString(1).endsWith("/" + fileName)) {
					return cursor.getString(0);
				}
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
