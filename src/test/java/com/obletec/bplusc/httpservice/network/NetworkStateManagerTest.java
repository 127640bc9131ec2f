/*
 * Checks the network state singleton against Robolectric's ConnectivityManager shadow:
 * availability, type label, proxy type, blocked state and airplane mode. setUp initializes the
 * singleton and tearDown releases it. connect drives each state change through a
 * CONNECTIVITY_ACTION broadcast, so the manager is updated by its own receiver rather than by a
 * direct refresh.
 */
package com.obletec.bplusc.httpservice.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateManagerTest {

	private Context context;
	private ConnectivityManager connectivity;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		AppContext.setup(context);
		AppConfig.init(context);
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkStateManager.getInstance().init();
	}

	@After
	public void tearDown() {
		NetworkStateManager.getInstance().release();
	}

	/**
	 * The disconnected case builds a DISCONNECTED NetworkInfo instead of clearing the active
	 * network.
	 */
	private void connect(int type, int subtype, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(connectivity).setActiveNetworkInfo(info);
		// 网络变化广播刷新状态
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Sending the broadcast only queues it. Idling the main looper runs the manager's receiver
		// before the assertions read the state.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void wifiNetwork() {
		connect(ConnectivityManager.TYPE_WIFI, 0, true);
		assertTrue(NetworkStateManager.getInstance().isNetworkAvailable());
		assertEquals("WIFI", NetworkStateManager.getNetworkType());
		assertEquals(ProxyType.WIFI, NetworkStateManager.getProxyType());
		assertFalse(NetworkStateManager.isNetworkBlocked(context));
	}

	@Test
	public void mobileDownloadsFollowTheSetting() {
		connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true);
		// A mobile EDGE subtype is reported as "2G" and is not blocked. Switching to an LTE
		// subtype gives "4G".
		assertEquals("2G", NetworkStateManager.getNetworkType());
		assertEquals(ProxyType.MOBILE_NET, NetworkStateManager.getProxyType());
		assertFalse(NetworkStateManager.isNetworkBlocked(context));
		connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
		assertEquals("4G", NetworkStateManager.getNetworkType());
	}

	@Test
	public void offlineAndAirplaneMode() {
		connect(ConnectivityManager.TYPE_WIFI, 0, false);
		assertFalse(NetworkStateManager.getInstance().isNetworkAvailable());
		// With no connected network, the type is null and isNetworkBlocked returns true.
		assertNull(NetworkStateManager.getNetworkType());
		assertTrue(NetworkStateManager.isNetworkBlocked(context));
		// Airplane mode is read from Settings.Global and is checked separately from the
		// connectivity shadow.
		Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		assertTrue(NetworkStateManager.isAirplaneModeOn(context));
	}
}
