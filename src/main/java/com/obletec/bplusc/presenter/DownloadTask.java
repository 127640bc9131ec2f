/*
 * Routes a download request by action. An image download runs on a new thread owned by this task,
 * and each new image request cancels the one before. Any other action becomes an Intent to
 * DownloadContentService that carries the bundle and the action.
 */
package com.obletec.bplusc.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.util.AppContext;

/**
 * 下载请求：DOWNLOAD_IMAGE_HTTP直接下载图片，其它动作作为命令交给下载服务
 */
public class DownloadTask {

	// 图片下载完成的消息
	static final int MSG_IMAGE = 1;

	/**
	 * Package-visible so ImageDownloadRunnable can post its result to it.
	 */
	final Handler handler;
	private final DownloadAction action;
	private ImageDownloadRunnable imageRunnable;

	public DownloadTask(Handler handler, DownloadAction action) {
		this.handler = handler;
		this.action = action;
	}

	/**
	 * 图片：bundle的"url"下载到图片目录，结果以what=1发给handler，
	 * data带"image_uri"和"image_path"（失败时没有image_path）。
	 * 其它动作：bundle随命令交给DownloadContentService。
	 */
	public void sendRequest(Bundle bundle) {
		if (action == DownloadAction.DOWNLOAD_IMAGE_HTTP) {
			// Cancel the previous image download first so only the newest one reports. The bundle
			// must be non-null on this path.
			destroy();
			imageRunnable = new ImageDownloadRunnable(this, bundle.getString("url"));
			new Thread(imageRunnable).start();
		} else {
			Intent intent = new Intent(AppContext.getContext(), DownloadContentService.class);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			intent.putExtra(DownloadContentService.EXTRA_ACTION, action);
			AppContext.getContext().startService(intent);
		}
	}

	/** 取消未完成的图片下载，不再发出结果 */
	public void destroy() {
		if (imageRunnable != null) {
			imageRunnable.cancel();
			imageRunnable = null;
		}
	}
}
