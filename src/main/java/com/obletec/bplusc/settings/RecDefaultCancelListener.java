/*
 * Cancel button of the restore-defaults dialog: it only dismisses the dialog, and no setting
 * changes.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/** 取消恢复默认监听器 */
final class RecDefaultCancelListener implements View.OnClickListener {

	private final ReaderAlertDialog dialog;

	RecDefaultCancelListener(final RecDefaultClickListener parent, final ReaderAlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
	}
}
