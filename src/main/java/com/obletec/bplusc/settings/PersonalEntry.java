/*
 * On click, gives the owner's activity and an OpenPersonalPage task built from this entry to the
 * login dialog helper.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.login.LoginDialogHelper;

/**
 * 个人主页入口：登录后打开个人中心页
 */
final class PersonalEntry implements View.OnClickListener {
	/** 所属视图 */
	final SettingView owner;

	PersonalEntry(final SettingView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final View v) {
		LoginDialogHelper.showLoginDialog(owner.activity, new OpenPersonalPage(this));
	}
}
