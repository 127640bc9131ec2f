/*
 * Confirm button of the restore-defaults dialog: it restores the recommended defaults on the
 * parent listener's customer, then dismisses the dialog.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/** 确定恢复默认监听器 */
final class RecDefaultConfirmListener implements View.OnClickListener {
	
    final RecDefaultClickListener parent;
	/**
	 * 弹出窗口
	 */
    private final ReaderAlertDialog dialog;

    RecDefaultConfirmListener(final RecDefaultClickListener parent, 
    		final ReaderAlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        // The defaults are restored before dismiss, so the dialog is still showing while they are
        // applied.
        SettingCustomer.restoreRecDefault(parent.customer);
        dialog.dismiss();
    }
}
