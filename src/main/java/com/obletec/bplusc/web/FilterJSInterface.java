/*
 * FilterWebView exposes this object to page JavaScript. Each method runs when page script calls
 * it. Each call becomes an app action: a broadcast, a login posted to the UI thread, a static
 * value read later, or an entry in a download queue. Methods annotated with JavascriptInterface
 * run on the WebView's bridge thread, not on the UI thread.
 */
package com.obletec.bplusc.web;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.ThirdFileDownloadQueue;
import com.obletec.bplusc.presenter.nativerequest.FileDownLoadContent;

/**
 * 页面可调用的JS接口(window.FilterJSInterface)
 */
final class FilterJSInterface {

	private final FilterWebView webView;

	FilterJSInterface(FilterWebView webView) {
		this.webView = webView;
	}

	/** 页面已无可返回的历史时关闭通用页面 */
	@JavascriptInterface
	public void finishPage() {
		webView.getContext().sendBroadcast(new Intent("FINISH_COMMON_WEB_PAGEcom.bysf.client"));
	}

	/** 服务器告知会话超时：记下登录后要打开的页面，重新登录后由刷新广播加载它 */
	@JavascriptInterface
	public void sessionTimeout(String successUrl) {
		webView.sessionOut = true;
		webView.setSuccessUrl(successUrl);
		// The login dialog must be opened on the UI thread, so it is posted through the WebView
		// and not shown from this bridge thread.
		webView.post(new WebLoginTask(webView.getContext()));
	}

	/** 页面请求播放视频，参数留给视频插件下载完后的播放框 */
	@JavascriptInterface
	public void playVideo(String params) {
		JSWebView.playViedoparams = params;
	}

	/** 页面里点的文件交给第三方文件下载队列，进度由下载广播回到页面(notifyFileDownloadProgress) */
	@JavascriptInterface
	public void downloadFile(String fileId, String fileName, String url, String suffix) {
		DownloadData data = new DownloadData();
		data.fileId = fileId;
		data.fileName = fileName;
		data.downloadUrl = url;
		// The record carries only the id, name and URL. The suffix goes into the content object,
		// and the second enqueue argument is null.
		ThirdFileDownloadQueue.getInstance().enqueue(
				new FileDownLoadContent(DownloadAction.DOWNLOAD_THIRD_FILE, data, suffix), null);
	}
}
