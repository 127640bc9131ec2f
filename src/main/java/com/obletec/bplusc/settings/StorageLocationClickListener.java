/*
 * Switches where reading data is stored, between the phone and the SD card. With a card mounted,
 * each click flips the mode, swaps the two buttons' backgrounds and text colours, pauses all
 * downloads and stores the mode and code in AppConfig. Without a card it forces phone storage and
 * clears the SD card data if the card was in use. It then commits the phone choice.
 */
package com.obletec.bplusc.settings;

import android.view.View;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.reader.ui.ColorResolver;

/**
 * 存储位置点击事件
 *
 */
final class StorageLocationClickListener implements View.OnClickListener {
	/**
	 *所属客户
	 */
    final SettingCustomer customer;
    
    StorageLocationClickListener(final SettingCustomer customer) {
    	this.customer = customer;
    }

	@Override
	public void onClick(final View v) {
		// The pause-all task is created before the check but sent only in the mounted branch.
		final DownloadTask task = new DownloadTask(null, 
				DownloadAction.DOWNLOAD_ALL_PAUSE);
		if (SettingCustomer.isSdcardMounted()) {
	         // 用于记录点击存储位置事件
	        if (customer.storageMode.equals("phone")) {
	        	customer.actionKey = "set_storageP_card";
	        	customer.actionParam = "";
	        	customer.reportAction(customer.actionKey, customer.actionParam);
	        	customer.phoneButton.setBackgroundDrawable(null);
	        	customer.phoneButton.setTextColor(ColorResolver.getColor(R.color.white));
	        	customer.sdcardButton.setBackgroundDrawable(
	        			ColorResolver.getDrawable(R.drawable.setting_white_button_left_bg));
	        	customer.sdcardButton.setTextColor(
	        			ColorResolver.getColor(R.color.setting_item_store_mode_text_color));
	            
	            // The mode string and storageCode are changed together so the two forms of the
	            // choice stay in step.
	            customer.storageMode = "sdcard";
	            customer.storageCode = SettingCustomer.SDCARD_STORAGE;
	            
	            Toast.makeText(customer.context, customer.context.getString(
	                            R.string.settings_store_position_sdcard),Toast.LENGTH_SHORT).show();
	        } else {
	        	customer.actionKey = "set_storagP_phone";
	        	customer.actionParam = "";
	        	customer.reportAction(customer.actionKey, customer.actionParam);
	        	customer.phoneButton.setBackgroundDrawable(
	        			ColorResolver.getDrawable(R.drawable.setting_white_button_right_bg));
	        	customer.phoneButton.setTextColor(
	        			ColorResolver.getColor(R.color.setting_item_store_mode_text_color));
	        	customer.sdcardButton.setBackgroundDrawable(null);
	        	customer.sdcardButton.setTextColor(ColorResolver.getColor(R.color.white));
	            
	            customer.storageMode = "phone";
	            customer.storageCode = SettingCustomer.STORAGE_PHONE;
	            
	            Toast.makeText(customer.context, customer.context.getString(
		                            R.string.settings_store_position_phone), Toast.LENGTH_SHORT).show();
	        }

	        // 发起全部暂停下载请求
	        task.sendRequest(null);
	        // save storage location
	        AppConfig.setStorageMode(customer.storageMode);
	        AppConfig.setStorageCode(customer.storageCode);
	    } else { //no sdcard
	    	// With no card, the action is reported as a phone choice and the buttons show phone,
	    	// whatever the current mode.
	    	customer.actionKey = "set_storagP_phone";
	    	customer.actionParam = "";
	    	customer.reportAction(customer.actionKey, customer.actionParam);
	    	
	    	customer.phoneButton.setBackgroundDrawable(
        			ColorResolver.getDrawable(R.drawable.setting_white_button_right_bg));
	    	customer.phoneButton.setTextColor(
	    			ColorResolver.getColor(R.color.setting_item_store_mode_text_color));
	    	customer.sdcardButton.setBackgroundDrawable(null);
	    	customer.sdcardButton.setTextColor(ColorResolver.getColor(R.color.white));
	        
	        // Comparing with the literal first means a null storageMode skips the clear. Data is
	        // only cleared when the card was the store in use.
	        if ("sdcard".equals(customer.storageMode)) {
	            // delete reading data on sdcard
	        	SettingCustomer.clearSdcardStorage(customer);
	        }
	        
	        // The discard toast appears on every click with no card, even when storage was already
	        // on the phone.
	        Toast.makeText(customer.context, customer.context.getString(
	                        R.string.settings_store_discard), Toast.LENGTH_SHORT).show();
	        
	        customer.storageMode = "phone";
	        customer.storageCode = SettingCustomer.STORAGE_PHONE;
	        // The phone values are set and then committed, so the fallback is persisted.
	        AppConfig.setStorageCode(customer.storageCode);
	        AppConfig.setStorageMode(customer.storageMode);
	        AppConfig.commit();
	    }
	}
}
