/*
 * Lays out a strip of tab titles above a ViewPager. setupTabs must run before any other method,
 * because they all use the strip or the pager it creates. setTabAdapter attaches the adapter and
 * builds one equal-width title per page; clicking a title moves the pager, and showSelected marks
 * the chosen title.
 */
package com.neusoft.qixuetong.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 上方一排栏目标签，下方按栏目翻页的ViewPager
 */
public class TabViewPager extends LinearLayout
{
	private LinearLayout tabStrip;
	private ViewPager pager;
	private TabAdapter adapter;

	public TabViewPager(Context c, AttributeSet attrs)
	{
		super(c, attrs);
	}

	public TabViewPager(Context c, String tag)
	{
		super(c);
	}

	/**
	 * 建立标签栏和ViewPager（子类在构造时调用）
	 */
	protected void setupTabs()
	{
		setOrientation(VERTICAL);
		tabStrip = new LinearLayout(getContext());
		addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		pager = new ViewPager(getContext());
		// FragmentPagerAdapter按容器id放置页面，每个ViewPager的id不同
		pager.setId(generateViewId());
		// A height of 0 with weight 1 lets the pager fill the space below the tab strip.
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setTabChangeListener(PageChangeListener listener)
	{
		pager.setOnPageChangeListener(listener);
	}

	public void setTabAdapter(TabAdapter tabAdapter)
	{
		adapter = tabAdapter;
		pager.setAdapter(tabAdapter);
		refreshTabs();
	}

	/**
	 * 按适配器的栏目重建标签
	 */
	public void refreshTabs()
	{
		tabStrip.removeAllViews();
		adapter.notifyDataSetChanged();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			// The icon goes above the text; an icon of 0 leaves no drawable.
			tab.setCompoundDrawablesWithIntrinsicBounds(0, adapter.getPageIcon(i), 0, 0);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 12, 0, 12);
			tab.setOnClickListener(new TabTitleClickListener(this, i));
			tabStrip.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Keeps the highlight on the pager's current page after the titles are rebuilt.
		showSelected(pager.getCurrentItem());
	}

	public void setCurrentTab(int index, boolean smoothScroll)
	{
		pager.setCurrentItem(index, smoothScroll);
		// Highlights the title at once instead of waiting for a page change.
		showSelected(index);
	}

	final void showSelected(int index)
	{
		for (int i = 0; i < tabStrip.getChildCount(); i++)
		{
			tabStrip.getChildAt(i).setSelected(i == index);
			tabStrip.getChildAt(i).setBackgroundColor(i == index ? 0xFFC8E6C9 : 0x00000000);
		}
	}

	/**
	 * 页面数据变化后重新生成页面
	 */
	public void refreshFragments()
	{
		adapter.notifyDataSetChanged();
	}
}
