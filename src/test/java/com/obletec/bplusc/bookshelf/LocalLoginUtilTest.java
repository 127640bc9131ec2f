/*
 * Drives sign-in through the real launch path. Each test starts a local ContentServer, registers
 * this client's version, channel and one account on it, then launches LocalMainActivity through
 * MainScreenHost.launch so the welcome page and its result come first. One test has the server
 * announce a mandatory new version, then checks that the upgrade dialog starts and login stays
 * off. The other fakes a ready SIM and checks that SMS login waits for a consent dialog before
 * sending anything.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.bysf.client.R;
import com.bysf.client.server.ContentServer;
import com.bysf.client.server.LoginRoutes;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.httpservice.network.SimCardManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.AppContext;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-in as the launcher starts it: the upgrade prompt after the welcome page, the SMS-charge consent.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalLoginUtilTest {

	private Application app;
	private ContentServer server;
	private ActivityController<LocalMainActivity> main;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// 以前启动过：渠道号已保存
		AppContext.setup(app);
		AppConfig.init(app);
		// The channel is saved and committed before setUp tells the server this client's channel,
		// so both sides read the same value.
		AppConfig.setChannelId(app.getString(R.string.channel_id));
		AppConfig.commit();
		// Nulls SimCardManager's private static instance field so SIM state held from an earlier
		// test does not carry into this one.
		Field sim = SimCardManager.class.getDeclaredField("instance");
		sim.setAccessible(true);
		sim.set(null, null);
		server = ContentServer.start();
		// The server is given the same version and channel that AppContext reports, so its replies
		// are addressed to this client.
		LoginRoutes.setClient(server, AppContext.getVersion(), AppContext.getChannel());
		LoginRoutes.addAccount(server, "13900000000", "PASSWORD_PLACEHOLDER");
	}

	@After
	public void tearDown() {
		// Both tests assign main before any assertion, so it is never null here.
		main.pause().stop().destroy();
		// Clearing the static instance keeps the next test's launch from being closed as a second
		// live copy.
		LocalMainActivity.instance = null;
		NetworkStateManager.getInstance().release();
		DatabaseManager.resetAll();
		LoginModel.getInstance(app).reset();
		server.stop();
	}

	@Test
	public void mandatoryUpgradeIsPromptedAfterTheWelcomePage() throws Exception {
		LoginRoutes.setNewVersion(server, "9.9", true, "http://127.0.0.1/new.apk");
		// Two seconds of looper time lets the version check's reply arrive and start the upgrade
		// dialog.
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 2000);
		Intent upgrade = null;
		// Drains every activity started so far and keeps the last UpgradeDialog intent; if none
		// started, upgrade stays null and the assertion below throws.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			if (UpgradeDialog.class.getName().equals(started.getComponent().getClassName())) {
				upgrade = started;
			}
		}
		// With the mandatory flag set to true above, the dialog is expected to get upgrade type 2.
		assertEquals(2, upgrade.getIntExtra(UpgradeDialog.EXTRA_UPGRADE_TYPE, 0));
		assertEquals("http://127.0.0.1/new.apk", upgrade.getStringExtra("update_url"));
		// 强制升级：登录不生效
		assertFalse(LoginModel.isLoggedIn());
	}

	@Test
	public void smsLoginOnOtherOperatorsWaitsForTheChargeConsent() throws Exception {
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 2000);
		// Permissions and SIM details are set after launch but before login, so only the login
		// call reads them.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setSimOperator("46001");
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setSubscriberId("460011234567890");
		// With this page-id list configured, the first '#'-separated field of the sent SMS is
		// expected to be p2.
		LoginRoutes.setConfig(server, "pub_reserve_bc_page_id", "{1,p1}{1,p3}{1,p2}");
		LoginModel.getInstance(AppContext.getContext()).smsDirectLogin(true, null);
		// One second lets worker-thread replies reach the main looper so the consent dialog can
		// show.
		MainScreenHost.run(1000);
		ReaderAlertDialog dialog = (ReaderAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		SmsManager sms = app.getSystemService(SmsManager.class);
		// No text message is sent while the consent dialog is still open.
		assertNull(shadowOf(sms).getLastSentTextMessageParams());
		dialog.findViewById(R.id.reader_dialog_positive).performClick();
		assertEquals("p2", shadowOf(sms).getLastSentTextMessageParams().getText().split("#")[0]);
	}
}
