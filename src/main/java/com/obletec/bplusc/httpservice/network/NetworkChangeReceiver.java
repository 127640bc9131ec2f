/*
 * Receives connectivity broadcasts registered by NetworkStateManager.init and re-reads the cached
 * network state on each one.
 */
package com.obletec.bplusc.httpservice.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络变化广播：刷新网络状态
 */
final class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkStateManager.onNetworkChanged();
	}
}
