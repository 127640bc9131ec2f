/*
 * Handles taps on a download-manager row, using the view state to decide between download control
 * and opening the file.
 */
package com.obletec.bplusc.downloadmanager;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.bookshelf.ShelfBlock;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadStatus;

import java.io.File;

/**
 * 列表项点击：下载中的项在暂停与开始间切换；已完成的项在阅读器中打开，文件已不在时提示重新下载
 */
final class DMViewItemClickListener implements AdapterView.OnItemClickListener
{
	final DMView view;

	DMViewItemClickListener(DMView view)
	{
		this.view = view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// currentList is the list of the tab on screen, so position indexes the same list that the
		// adapter draws.
		DownloadData downloadData = view.currentList.get(position);
		if (view.viewState == ViewState.START_VIEW)
		{
			view.selectedPosition = position;
			// Running or waiting downloads are paused; any other status, such as paused, failed or
			// storage full, starts the download again.
			if (downloadData.status == DownloadStatus.DOWNLOAD_STARTING.ordinal()
					|| downloadData.status == DownloadStatus.DOWNLOAD_WAIT.ordinal())
			{
				view.pauseDownload(downloadData);
			}
			else
			{
				view.startDownload(downloadData);
			}
			view.refreshCurrentView();
		}
		else if (downloadData.localPath != null && new File(downloadData.localPath).exists())
		{
			ShelfBlock.openBook((Activity) view.context, downloadData, 0);
		}
		else
		{
			view.showFileLostDialog(downloadData);
		}
	}
}
