/*
 * Creates a horizontal progress bar 3 dp high with gravity TOP for a FrameLayout. It installs a
 * ProgressChromeClient on the WebView, which passes each progress report to setProgress. The
 * caller adds getProgressBar's view to its layout and calls startLoad when a page begins. After
 * clear, progress reports are ignored.
 */
package com.obletec.bplusc.web.controls;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 网页加载进度条：贴在页面顶部，由WebView的WebChromeClient报告进度，加载完隐藏
 */
public class ProgressBarImplBlock {

	/** 设给WebView的WebChromeClient，进度由它传来 */
	public WebChromeClient mWebChromeClient;

	private ProgressBar mProgressBar;

	public ProgressBarImplBlock(Activity activity, WebView webView) {
		mProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		// 3 dp converted to pixels and truncated: at a density of 2.75 that is 8.25, so 8 px.
		int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
		mProgressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
		mProgressBar.setVisibility(View.GONE);
		mWebChromeClient = new ProgressChromeClient(this);
		webView.setWebChromeClient(mWebChromeClient);
	}

	/** 开始加载一页：进度归零并显示 */
	public void startLoad() {
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	void setProgress(int progress) {
		// The WebView keeps its chrome client after clear, so reports can still arrive; this check
		// turns them into no-ops.
		if (mProgressBar == null) {
			return;
		}
		mProgressBar.setProgress(progress);
		// The bar hides at 100 and stays hidden until the next startLoad, even if later reports
		// are lower.
		if (progress >= 100) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public View getProgressBar() {
		return mProgressBar;
	}

	public void clear() {
		mWebChromeClient = null;
		mProgressBar = null;
	}
}
