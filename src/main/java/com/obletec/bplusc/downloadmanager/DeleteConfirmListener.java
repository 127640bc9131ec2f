/*
 * Confirm button of the delete dialog, bound to one row map of the downloaded-file list.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

import java.io.File;
import java.util.Map;

/**
 * 删除对话框的确定按钮：删除该项的文件并去掉该行
 */
final class DeleteConfirmListener implements View.OnClickListener
{
	final DownloadFileList list;
	final Map item;
	final ReaderAlertDialog dialog;

	DeleteConfirmListener(DownloadFileList list, Map item, ReaderAlertDialog dialog)
	{
		this.list = list;
		this.item = item;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
		// The row map must hold a File under "filePath"; its path and the row itself are passed on
		// together so that the file and its list entry can both be removed.
		DownloadFileList.deleteFile(list, ((File) item.get("filePath")).getPath(), item);
	}
}
