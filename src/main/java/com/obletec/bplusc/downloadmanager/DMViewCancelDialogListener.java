/*
 * Cancel button of the missing-file dialog: it only dismisses the dialog, and neither download
 * list changes.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 文件丢失对话框的取消按钮：关闭对话框
 */
final class DMViewCancelDialogListener implements View.OnClickListener
{
	final DMView view;
	final ReaderAlertDialog dialog;

	DMViewCancelDialogListener(DMView view, ReaderAlertDialog dialog)
	{
		this.view = view;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
	}
}
