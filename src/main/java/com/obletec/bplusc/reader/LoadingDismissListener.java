/*
 * Closes its LoadingDialog on click through dismissDialog, which does nothing if the dialog is
 * already hidden.
 */
package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 点击引导层关闭
 */
final class LoadingDismissListener implements View.OnClickListener {

	private final LoadingDialog dialog;

	LoadingDismissListener(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismissDialog();
	}
}
