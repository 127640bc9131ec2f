/*
 * Base WebView that enables JavaScript. It keeps two statics shared across all instances: the last
 * non-script URL any instance loaded, and a weak reference to the newest instance created. Static
 * helpers can use these without holding a view.
 */
package com.obletec.bplusc.web;

import android.content.Context;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * class JSWebView 应用网页的WebView基类：开启JS，记下最近打开的链接和页面给出的视频播放参数，
 * 可清除网页的HTTP缓存。
 */
public class JSWebView extends WebView {

	/** 页面请求播放视频时给出的参数，视频插件下载完后由播放框使用 */
	public static String playViedoparams;

	/** 最近在网页中打开的链接 */
	private static String mClickUrl;

	private static WeakReference<JSWebView> mLastWebView;

	public JSWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		// Only a weak reference is kept, so a finished page's view can be collected; after that,
		// clearHTTPCache does nothing.
		mLastWebView = new WeakReference<JSWebView>(this);
	}

	@Override
	public void loadUrl(String url) {
		// javascript: URLs, such as progress notifications, are skipped so that mClickUrl keeps
		// the last real page.
		if (url != null && !url.startsWith("javascript:")) {
			mClickUrl = url;
		}
		super.loadUrl(url);
	}

	public static String getmClickUrl() {
		return mClickUrl;
	}

	/**
	 * 清除网页的HTTP缓存（整个应用的WebView共用一份缓存）
	 */
	public static void clearHTTPCache() {
		JSWebView webView = mLastWebView != null ? mLastWebView.get() : null;
		if (webView != null) {
			webView.clearCache(true);
		}
	}
}
