/*
 * Extends JSWebView by registering FilterJSInterface when constructed, so every instance exposes
 * it to its pages. That interface writes sessionOut and the URL to load after the user logs in
 * again. The class also checks that a URL is http(s), reports the login state as 1 or 0, and
 * pushes download progress into the page by loading a javascript: URL.
 */
package com.obletec.bplusc.web;

import android.content.Context;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.AppContext;

import org.json.JSONObject;

/**
 * class FilterWebView 通用页面的WebView：过滤链接协议，给页面提供JS接口(会话超时、关闭页面、视频参数)，
 * 向页面通知文件下载进度。
 */
public class FilterWebView extends JSWebView {

	/** 本页面自己发起了登录，登录后的刷新广播不必再处理 */
	public boolean mLoginB = false;

	/** 页面报告会话已超时，重新登录后加载mSuccessUrl */
	public boolean sessionOut = false;

	private String mSuccessUrl;

	public FilterWebView(Context context) {
		super(context);
		addJavascriptInterface(new FilterJSInterface(this), "FilterJSInterface");
	}

	/**
	 * 协议过滤：只有http(s)页面可作为当前页面地址
	 */
	public static boolean isUrlValide(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * MM状态：登录状态，变化后页面需无缓存重新加载
	 */
	public int getMMState(Context context) {
		return AppConfig.isLoggedIn() ? 1 : 0;
	}

	public String getSuccessUrl() {
		return mSuccessUrl;
	}

	void setSuccessUrl(String url) {
		mSuccessUrl = url;
	}

	public void clearCookies(Context context) {
		AppConfig.clearCookies();
	}

	/**
	 * 读取assets中的JS脚本
	 */
	public String getJavaScript(String name) {
		return AppContext.readAsset(getContext(), name);
	}

	/**
	 * 通知页面文件下载进度：code 1下载中 2暂停 3完成 4失败 5等待
	 */
	public void notifyFileDownloadProgress(String code, String fileName) {
		// JSONObject.quote escapes and quotes each argument, so a quote or backslash in a name
		// cannot break the script. For example, code "3" and a.pdf give
		// notifyFileDownloadProgress("3","a.pdf"). The overridden loadUrl does not record this as
		// the last opened link.
		loadUrl("javascript:notifyFileDownloadProgress(" + JSONObject.quote(code) + "," + JSONObject.quote(fileName) + ")");
	}
}
