/*
 * Activity that builds a FilterWebView in code and fills the simple page's content frame with it.
 * It loads the intent's base URL with the keyword and search type appended. SearchLinkClient sends
 * clicked result links elsewhere, and onDestroy destroys the view.
 */
package com.obletec.bplusc.websearch;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.web.FilterWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * class WebSearchResultPage 网页搜索页：在搜索页地址后带上关键字(kw)和搜索类型(searchType)，
 * 结果中的链接在通用页面CommonWebPage中打开。searchType 1图书 3视频 4学习。
 */
public class WebSearchResultPage extends CMActivity {

	FilterWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_page_layout);
		setTitleBarText(R.string.web_search_title);

		webView = new FilterWebView(this);
		webView.setWebViewClient(new SearchLinkClient(this));
		FrameLayout content = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
		content.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Intent intent = getIntent();
		String url = intent.getStringExtra("URL");
		String keyword = intent.getStringExtra("Keyword");
		try {
			// The base URL must already hold a query string, since both parameters are joined with
			// "&". For example, keyword "java book" with no searchType extra adds
			// "&kw=java+book&searchType=1".
			url = url + "&kw=" + URLEncoder.encode(keyword, "UTF-8")
					+ "&searchType=" + intent.getIntExtra("searchType", 1);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 always exists
		}
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// destroy releases the WebView, and nulling the field makes any later pass skip it.
			webView.destroy();
			webView = null;
		}
		clear();
	}
}
