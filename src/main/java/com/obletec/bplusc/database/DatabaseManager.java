/*
 * Opens the application's one SQLite file through SQLiteOpenHelper and creates the download and
 * bookmark tables on first open. A single lazily created instance serves BookmarkDatabase and
 * DownloadDao, and resetAll closes it and drops it so that the next getInstance opens it afresh.
 */
package com.obletec.bplusc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obletec.bplusc.database.form.ItemList;
import com.obletec.bplusc.util.AppContext;

/**
 * 本地数据库：下载表(download)与书签表(bookmark)
 */
public class DatabaseManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "bplusc.db";
	private static final int DB_VERSION = 1;

	private static DatabaseManager instance;

	private DatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			// Built with the application context held by AppContext, which must therefore already
			// be set up.
			instance = new DatabaseManager(AppContext.getContext());
		}
		return instance;
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet, so these column
	 * lists apply to new installs at this version.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 下载表，type 3 为有声读物
		db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER DEFAULT 0,"
				+ " content_id TEXT, content_name TEXT, content_type TEXT, chapter_id TEXT, chapter_name TEXT,"
				+ " page INTEGER DEFAULT -1, update_order INTEGER DEFAULT 0, read_progress TEXT,"
				+ " status INTEGER DEFAULT 0, download_url TEXT, local_path TEXT, cover_uri TEXT,"
				+ " alternate_cover_uri TEXT, progress TEXT, is_fascicle INTEGER DEFAULT 0,"
				+ " from_read_record INTEGER DEFAULT 0, download_finished INTEGER DEFAULT 0,"
				+ " download_time INTEGER DEFAULT 0)");
		// 书签表
		db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT,"
				+ " content_name TEXT, content_type TEXT, author_name TEXT, cover_url TEXT, backup_cover_url TEXT,"
				+ " source TEXT, is_update TEXT, is_steal TEXT, chapter_id TEXT, chapter_name TEXT,"
				+ " position INTEGER DEFAULT 0, update_order INTEGER, read_progress TEXT, summary TEXT,"
				+ " type_flag INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第一版，无需升级
	}

	/**
	 * 书架上的书签条目(ImageInfo)，最近阅读的在前
	 */
	public ItemList getBookshelfList() {
		// Delegates with no filter, so the list holds every bookmark row, most recent update_order
		// first.
		return BookmarkDatabase.getInstance().queryBookmarks(null, null);
	}

	/**
	 * 本地书签上传后清空书签表
	 */
	public void clearBookmarks() {
		// Deletes every row but keeps the table; because of AUTOINCREMENT, IDs used before are not
		// handed out again.
		getWritableDatabase().delete("bookmark", null, null);
	}

	/**
	 * 退出时关闭数据库，下次使用时重新打开
	 */
	public static synchronized void resetAll() {
		if (instance != null) {
			// Closing releases the open connection; since the DAOs ask for the database on each
			// call, they pick up the new instance.
			instance.close();
			instance = null;
		}
	}
}
