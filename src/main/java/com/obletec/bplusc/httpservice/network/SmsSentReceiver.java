/*
 * Forwards the SMS send result to SimCardManager: a broadcast result code of RESULT_OK marks the
 * message sent, and any other code marks it failed.
 */
package com.obletec.bplusc.httpservice.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 登录短信的发送结果
 */
final class SmsSentReceiver extends BroadcastReceiver {
	private final SimCardManager manager;

	SmsSentReceiver(SimCardManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		manager.onSmsSent(getResultCode() == Activity.RESULT_OK);
	}
}
