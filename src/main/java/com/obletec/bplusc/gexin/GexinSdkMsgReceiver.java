/*
 * Records the push service state in two static flags and saves the client id to AppConfig when a
 * broadcast carries one.
 */
package com.obletec.bplusc.gexin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.config.AppConfig;

/**
 * 接收推送服务的广播：推送服务启动后发来，带"clientid"时为推送服务分配的客户端编号
 */
public class GexinSdkMsgReceiver extends BroadcastReceiver {

	/** 推送服务已启动 */
	public static boolean isStarted = false;
	/** 已取得推送客户端编号 */
	public static boolean hasClientId = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast reaching this receiver marks the service as started, with or without a
		// client id.
		isStarted = true;
		String clientId = intent.getStringExtra("clientid");
		// A null or empty id is skipped, so an empty value never replaces a stored id; commit
		// persists a new one.
		if (clientId != null && clientId.length() > 0) {
			hasClientId = true;
			AppConfig.setPushClientId(clientId);
			AppConfig.commit();
		}
	}
}
