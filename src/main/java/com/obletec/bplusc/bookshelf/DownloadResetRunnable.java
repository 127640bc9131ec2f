/*
 * Wraps a call to LocalMainActivity.pauseUnfinishedDownloads so it can run off the main thread,
 * passing along whether the service was running.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 启动时把未完成的下载置为暂停（后台线程）
 */
final class DownloadResetRunnable implements Runnable {

	private final LocalMainActivity activity;
	private final boolean serviceRunning;

	DownloadResetRunnable(LocalMainActivity activity, boolean serviceRunning) {
		this.activity = activity;
		this.serviceRunning = serviceRunning;
	}

	@Override
	public void run() {
		LocalMainActivity.pauseUnfinishedDownloads(activity, serviceRunning);
	}
}
