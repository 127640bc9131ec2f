/*
 * Drives a bookshelf sync: startSync fires up to two network requests whose results come back
 * through BookShelfHandler, which calls handleBookMarkResult to start one low-priority merge
 * thread per list. Those threads read syncType and call back into sendSyncResult and
 * downloadMissingCovers, so the manager's fields are shared between the handler's thread and the
 * workers. Outcomes leave the class only as broadcasts, one action for sync results and one for
 * cover updates. cancel() makes the handler drop later results, and release() destroys the
 * presenters still held.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.database.form.ItemList;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.presenter.BookmarkListPresenter;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.SysBookmarkPresenter;
import com.obletec.bplusc.recentlyread.RecentlyReadDao;
import com.obletec.bplusc.util.AppInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.EventTag;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtil;

/**
 * 书架管理器，提供本地书架相关的同步功能
 * */
public final class BookShelfSyncManager {
	// 同步类型
	int syncType = 0; 
	// 同步任务是否被取消
	boolean cancelled = false;
	// 同步任务提交或处理过程线程间的交互handler
	Handler handler = new BookShelfHandler(this);

	/**
	 * May be null; sendSyncResult and sendImageUpdateBroadcast then send nothing.
	 */
	Context context;
	// 请求书签（结果为sys列表）的任务Presenter
	private SysBookmarkPresenter localBookMarkPresenter;
	// 按书签类型分页请求书签（结果为user列表）的任务Presenter
	private BookmarkListPresenter bookMarkPresenter;
	// 用于合并书签的同步器
	LocalBookMarkSyncUtil localBookMarkSyncer;
	// 下载图书图片的任务Presenter
	DownloadTask imagePresenter;

	public BookShelfSyncManager(Context context) {
		this.context = context;
		this.localBookMarkSyncer = new LocalBookMarkSyncUtil(this.context);
	}
	
	/**
	 * 开始同步
	 * */
	public final void startSync(int syncType) {
		// Clearing cancelled first lets the handler accept results again after an earlier
		// cancel().
		this.cancelled = false;
		this.syncType = syncType;
		// 是否有网络
		if (NetworkStateManager.getInstance().isNetworkAvailable()) {
			// The sys request goes out with an empty Bundle; when no network is available at a
			// check, that request is skipped and no sync result is broadcast for it.
			Bundle bundle = new Bundle();
			// 取消掉老的presenter
			if (null != this.localBookMarkPresenter) {
				this.localBookMarkPresenter.destroy();
				this.localBookMarkPresenter = null;
			}
			// 结果通过handler返回
			this.localBookMarkPresenter = new SysBookmarkPresenter(this.handler);
			this.localBookMarkPresenter.sendRequest(bundle);
		}	
		// 是否有网络
		if (NetworkStateManager.getInstance().isNetworkAvailable()) {
			Bundle bundle = new Bundle();
			// Requests bookmarks of type "3", starting at item 1, at most 100 of them in this
			// page.
			bundle.putString("bookmarkType", "3");
			bundle.putInt("start", 1);
			bundle.putInt("count", 100);
			if (null != this.bookMarkPresenter) {
				this.bookMarkPresenter.destroy();
				this.bookMarkPresenter = null;
			}
			this.bookMarkPresenter = new BookmarkListPresenter(
					this.context, this.handler);
			this.bookMarkPresenter.sendRequest(bundle);
		}
	}

	/**
	 * 处理请求到的书签列表，在低优先级线程中合并
	 * */
	void handleBookMarkResult(Bundle bundle, int what) {
		// The catch covers only setting up and starting the thread, such as a failing cast of the
		// list read from the Bundle; exceptions inside the thread's run() do not reach it.
		try {
			BookmarkDatabase bookmarkDatabase = BookmarkDatabase.getInstance();
			RecentlyReadDao recentlyReadDao = new RecentlyReadDao(this.context);
			switch (what) {
				case 121: {
					ItemList bookMarks = (ItemList) bundle.getSerializable("sys");
					// The thread reads syncType when it runs, not when it is created, so a
					// startSync call in between changes what it does.
					Thread synchronizer = new RecentlyReadSyncThread(this, recentlyReadDao, bookMarks);
					synchronizer.setPriority(Thread.MIN_PRIORITY); // 设为低优先级线程
					synchronizer.start();
					break;
				}
				case 123: {
					ItemList bookMarks = (ItemList) bundle.getSerializable("user");
					Thread synchronizer = new LocalBookMarkSyncThread(this, bookmarkDatabase, bookMarks);
					synchronizer.setPriority(Thread.MIN_PRIORITY);
					synchronizer.start();
					break;
				}
				default:
					break;
			}
		} catch (Exception e) {
			// 结果发送到broadcastReceiver接收
			sendSyncResult(false, -1);
			// 埋点
			String tag = String.valueOf(AppInfo.eventPrefix) + (AppInfo.eventBase + 2);
			ErrorReporter.getInstance().report(this.context,
					new EventTag("System", tag), null, e);
		}
	}

	/**
	 * 同步结束后，反馈同步结果
	 * */
	final void sendSyncResult(boolean result, int type) {
		// Called both on the handler's thread and on the sync worker threads.
		if (this.context != null) {
			Intent intent = new Intent("action_localbookmark_update_datacom.bysf.client");
			intent.putExtra("result", result);
			// A type of -1 leaves out the "type" extra, which is how failures are sent; successes
			// carry the sync type 1, 2 or 3.
			if (type != -1) {
				intent.putExtra("type", type);
			}

			this.context.sendBroadcast(intent);
		}
	}

	/**
	 * 图片下载完成，发送广播通知刷新书架
	 * */
	void sendImageUpdateBroadcast() {
		if (this.context != null) {
			Intent intent = new Intent("action_localbookshelf_update_imagecom.bysf.client");
			this.context.sendBroadcast(intent);
		}
	}

	/**
	 * Only sets the flag; requests and threads already running continue, but the handler ignores
	 * their results.
	 */
	public final void cancel() {
		this.cancelled = true;
	}

	/**
	 * 为书架上的图书下载本地还没有的封面，遇到已存在的封面即停止
	 * */
	void downloadMissingCovers() {
		// coverUrl is preferred and backupCoverUrl used as fallback; books with neither are
		// skipped. Each cover gets its own DownloadTask; imagePresenter keeps the last one started.
		ItemList books = DatabaseManager.getInstance().getBookshelfList();
		// A null shelf list counts as empty, so nothing is downloaded.
		int count = books == null ? 0 : books.size();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				ImageInfo imageinfo = (ImageInfo) books.get(i);
				
				String url;
				if (!StringUtil.isEmpty(imageinfo.coverUrl)) {
					url = imageinfo.coverUrl;
				} else if (!StringUtil.isEmpty(imageinfo.backupCoverUrl)) {
					url = imageinfo.backupCoverUrl;
				} else {
					url = null;
				}
				
				if (!StringUtil.isEmpty(url)) {
					// For a shelf A, B, C where only B's cover file exists, A's download is
					// started and the loop returns at B, so C is never checked.
					String path = BookCoverHelper.imageDir + StorageUtil.getImageFileName(url);
					if (FileUtil.fileExists(path)) {
						return;
					}
					
					this.imagePresenter = new DownloadTask(this.handler,
							DownloadAction.DOWNLOAD_IMAGE_HTTP);
					
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					this.imagePresenter.sendRequest(bundle);
				}
			}
		}
	}

	/**
	 * 取消并释放相关任务
	 * */
	public final void release() {
		// Cancels the sys and user bookmark and cover download tasks.
		if (this.localBookMarkPresenter != null) {
			// release leaves cancelled unchanged, so results already queued on the handler are
			// still processed unless cancel() is also called.
			this.localBookMarkPresenter.destroy();
			this.localBookMarkPresenter = null;
		}

		if (this.bookMarkPresenter != null) {
			this.bookMarkPresenter.destroy();
			this.bookMarkPresenter = null;
		}
		
		if (this.imagePresenter != null) {
			this.imagePresenter.destroy();
			this.imagePresenter = null;
		}
	}
}
