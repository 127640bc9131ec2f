/*
 * Catches every navigation in the search page's WebView and starts CommonWebPage with the URL in
 * the "URL" extra. Returning true keeps the results page from navigating away itself.
 */
package com.obletec.bplusc.websearch;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.web.CommonWebPage;

/**
 * 搜索结果中的链接在通用页面中打开
 */
final class SearchLinkClient extends WebViewClient {

	private final Activity activity;

	SearchLinkClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(activity, CommonWebPage.class);
		intent.putExtra("URL", url);
		activity.startActivity(intent);
		return true;
	}
}
