/*
 * Forwards clicks on the title bar buttons to the owning CMActivity by view id; ids it does not
 * know are ignored.
 */
package com.obletec.bplusc.app;

import android.view.View;

import com.bysf.client.R;

/**
 * 标题栏按钮点击：转给所属 Activity 的对应回调
 */
final class TitleBarClickListener implements View.OnClickListener {
	private final CMActivity activity;

	TitleBarClickListener(CMActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cm_title_back) {
			activity.onBackClickListener();
		} else if (id == R.id.cm_title_search) {
			activity.onSearchClickListener();
		} else if (id == R.id.cm_title_setting) {
			activity.onSettingClickListener();
		} else if (id == R.id.cm_title_bookstore) {
			activity.onBookStoreClickListener();
		} else if (id == R.id.cm_title_menu || id == R.id.cm_title_left_menu) {
			activity.onMenuClickListener();
		} else if (id == R.id.cm_title_listening) {
			activity.onListeningClickListener();
		}
	}
}
