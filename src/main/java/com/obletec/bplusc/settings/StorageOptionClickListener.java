/*
 * Storage-location option listener. It passes a click to StorageLocationClickListener only when
 * the clicked option is not the location SettingCustomer currently shows.
 */
package com.obletec.bplusc.settings;

import android.view.View;

/**
 * 存储位置选项：只有点未选中的一项才切换存储位置
 */
final class StorageOptionClickListener implements View.OnClickListener {
	final SettingCustomer customer;
	final StorageLocationClickListener storage;

	StorageOptionClickListener(final SettingCustomer customer) {
		this.customer = customer;
		this.storage = new StorageLocationClickListener(customer);
	}

	@Override
	public void onClick(final View v) {
		// Any view other than sdcardButton counts as the phone option.
		final String mode = v == customer.sdcardButton ? "sdcard" : "phone";
		// storageMode is the value showSettings last computed. For example, with "phone" current,
		// a click on the phone button is ignored.
		if (!mode.equals(customer.storageMode)) {
			storage.onClick(v);
		}
	}
}
