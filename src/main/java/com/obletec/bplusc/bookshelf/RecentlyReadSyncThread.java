/*
 * Runs on a low-priority thread started by handleBookMarkResult, saves the sys bookmark list into
 * the recently read records, then reports success through sendSyncResult.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.util.Logger;

/**
 * 将书签保存到最近阅读记录的线程
 * */
final class RecentlyReadSyncThread extends Thread {
	final BookShelfSyncManager impl;
	private final com.obletec.bplusc.recentlyread.RecentlyReadDao recentlyReadDao;
	private final com.obletec.bplusc.database.form.ItemList bookMarks;
	
	RecentlyReadSyncThread(BookShelfSyncManager manager,
            com.obletec.bplusc.recentlyread.RecentlyReadDao recentlyReadDao,
            com.obletec.bplusc.database.form.ItemList bookMarks) {
		this.impl = manager;
		this.recentlyReadDao = recentlyReadDao;
		this.bookMarks = bookMarks;
	}
	
	@Override
	public final void run() {
		// Every sync type saves the list the same way; the types differ in the type sent with the
		// result, and only type 2 then downloads missing covers. Other values do nothing and
		// broadcast no result.
		switch (this.impl.syncType) {
			default :
				break;
			case 1 : {
				// 本地阅读记录
 				this.recentlyReadDao.saveBookmarks(this.bookMarks);
				this.impl.sendSyncResult(true, 1);
			}
				break;
			case 2 : {
				Logger.log("xr",
						"[LocalBookMarkSynchronizer] handleBookMark TYPE_LOCAL_SYNCHRONIZE");
				this.recentlyReadDao.saveBookmarks(this.bookMarks);

				this.impl.sendSyncResult(true, 2);
				
				// 下载书架上缺少的封面
				this.impl.downloadMissingCovers();
			}
				break;
			case 3 : {
				Logger.log("xr",
						"[LocalBookMarkSynchronizer] handleBookMark TYPE_BOTH_SYNCHRONIZE");
				this.recentlyReadDao.saveBookmarks(this.bookMarks);
				this.impl.sendSyncResult(true, 3);
			}
				break;
		}
		
		super.run();
	}
}
