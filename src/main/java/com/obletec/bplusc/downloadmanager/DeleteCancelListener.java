/*
 * Cancel button of the delete confirmation dialog: it only dismisses the dialog, so the file and
 * its row stay in place.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 删除对话框的取消按钮：关闭对话框，文件保留
 */
final class DeleteCancelListener implements View.OnClickListener
{
	final DownloadFileList list;
	final ReaderAlertDialog dialog;

	DeleteCancelListener(DownloadFileList list, ReaderAlertDialog dialog)
	{
		this.list = list;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
	}
}
