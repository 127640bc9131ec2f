/*
 * Login callback that opens one setting item. Its three login callbacks do nothing, and execute
 * hands the stored owner view and item to SettingView.openItem.
 */
package com.obletec.bplusc.settings;

import com.obletec.bplusc.database.SettingItem;
import com.obletec.bplusc.login.LoginCallbackTask;

public final class OpenItemTask extends LoginCallbackTask {
	final SettingView owner;
	SettingItem item;
	
	public OpenItemTask(final SettingView owner, final SettingItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public void onLoginSuccess() {
		
	}
	
	@Override
	public void onNeedLogin() {
		
	}
	
	@Override
	public void onCancel() {
		
	}

	@Override
	public void execute() {
		SettingView.openItem(owner, item);
	}
}
