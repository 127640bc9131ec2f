/*
 * Routes request results back into BookShelfSyncManager on the handler's thread. A what of 121
 * carries the sys bookmark list and 123 the user list: success hands the Bundle to
 * handleBookMarkResult, and failure broadcasts a failed sync result and reports an event. A what
 * of 1 is a finished image download, which triggers a shelf refresh broadcast only when its path
 * matches the cache path for its URL.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.util.AppInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.EventTag;

/**
 * 处理书签同步任务和图片下载结果的Handler
 * */
final class BookShelfHandler extends Handler {
	final BookShelfSyncManager impl;
	
	BookShelfHandler(BookShelfSyncManager manager) {
		this.impl = manager;
	}
	
	@Override
	public final void handleMessage(Message message) {
		// startSync clears cancelled again, so every message arriving between cancel() and the
		// next startSync is discarded, image results included.
		if (impl.cancelled) {// 同步操作已经被取消
			return;
		}
		
		if (message.what == 121) {// sys书签请求的结果
			// Success needs arg1 == 0 and data. Any other arg1 fails the sync and is reported as
			// the event detail; -1 also shows the network error toast.
			if (message.arg1 == 0 && message.getData() != null) {
				impl.handleBookMarkResult(message.getData(), 121);
			} else {  // 请求失败
				if (message.arg1 == -1) {
					Toast.makeText(impl.context, impl.context.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
				}

				impl.sendSyncResult(false, -1);
				
				// 埋点
				String tag = String.valueOf(AppInfo.eventPrefix) + (AppInfo.eventBase + 1);
				ErrorReporter.getInstance().report(impl.context,
						new EventTag("Service", tag),
						String.valueOf(message.arg1));
			}
		} else if (message.what == 1) {// 图片下载结果
			Bundle data = message.getData();
			String url = null;
			String path = null;

			if (data != null) {
				url = data.getString("image_uri");
				path = data.getString("image_path");
			}

			if (path != null && url != null) {
				// The comparison ignores case, so a path that differs from the cached path only in
				// letter case still counts as a match.
				String imagePath = BookImageCache.getLocalImagePath(url);
				if (path.equalsIgnoreCase(imagePath)) {/*图片下载完成，发送广播通知刷新书架*/
					impl.sendImageUpdateBroadcast();
				}
			}
		} else if (message.what == 123) {// user书签请求的结果
			if (message.arg1 == 0 && message.getData() != null) {
				impl.handleBookMarkResult(message.getData(), 123);
			} else {
				if (message.arg1 == -1) {
					Toast.makeText(impl.context, impl.context.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
				}

				impl.sendSyncResult(false, -1);
				String tag = String.valueOf(AppInfo.eventPrefix) + (AppInfo.eventBase + 1);
				ErrorReporter.getInstance().report(impl.context,
						new EventTag("Service", tag),
						String.valueOf(message.arg1));
			}
		}
	}
}
