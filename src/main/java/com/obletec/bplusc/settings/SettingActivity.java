/*
 * Settings page opened from the personal tab. It reuses the whole SettingCustomer screen, shows
 * the exit row and takes its title from the launching intent.
 */
package com.obletec.bplusc.settings;

import android.os.Bundle;
import android.view.View;

import com.bysf.client.R;

/**
 * 个人页打开的设置页面：标题为PERSONAL_INT_TITLE，带退出程序按钮
 */
public class SettingActivity extends SettingCustomer {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SettingCustomer never touches this row, so only this page shows it.
		View exit = findViewById(R.id.setting_exit);
		exit.setVisibility(View.VISIBLE);
		exit.setOnClickListener(new LocalMainClickListener(this));
		// Runs after super.onCreate, so it replaces the default settings title set there.
		setTitleBarText(getIntent().getStringExtra("PERSONAL_INT_TITLE"));
	}
}
