/*
 * Runs on a low-priority thread started by handleBookMarkResult, applies the user bookmark list
 * according to the manager's syncType, then reports success through sendSyncResult.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.form.ItemList;
import com.obletec.bplusc.util.Logger;

/**
 * 将书签保存到书签库或与本地记录合并的线程
 * */
final class LocalBookMarkSyncThread extends Thread {
	final BookShelfSyncManager impl;
	private final BookmarkDatabase bookMarkDao;
	private final ItemList bookMarks;
	
	LocalBookMarkSyncThread(BookShelfSyncManager manager,
			BookmarkDatabase bookMarkDao, ItemList bookMarks) {
		this.impl = manager;
		this.bookMarkDao = bookMarkDao;
		this.bookMarks = bookMarks;
	}
	
	@Override
	public final void run() {
		// Type 1 saves the list as given, 2 merges it and then downloads missing covers, and 3
		// merges only; any other value does nothing and broadcasts no result.
		switch (this.impl.syncType) {
			default :
				break;
			case 1 : {
				// 保存书签
				this.bookMarkDao.saveBookmarks(this.bookMarks);
				// 发送结果
				this.impl.sendSyncResult(true, 1);
			}
				break;
			case 2 : {
				Logger.log("xr",
						"[LocalBookMarkSynchronizer] handleBookMark TYPE_LOCAL_SYNCHRONIZE");
				
				// The merge may rewrite entries of bookMarks in place.
				this.impl.localBookMarkSyncer.syncLocalBookMarks(this.bookMarks);
				this.impl.sendSyncResult(true, 2);
				
				// 下载书架上缺少的封面
				this.impl.downloadMissingCovers();
			}
				break;
			case 3 : {
				Logger.log("xr",
						"[LocalBookMarkSynchronizer] handleBookMark TYPE_BOTH_SYNCHRONIZE");
				this.impl.localBookMarkSyncer.syncLocalBookMarks(this.bookMarks);
				this.impl.sendSyncResult(true, 3);
			}
				break;
		}
		
		super.run();
	}
}
