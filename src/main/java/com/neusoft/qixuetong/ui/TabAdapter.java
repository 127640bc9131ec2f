/*
 * Supplies one NewsListFragment per catalog entry of the NewsView, with titles and icons read from
 * the same entries. News pages load NEWS_URL plus the catalog ID. Other pages use the bookstore
 * array entry at the same position, so that array needs at least getCount items.
 */
package com.neusoft.qixuetong.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bysf.client.R;
import com.obletec.bplusc.database.form.NewsCatalogData;

import java.util.HashMap;

/**
 * 每个栏目一页NewsListFragment
 */
final class TabAdapter extends FragmentPagerAdapter
{
	private final NewsView view;
	/** 已生成的页面，按位置 */
	HashMap fragments = new HashMap();

	TabAdapter(NewsView view, FragmentManager fm)
	{
		super(fm);
		this.view = view;
	}

	@Override
	public int getCount()
	{
		return view.catalogs == null ? 0 : view.catalogs.size();
	}

	@Override
	public Fragment getItem(int position)
	{
		// 书城按R.array.bookstore_urls的栏目页，资讯按栏目ID
		String url = "TAB_TAG_NEWS".equals(view.tabTag)
				? NewsListFragment.NEWS_URL + ((NewsCatalogData) view.catalogs.get(position)).catalogId
				: view.getResources().getStringArray(R.array.bookstore_urls)[position];
		Fragment fragment = NewsListFragment.newInstance(url);
		// Each created page is recorded by its position, replacing any earlier one.
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return ((NewsCatalogData) view.catalogs.get(position)).catalogName;
	}

	/** 栏目图标，没有时为0 */
	int getPageIcon(int position)
	{
		return ((NewsCatalogData) view.catalogs.get(position)).icon;
	}
}
