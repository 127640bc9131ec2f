/*
 * Caches the active network's NetworkInfo in a static field and classifies it for callers: whether
 * it is connected, a type string, and a ProxyType. The cache is refreshed when the singleton is
 * first created, on each init call, and on every connectivity broadcast while the receiver is
 * registered. Between refreshes every query reads the cached value, so results can be stale.
 * isNetworkBlocked combines the type with the mobile-download setting to decide whether downloads
 * may proceed.
 */
package com.obletec.bplusc.httpservice.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.util.Logger;

/**
 * 网络状态：是否联网、网络类型（"WIFI"/"4G"/"3G"/"2G"）、联网方式（ProxyType）。
 * 状态在 getInstance()、refresh() 和网络变化广播（init() 注册，release() 注销）时读取。
 */
public final class NetworkStateManager {

	private static NetworkStateManager instance;

	/**
	 * Shared by all static queries; it is null when there is no context, no ConnectivityManager or
	 * no active network.
	 */
	private static NetworkInfo activeNetwork;

	/**
	 * Non-null only while registered, which keeps init from registering twice and release from
	 * unregistering twice.
	 */
	private BroadcastReceiver receiver;

	private NetworkStateManager() {
	}

	public static synchronized NetworkStateManager getInstance() {
		if (instance == null) {
			instance = new NetworkStateManager();
			// Refresh runs only on first creation; later calls return the cached state as it is.
			refresh();
		}
		return instance;
	}

	/**
	 * 开始跟踪网络变化
	 */
	public synchronized void init() {
		refresh();
		if (receiver == null) {
			receiver = new NetworkChangeReceiver();
			AppContext.getContext().registerReceiver(receiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/**
	 * 停止跟踪
	 */
	public synchronized void release() {
		if (receiver != null) {
			AppContext.getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * 重新读取当前网络
	 */
	public static synchronized void refresh() {
		Context context = AppContext.getContext();
		if (context == null) {
			activeNetwork = null;
			return;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetwork = manager == null ? null : manager.getActiveNetworkInfo();
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork;
		return info != null && info.isConnected();
	}

	/**
	 * 网络类型："WIFI"、"4G"、"3G"、"2G"，没有网络时为 null
	 */
	public static synchronized String getNetworkType() {
		NetworkInfo info = activeNetwork;
		if (info == null || !info.isConnected()) {
			return null;
		}
		// Any connected non-mobile type, such as ethernet, is reported as WIFI.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "WIFI";
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return "4G";
		// Mobile subtypes not listed above, including unknown ones, count as 3G.
		default:
			return "3G";
		}
	}

	/**
	 * 联网方式：WIFI；移动网络有代理（WAP 接入点）时为 MOBILE_WAP，否则 MOBILE_NET
	 */
	public static synchronized ProxyType getProxyType() {
		NetworkInfo info = activeNetwork;
		if (info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return ProxyType.WIFI;
		}
		// Reached for mobile, disconnected or absent networks. With no default proxy host and no
		// "wap" in the extra info, the result is MOBILE_NET, even when offline.
		String extra = info == null ? null : info.getExtraInfo();
		if (Proxy.getDefaultHost() != null || (extra != null && extra.toLowerCase().contains("wap"))) {
			return ProxyType.MOBILE_WAP;
		}
		return ProxyType.MOBILE_NET;
	}

	public static boolean isAirplaneModeOn(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * 下载被阻止：没有网络，或在移动网络上而设置不允许用移动网络下载
	 */
	public static boolean isNetworkBlocked(Context context) {
		String type = getNetworkType();
		if (type == null) {
			return true;
		}
		return !"WIFI".equals(type) && !AppConfig.isMobileDownloadAllowed();
	}

	static void onNetworkChanged() {
		refresh();
		Logger.info("NetworkStateManager", "network changed, type=" + getNetworkType());
	}
}
