/*
 * Forwards page swipes on the main screen to LocalMainActivity.switchTab, passing the page index
 * unchanged as the tab index.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.ui.mainscreen.PageListener;

/**
 * 主界面页面切换：显示对应tab的内容
 */
final class LocalPageListener implements PageListener {

	private final LocalMainActivity activity;

	LocalPageListener(LocalMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int page) {
		activity.switchTab(page);
	}
}
