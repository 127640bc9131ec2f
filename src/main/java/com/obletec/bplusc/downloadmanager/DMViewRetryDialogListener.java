/*
 * Download button of the missing-file dialog: it moves one item from the finished list back into
 * the downloading list and restarts it.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.View;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 文件丢失对话框的下载按钮：重新下载，该项从已完成列表移到下载中列表
 */
final class DMViewRetryDialogListener implements View.OnClickListener
{
	final DMView view;
	final ReaderAlertDialog dialog;
	final DownloadData downloadData;

	DMViewRetryDialogListener(DMView view, ReaderAlertDialog dialog, DownloadData downloadData)
	{
		this.view = view;
		this.dialog = dialog;
		this.downloadData = downloadData;
	}

	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
		// Removal matches by contentId; the same object is then appended to the downloading list
		// and started, so it appears at the end of that tab.
		view.finishedAdapter.removeItem(downloadData);
		view.downloadingAdapter.list.add(downloadData);
		view.startDownload(downloadData);
		DMView.showCurrentView(view);
		view.refreshCurrentView();
	}
}
