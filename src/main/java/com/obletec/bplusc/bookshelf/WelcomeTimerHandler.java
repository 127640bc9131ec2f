/*
 * Target of the delayed message posted by WelcomePageActivity: any message it receives finishes
 * that activity, whatever its what code.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * 欢迎界面显示时间到，关闭欢迎界面（主界面在onActivityResult中继续启动）
 */
final class WelcomeTimerHandler extends Handler {

	private final WelcomePageActivity activity;

	WelcomeTimerHandler(WelcomePageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.finish();
	}
}
