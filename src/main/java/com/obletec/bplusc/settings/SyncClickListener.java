/*
 * Starts a sync from the settings screen. When offline it shows a long network error toast.
 * Otherwise it calls SettingCustomer.beginSync and sends a LongTokenPresenter request built with
 * the customer's syncHandler.
 */
package com.obletec.bplusc.settings;

import android.view.View;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.presenter.LongTokenPresenter;

/**
 * 同步按钮点击事件
 *
 */
final class SyncClickListener implements View.OnClickListener {
	/**
	 * 所属客户
	 */
    final SettingCustomer customer;
    
    SyncClickListener(final SettingCustomer customer) {
    	this.customer = customer;
    }

	@Override
	public void onClick(View v) {
		if (!NetworkStateManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(customer.activity, 
            		customer.activity.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        } else {
        	SettingCustomer.beginSync(customer);
        	// The presenter is kept on the customer, replacing any one created by an earlier
        	// click.
        	customer.syncPresenter = new LongTokenPresenter(customer.syncHandler);
        	customer.syncPresenter.sendRequest(null);
        }
	}
}
