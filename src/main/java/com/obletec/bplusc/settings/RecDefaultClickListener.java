/*
 * Handles the restore-defaults tap. It reports the action, then shows a cancelable
 * ReaderAlertDialog holding a RecommendSettingView, with confirm and cancel buttons whose
 * listeners get this listener and the dialog.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.bysf.client.R;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 恢复默认点击事件
 *
 */
final class RecDefaultClickListener implements View.OnClickListener {
	/**
	 * 所属客户
	 */
    final SettingCustomer customer;
    
    RecDefaultClickListener(final SettingCustomer customer) {
    	this.customer = customer;
    }

	@Override
	public void onClick(View v) {
		// 用于记录点击恢复默认事件
    	customer.actionKey = "set_recDefauSetting";
    	customer.actionParam = "";
    	customer.reportAction(customer.actionKey, customer.actionParam);
        final RecommendSettingView view = new RecommendSettingView(customer.context);
        final ReaderAlertDialog dialog = new ReaderAlertDialog(customer.context, 2);
        // Each button listener receives this listener and the same dialog, so the confirm side can
        // reach the customer through it and close the dialog it was shown in.
        dialog.setContent(view).setPositiveButton(R.string.button_confirm, 
        		new RecDefaultConfirmListener(this, dialog)).setNegativeButton(
        				R.string.button_cancel, 
        				new RecDefaultCancelListener(this, dialog));
        dialog.setCancelable(true);
        dialog.show();
	}
}
