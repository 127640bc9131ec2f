/*
 * Shows one column as a web page. newInstance puts the URL into the fragment's arguments, and
 * onCreateView builds a new FilterWebView that loads it. The hosting tab calls setTabResumed to
 * resume or pause the web view, and refreshFragments to reload it. Before the view exists, neither
 * call touches any page.
 */
package com.neusoft.qixuetong.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.obletec.bplusc.web.FilterWebView;

/**
 * 一个栏目的页面：在网页中显示栏目的页面
 */
public class NewsListFragment extends Fragment implements TabLifecycle
{
	/** 资讯栏目页面，后接栏目ID */
	static final String NEWS_URL = "http://wap.reader.example/hybc/p/zx_android.jsp?vt=3&catalogId=";

	/** 所在tab是否正在显示 */
	boolean tabResumed;
	FilterWebView webView;

	static NewsListFragment newInstance(String url)
	{
		NewsListFragment fragment = new NewsListFragment();
		Bundle args = new Bundle();
		// Kept in the arguments so that a fragment the system re-creates loads the same URL.
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		webView = new FilterWebView(getActivity());
		// 页面中的链接在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString("url"));
		return webView;
	}

	public void setTabResumed(boolean resumed)
	{
		tabResumed = resumed;
		if (webView != null)
		{
			if (resumed)
				webView.onResume();
			else
				webView.onPause();
		}
	}

	@Override
	public void refreshFragments()
	{
		if (webView != null)
			webView.reload();
	}
}
