/*
 * Opens a page in a WebView inside the app. The title and the address come from the starting
 * intent's TITLE_TAG and URL_TAG extras. Back steps through the page history before it closes the
 * activity.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;

/**
 * 内置浏览器：在应用内打开网站页面（订购、评论等），标题为 TITLE_TAG，地址为 URL_TAG
 * The in-app browser for the site's pages (order, comment, ...): title TITLE_TAG, address URL_TAG.
 */
public class WapQbActivity extends CMActivity {

	public static final String TITLE_TAG = "TITLE_TAG";
	public static final String URL_TAG = "URL_TAG";
	public static final int REQUEST_CODE = 3001;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wap_qb_layout);
		setTitleBarText(getIntent().getStringExtra(TITLE_TAG));
		setTitleBarBackStyle(1);
		webView = (WebView) findViewById(R.id.wap_qb_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接留在本浏览器中打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(URL_TAG));
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView's own history first; only on the first page does it close the
		// activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Destroys the WebView before the activity teardown so its resources are freed.
		webView.destroy();
		super.onDestroy();
	}
}
