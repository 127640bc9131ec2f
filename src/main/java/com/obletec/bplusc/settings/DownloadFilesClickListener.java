/*
 * Handles a tap on the downloaded-files entry. It records and reports the action through the
 * shared SettingCustomer, then shows the login dialog or a network error toast, depending on
 * whether the network is available.
 */
package com.obletec.bplusc.settings;

import android.view.View;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.login.LoginDialogHelper;

/**
 * 下载的文件点击事件
 *
 */
final class DownloadFilesClickListener implements View.OnClickListener {
	/**
	 * 所属客户
	 */
    final SettingCustomer customer;
    
    DownloadFilesClickListener(final SettingCustomer customer) {
    	this.customer = customer;
    }

	@Override
	public void onClick(final View v) {
		// The key and param are stored on the customer before reportAction, so they stay set there
		// after the click; the empty param means no extra detail is reported.
		customer.actionKey = "browse_download_files";
        customer.actionParam = "";
        customer.reportAction(customer.actionKey, customer.actionParam);
        
        if (NetworkStateManager.getInstance().isNetworkAvailable()) {
            // When online, the login dialog continues with customer.downloadCallback. When
            // offline, only a long toast is shown.
            LoginDialogHelper.showLoginDialog(customer.context, 
            		customer.downloadCallback);
        } else {
        	Toast.makeText(customer.context, customer.context.getString(
                    		R.string.network_error_hint), Toast.LENGTH_LONG).show();
        }
	}
}
