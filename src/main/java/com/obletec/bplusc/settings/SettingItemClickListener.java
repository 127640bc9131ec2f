/*
 * Routes clicks on the settings list. The login button starts a login from settings; any other
 * view is resolved to a setting item through its tag and handled according to the item's type.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.bysf.client.R;
import com.obletec.bplusc.database.SettingItem;
import com.obletec.bplusc.login.LoginDialogHelper;
import com.obletec.bplusc.login.LoginModel;

/**
 * 设置项点击事件
 *
 */
final class SettingItemClickListener implements View.OnClickListener {
    /**
     * 所属视图
     */
	final SettingView owner;
	
    SettingItemClickListener(final SettingView owner) {
    	this.owner = owner;
    }
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_login_btn) {
			SettingView.loginFromSettings(owner);
		} else {
			int index = 0;
			try {
				// The tag holds the item's list index; a tag that is not a number falls back to
				// index 0, the first item.
				index = Integer.parseInt(v.getTag().toString());
			} catch (final NumberFormatException e) {
			}
			
			final SettingItem item = owner.items.get(index);
			// Types 0, 2, 3 and 11 open only through the login dialog. Type 4 refreshes the list
			// directly when a login is valid, 9 opens with no login, 10 and 12 open a download
			// page for another app, and other types are ignored.
			switch(item.itemType) {
				// 需要先登录
				case 0:
				case 2:
				case 3:
				case 11:
					LoginDialogHelper.showLoginDialog(owner.activity, 
							new OpenItemTask(owner, item));
					break;
				
				case 4:
					if (! LoginModel.isValidLogin()) {
						LoginDialogHelper.showLoginDialog(owner.activity, 
								new LoginThenOpenItem(owner, item));
					} else {
						SettingView.refreshItems(owner);
					}
					
					break;
					
				case 9: 
					new OpenItemTask(owner, item).execute();
					break;
				
				case 10:
					SettingView.openDownloadPage(owner, "com.ophone.reader.ui", "http://u.reader.example/rVniaYn");
					break;
				
				case 12:
					SettingView.openDownloadPage(owner, "com.obletec.cmlearning", 
							"http://m.learning.example/client/c/clientVersionDownload?cm=J002000X");
					break;
					
				default: 
			}
		}
	}
}
