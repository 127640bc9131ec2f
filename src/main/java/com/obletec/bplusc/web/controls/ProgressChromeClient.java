/*
 * WebChromeClient that passes every onProgressChanged value, 0 to 100, unchanged to its block's
 * setProgress, which hides the bar at 100.
 */
package com.obletec.bplusc.web.controls;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把WebView的加载进度交给进度条
 */
final class ProgressChromeClient extends WebChromeClient {

	private final ProgressBarImplBlock block;

	ProgressChromeClient(ProgressBarImplBlock block) {
		this.block = block;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		block.setProgress(newProgress);
	}
}
