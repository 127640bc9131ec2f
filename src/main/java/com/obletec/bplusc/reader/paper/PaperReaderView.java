/*
 * WebView for the paper page. It adds the JavaScript bridge and handles the end of the online
 * speech retries. A plain WebViewClient keeps link navigation inside this view instead of opening
 * another app.
 */
package com.obletec.bplusc.reader.paper;

import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.web.JSWebView;

/**
 * 报纸页面：页面中的链接留在本页打开，页面可经 PaperJSInterface 请求播放视频
 */
final class PaperReaderView extends JSWebView {

	private final MnPaperReader reader;

	PaperReaderView(MnPaperReader paperReader) {
		super(paperReader);
		reader = paperReader;
		setWebViewClient(new WebViewClient());
		addJavascriptInterface(new PaperJSInterface(paperReader), "PaperJSInterface");
	}

	/**
	 * 在线朗读多次重试仍失败：本地语音不能接着读时停止朗读，没有语音插件时提示下载
	 */
	void onTtsFailed() {
		Toast.makeText(reader, R.string.paper_tts_failed, Toast.LENGTH_SHORT).show();
		// Reading continues only when it is online and local speech is available; every other case
		// stops it.
		if (!reader.onlineTts || !PluginChecker.isLocalTtsAvailable()) {
			reader.stopTts();
		}
		// The plugin is offered whenever local speech is missing, whether or not reading stopped.
		if (!PluginChecker.isLocalTtsAvailable()) {
			reader.offerPlugin("04");
		}
	}
}
