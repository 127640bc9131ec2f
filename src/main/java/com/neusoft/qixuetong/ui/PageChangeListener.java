/*
 * On each page selection, stores the position as the NewsView's current tab, then calls
 * showSelected and selectTab with it.
 */
package com.neusoft.qixuetong.ui;

import android.support.v4.view.ViewPager;

/**
 * 翻页后记下当前栏目，并切换页面的恢复/暂停状态
 */
final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener
{
	private final NewsView view;

	PageChangeListener(NewsView view)
	{
		this.view = view;
	}

	@Override
	public void onPageSelected(int position)
	{
		view.currentTab = position;
		view.showSelected(position);
		view.selectTab(position);
	}
}
