/*
 * Receives download progress broadcasts, copies the status onto the matching row of the
 * downloading list and, once that row reaches the finished status, moves it to the top of the
 * finished list before redrawing the current tab.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadStatus;

/**
 * 下载进度广播（extra "downloadData"）：更新下载中列表的该项，下载完成的移到已完成列表
 */
final class DMViewDownloadReceiver extends BroadcastReceiver
{
	final DMView view;

	DMViewDownloadReceiver(DMView view)
	{
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		DownloadData downloadData = (DownloadData) intent.getSerializableExtra("downloadData");
		// Rows are matched by contentId; null comes back when the content is not in the
		// downloading list, so such a broadcast only triggers a redraw.
		DownloadData item = view.downloadingAdapter.update(downloadData);
		if (item != null && item.status == DownloadStatus.DOWNLOAD_FINISH.ordinal())
		{
			DMView.removeFromDownloading(view, item);
			// Index 0 puts the newest finished download first.
			view.finishedAdapter.list.add(0, item);
		}
		DMView.showCurrentView(view);
		view.refreshCurrentView();
	}
}
