/*
 * Stand-in for the outside analytics SDK's page bridge (com.stonesun.mandroid.itf.CPlusBJsInterface), which is not
 * on the registries. Only the constructor the app calls: it puts a JS object on the page through which the page's
 * visit events are logged, and leaves the app's WebChromeClient as it is.
 */
package com.stonesun.mandroid.itf;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CPlusBJsInterface {

	public CPlusBJsInterface(Activity activity, WebView webView, WebChromeClient chromeClient) {
		webView.addJavascriptInterface(this, "CPlusBJsInterface");
	}

	@JavascriptInterface
	public void onEvent(String eventId, String label) {
		Log.d("CPlusBJsInterface", eventId + " " + label);
	}
}
