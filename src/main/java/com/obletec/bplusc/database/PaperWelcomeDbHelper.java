/*
 * Opens the paperwelcome.db SQLite database at version 1 and creates its single paperwelcome table
 * on first open; onUpgrade has no steps, so a higher DB_VERSION would leave the existing table as
 * it is.
 */
package com.obletec.bplusc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 欢迎图片表(paperwelcome)
 */
public class PaperWelcomeDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "paperwelcome.db";
	private static final int DB_VERSION = 1;

	public PaperWelcomeDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns hold the fields of one welcome picture plus its polling type and time; _id is
		// assigned by SQLite.
		db.execSQL("CREATE TABLE paperwelcome (_id INTEGER PRIMARY KEY AUTOINCREMENT, show_type TEXT,"
				+ " detail_url TEXT, image_url TEXT, share_text TEXT, polling_type TEXT, polling_time TEXT,"
				+ " online_url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第一版，无需升级
	}
}
