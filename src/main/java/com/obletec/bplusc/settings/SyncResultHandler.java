/*
 * Handles the cloud-sync reply on the handler's thread. Message 106 restores the sync button that
 * beginSync disabled, shows a success or failure toast, and then passes the same message to the
 * login module's bookmark handler. Other messages are ignored.
 */
package com.obletec.bplusc.settings;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.result.ResultData;

/**
 * 云同步的应答（what=106）：提示结果，云端书签交给登录模块保存
 */
final class SyncResultHandler extends Handler {
	final SettingCustomer customer;

	SyncResultHandler(final SettingCustomer customer) {
		this.customer = customer;
	}

	@Override
	public void handleMessage(final Message msg) {
		// Any other what is dropped without touching the button.
		if (msg.what != 106) {
			return;
		}
		// Undoes beginSync: the button is clickable again and shows its normal label.
		customer.syncButton.setEnabled(true);
		customer.syncButton.setText(R.string.setting_sync);
		// msg.obj must be a ResultData, or the cast throws. Only resultCode "0" counts as success.
		final boolean ok = "0".equals(((ResultData) msg.obj).resultCode);
		Toast.makeText(customer.context, ok ? R.string.setting_sync_done : R.string.setting_sync_failed,
				Toast.LENGTH_SHORT).show();
		// The message is forwarded whether the sync succeeded or failed, and it is handled
		// synchronously on this thread.
		LoginModel.getInstance(customer.context).getBookmarkHandler().handleMessage(msg);
	}
}
