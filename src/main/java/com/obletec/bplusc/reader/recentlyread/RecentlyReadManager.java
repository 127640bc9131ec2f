/*
 * Collects the session's reading records in a static list and writes them all to the recently-read
 * table on save.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;

import com.obletec.bplusc.database.form.ItemList;
import com.obletec.bplusc.recentlyread.RecentlyReadDao;

/**
 * 本次运行中的阅读记录（ImageInfo），退出时保存到最近阅读表
 */
public class RecentlyReadManager {

	/** 阅读器记下的阅读记录 */
	public static ItemList records = new ItemList();

	public static synchronized void save(Context context) {
		RecentlyReadDao dao = new RecentlyReadDao(context);
		dao.saveBookmarks(records);
		dao.close();
		// A fresh list replaces the saved one, so the next save writes only records added after
		// this one.
		records = new ItemList();
	}
}
