/*
 * Bridge object exposed to the paper page under the name PaperJSInterface. Its one method stores
 * the video parameters in a static field and forwards them to the reader's handler as a what-2
 * message.
 */
package com.obletec.bplusc.reader.paper;

import android.webkit.JavascriptInterface;

import com.obletec.bplusc.web.JSWebView;

/**
 * 报纸页面可调用的JS接口(window.PaperJSInterface)：播放页面中的视频
 */
final class PaperJSInterface {

	private final MnPaperReader reader;

	PaperJSInterface(MnPaperReader paperReader) {
		reader = paperReader;
	}

	/** 参数也留给视频插件下载完后的播放框；播放在主线程进行 */
	@JavascriptInterface
	public void playVideo(String params) {
		JSWebView.playViedoparams = params;
		reader.progressHandler.obtainMessage(2, params).sendToTarget();
	}
}
