/*
 * Click listener for one tab title; it smoothly moves the pager to the fixed index given at
 * construction.
 */
package com.neusoft.qixuetong.ui;

import android.view.View;

/**
 * 点击栏目标签：翻到该栏目
 */
final class TabTitleClickListener implements View.OnClickListener
{
	private final TabViewPager pager;
	private final int index;

	TabTitleClickListener(TabViewPager pager, int index)
	{
		this.pager = pager;
		this.index = index;
	}

	@Override
	public void onClick(View v)
	{
		pager.setCurrentTab(index, true);
	}
}
