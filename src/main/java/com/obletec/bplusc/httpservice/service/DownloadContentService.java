/*
 * Hosts download commands: each start intent carrying a DownloadAction extra is passed, with its
 * extras, to DownloadContentController. isRunning follows onCreate and onDestroy. Once isStopped
 * is set, the next command stops the service instead of being handled.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obletec.bplusc.httpservice.download.DownloadAction;

/**
 * 后台下载服务：执行DownloadTask发来的下载命令
 */
public class DownloadContentService extends Service {

	// 命令的DownloadAction
	public static final String EXTRA_ACTION = "download_action";

	// 服务正在运行
	public static boolean isRunning = false;
	// 要求服务停止，之后的命令使服务停止
	public static boolean isStopped = false;

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
		DownloadContentController.init(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (isStopped) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (intent != null && intent.hasExtra(EXTRA_ACTION)) {
			DownloadContentController.handle((DownloadAction) intent.getSerializableExtra(EXTRA_ACTION),
					intent.getExtras());
		}
		// START_STICKY lets the system restart the service with a null intent, which the null
		// check above covers.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
