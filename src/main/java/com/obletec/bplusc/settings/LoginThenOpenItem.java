package com.obletec.bplusc.settings;

import com.obletec.bplusc.database.SettingItem;
import com.obletec.bplusc.login.LoginCallbackTask;

/**
 * After a successful login only the setting items are refreshed. The other callbacks do nothing.
 */
public final class LoginThenOpenItem extends LoginCallbackTask {
	final SettingView owner;
	SettingItem item;
	
	public LoginThenOpenItem(final SettingView owner, final SettingItem item) {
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
		// 登录成功后刷新设置项
		SettingView.refreshItems(owner);
	}
}
