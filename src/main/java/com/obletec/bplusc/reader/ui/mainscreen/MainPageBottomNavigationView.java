/*
 * Horizontal bar of four equal-width text tabs built from the parallel TAGS and TEXTS arrays, with
 * each tab identified by its tag string. A click goes through TabClickListener to selectTab, which
 * restyles every tab and then informs the TabSelectListener; setCurrentTab restyles the tabs
 * without informing it.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bysf.client.R;

/**
 * 主界面底部导航：书架 书城 资讯 个人 四个tab
 */
public class MainPageBottomNavigationView extends LinearLayout {

	/**
	 * TAGS and TEXTS are read at the same index, so the two arrays must keep the same length and
	 * order.
	 */
	private static final String[] TAGS = { "TAB_TAG_BOOKSHELF", "TAB_TAG_BOOKSTORE",
			"TAB_TAG_NEWS", "TAB_TAG_PERSONAL" };
	private static final int[] TEXTS = { R.string.bottom_navigation_bookshelf_text,
			R.string.bottom_navigation_bookstore_text, R.string.bottom_navigation_information_text,
			R.string.cm_title_bar_personpage_text };

	/** 书城有新内容的标识 */
	public boolean hasNewContent;

	private TabSelectListener tabSelectListener;

	public MainPageBottomNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < TAGS.length; i++) {
			TextView tab = new TextView(context);
			tab.setText(TEXTS[i]);
			tab.setTag(TAGS[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new TabClickListener(this));
			// A width of 0 with weight 1 gives each of the four tabs a quarter of the bar's width.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Starts on the first tag, the bookshelf, without notification, because no listener can be
		// set during construction.
		setCurrentTab(TAGS[0]);
	}

	public void setTabSelectListener(TabSelectListener listener) {
		this.tabSelectListener = listener;
	}

	/**
	 * 选中tab并通知监听者
	 */
	public void selectTab(String tag) {
		setCurrentTab(tag);
		if (tabSelectListener != null) {
			tabSelectListener.onTabSelected(tag);
		}
	}

	/**
	 * 只改变tab的选中状态，不通知监听者
	 */
	public void setCurrentTab(String tag) {
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			// A tag that matches no tab leaves every tab unselected and styled as unselected.
			boolean selected = tab.getTag().equals(tag);
			tab.setSelected(selected);
			tab.setBackgroundResource(selected ? R.color.bottom_navigation_selected_bg
					: R.color.bottom_navigation_bg);
			((TextView) tab).setTextColor(getResources().getColor(
					selected ? R.color.bottom_navigation_selected_text : R.color.bottom_navigation_text));
		}
	}

	/**
	 * After release the bar has no tabs and no listener, so no selection can reach the former
	 * listener.
	 */
	public void release() {
		tabSelectListener = null;
		removeAllViews();
	}
}
