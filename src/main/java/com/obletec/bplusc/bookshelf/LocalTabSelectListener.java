/*
 * Maps bottom-navigation tab tags to main-screen actions. Bookshelf and news switch by index 0 and
 * 2, while bookstore and personal use their own activity methods.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.ui.mainscreen.TabSelectListener;

/**
 * 底部导航选中tab：切换到对应的页面
 */
final class LocalTabSelectListener implements TabSelectListener {

	private final LocalMainActivity activity;

	LocalTabSelectListener(LocalMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabSelected(String tabTag) {
		// Unknown tags fall through every branch and do nothing.
		if ("TAB_TAG_BOOKSHELF".equals(tabTag)) {
			activity.switchTab(0);
		} else if ("TAB_TAG_BOOKSTORE".equals(tabTag)) {
			activity.selectBookstoreTab();
		} else if ("TAB_TAG_NEWS".equals(tabTag)) {
			activity.switchTab(2);
		} else if ("TAB_TAG_PERSONAL".equals(tabTag)) {
			activity.showPersonalTab();
		}
	}
}
