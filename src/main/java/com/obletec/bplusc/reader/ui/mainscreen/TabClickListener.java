/*
 * Forwards a tab click to the navigation view's selectTab, using the clicked view's tag as the tab
 * key; that tag must be a String.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

/**
 * 底部导航tab点击
 */
final class TabClickListener implements View.OnClickListener {

	private final MainPageBottomNavigationView navigation;

	TabClickListener(MainPageBottomNavigationView navigation) {
		this.navigation = navigation;
	}

	@Override
	public void onClick(View v) {
		navigation.selectTab((String) v.getTag());
	}
}
