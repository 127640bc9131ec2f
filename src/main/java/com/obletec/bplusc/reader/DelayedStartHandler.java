package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

/**
 * 载入画面显示后打开文件，并关闭载入画面
 * Opens the file once the loading screen has shown, then closes the loading screen.
 */
final class DelayedStartHandler extends Handler {

	private final LocalBookDistribution distribution;

	DelayedStartHandler(LocalBookDistribution localBookDistribution) {
		this.distribution = localBookDistribution;
	}

	@Override
	public void handleMessage(Message msg) {
		LocalBookDistribution.openBook(distribution);
		distribution.finish();
	}
}
