/*
 * Checks the sign-in paths of LoginModel against a local content server set up through
 * LoginRoutes: password, SMS, gateway, third-party token, visitor, and the long token saved for
 * the next start. setUp fakes a ready SIM, granted phone and SMS permissions and a Wi-Fi network,
 * rebuilds the SIM manager singleton and initializes the model. Each step works on a background
 * thread, so tests either wait on the handler's recorded messages, where a message with what = 1
 * marks a finished sign-in, or on the saved config and preferences.
 */
package com.obletec.bplusc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.bysf.client.R;
import com.bysf.client.server.ContentServer;
import com.bysf.client.server.LoginRoutes;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalLoginUtil;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.httpservice.config.HttpServiceConfig;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.httpservice.network.SimCardManager;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.preferences.AccountPrefs;
import com.obletec.bplusc.util.AppContext;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The sign-in jobs through LoginModel, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginModelTest {

	static final String IMSI = "460001234567890";

	private Application app;
	private ContentServer server;
	private LoginModel model;
	/**
	 * Messages handed to uiHandler, filled on the main looper and read by got().
	 */
	private final List<Message> ui = new ArrayList<Message>();
	private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Stores a copy, because the looper recycles the original message once handleMessage
			// returns.
			ui.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppContext.setup(app);
		AppConfig.init(app);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
		setSim("46000");
		network(ConnectivityManager.TYPE_WIFI);
		// 单例按本次测试的应用重新建立
		Field instance = SimCardManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// A static retry count for refused SMS tokens. One test checks that it still reads 2 after
		// the retries run.
		SimCardManager.tokenRetries = 2;
		server = ContentServer.start();
		// The server is told the app's version and channel before any request is made.
		LoginRoutes.setClient(server, AppContext.getVersion(), AppContext.getChannel());
		LoginModel.initialize(app);
		model = LoginModel.getInstance(app);
	}

	@After
	public void tearDown() {
		// Resetting the model signs out, so the next test starts with no session.
		LoginModel.getInstance(app).reset();
		server.stop();
		DatabaseManager.resetAll();
	}

	private void setSim(String operator) {
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setSimOperator(operator);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setSubscriberId(IMSI);
	}

	private void network(int type) {
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
		NetworkStateManager.refresh();
	}

	/** Lets worker threads answer and the main looper (and its clock) run until the condition holds. */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Runs up to 600 rounds. Each round sleeps 5 ms so worker threads can answer, then
		// advances the main looper's clock by 100 ms so delayed posts fire. The final assertion
		// fails with the given description.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(what, condition.getAsBoolean());
	}

	private boolean got(int what) {
		for (Message message : ui) {
			if (message.what == what) {
				return true;
			}
		}
		return false;
	}

	/** The phone reports that the login SMS went out. */
	private void smsSent() throws InterruptedException {
		// Waits until the SMS shadow records a sent text, then sends the sent-report broadcast
		// with RESULT_OK, as the phone would after delivery. setPackage limits the broadcast to
		// this app.
		waitFor("login SMS sent", () -> shadowOf(app.getSystemService(SmsManager.class))
				.getLastSentTextMessageParams() != null);
		app.sendOrderedBroadcast(new Intent("LOGIN_SMS_SENTcom.bysf.client").setPackage(app.getPackageName()),
				null, null, null, Activity.RESULT_OK, null, null);
	}

	/**
	 * The dialog helper only starts LoginActivity. The test builds the activity from that started
	 * intent so it receives the same extras.
	 */
	private ActivityController<LoginActivity> openLoginScreen(LoginCallbackTask task) {
		LoginDialogHelper.showLoginDialog(app, task);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, started).setup();
	}

	/**
	 * Records callbacks in the order they arrive, so tests can check both which callbacks ran and
	 * their order.
	 */
	static final class Task extends LoginCallbackTask {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void execute() {
			calls.add("execute");
		}

		@Override
		public void onLoginSuccess() {
			calls.add("success");
		}

		@Override
		public void onLoginFail(String resultCode) {
			calls.add("fail " + resultCode);
		}

		@Override
		public void onCancel() {
			calls.add("cancel");
		}
	}

	/** The start's sign-in: the placeholder account the app signs in with while no login type is saved. */
	private void startOnce() throws InterruptedException {
		// Starting up with no saved login type signs in with the placeholder account, which must
		// exist on the server.
		LoginRoutes.addAccount(server, "13900000000", "PASSWORD_PLACEHOLDER");
		LocalLoginUtil.getInstance().initialize();
		waitFor("signed in at start", LoginModel::isValidLogin);
		// Signs out again but keeps the saved login type and long token for the next start.
		LoginModel.getInstance(app).reset();
	}

	@Test
	public void startSignsInThenNextStartUsesTheLongToken() throws Exception {
		startOnce();
		// The placeholder sign-in is saved as login type 3.
		assertEquals(3, AppConfig.getLastLoginType());
		LocalLoginUtil.getInstance().initialize();
		shadowOf(Looper.getMainLooper()).idle();
		// 长令牌：不等服务器就已登录
		assertTrue(LoginModel.isValidLogin());
		String token = AccountPrefs.getLongToken("1");
		// 服务器验证长令牌：令牌不变，仍然登录
		for (int i = 0; i < 100; i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(LoginModel.isValidLogin());
		assertEquals(token, AccountPrefs.getLongToken("1"));
	}

	@Test
	public void longTokenRefusedByTheServerSignsInAgainByTheLastType() throws Exception {
		startOnce();
		String token = AccountPrefs.getLongToken("1");
		// A restarted server has fresh state and no longer knows the saved long token. The start
		// must refuse it, sign in again by the last type and store a new, non-empty token.
		server.stop();
		server = ContentServer.start();
		LoginRoutes.setClient(server, AppContext.getVersion(), AppContext.getChannel());
		LoginRoutes.addAccount(server, "13900000000", "PASSWORD_PLACEHOLDER");
		LocalLoginUtil.getInstance().initialize();
		waitFor("new long token", () -> !token.equals(AccountPrefs.getLongToken("1"))
				&& AccountPrefs.getLongToken("1").length() > 0);
		waitFor("signed in again", LoginModel::isValidLogin);
	}

	@Test
	public void loginScreenSignsInByPasswordAndRefusesOthers() throws Exception {
		LoginRoutes.addAccount(server, "13800000001", "secret");
		Task task = new Task();
		ActivityController<LoginActivity> screen = openLoginScreen(task);
		LoginActivity activity = screen.get();
		TextView message = (TextView) activity.findViewById(R.id.login_message);
		((TextView) activity.findViewById(R.id.login_account)).setText("13800000001");
		activity.findViewById(R.id.login_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking with an empty password shows the empty-password message without sending any
		// request.
		assertEquals(activity.getString(R.string.login_password_empty), message.getText().toString());
		((TextView) activity.findViewById(R.id.login_password)).setText("wrong");
		activity.findViewById(R.id.login_button).performClick();
		waitFor("refused", () -> message.getText().length() > 0);
		assertEquals(activity.getString(R.string.login_password_wrong), message.getText().toString());
		assertFalse(LoginModel.isLoggedIn());

		((TextView) activity.findViewById(R.id.login_password)).setText("secret");
		activity.findViewById(R.id.login_button).performClick();
		waitFor("signed in", activity::isFinishing);
		// On success, the task gets onLoginSuccess first and then execute, and the screen
		// finishes.
		assertEquals("[success, execute]", task.calls.toString());
		assertTrue(LoginModel.isValidLogin());
		assertEquals(3, AppConfig.getLastLoginType());
		assertEquals("13800000001", AppConfig.getUserName());
		// 登录后的门槛直接执行
		Task next = new Task();
		LoginDialogHelper.showLoginDialog(app, next);
		// Once signed in, the helper runs the task at once instead of opening the screen, and the
		// option switches to logout.
		assertEquals("[execute]", next.calls.toString());
		assertEquals(LoginOption.OPTION_LOGOUT, LoginDialogHelper.getLoginOption());
		screen.pause().stop().destroy();

		// 下次启动没有可用的长令牌：用保存的账号自动登录，不换成默认账号
		LoginModel.getInstance(app).reset();
		// Clearing the long token forces the next start to sign in with the saved account,
		// 13800000001, even though the placeholder account also exists.
		AccountPrefs.setLongToken("");
		LoginRoutes.addAccount(server, "13900000000", "PASSWORD_PLACEHOLDER");
		LocalLoginUtil.getInstance().initialize();
		waitFor("signed in at start", LoginModel::isValidLogin);
		assertEquals("U13800000001", AppConfig.getUserId());
		assertEquals("13800000001", AppConfig.getUserName());
	}

	@Test
	public void leavingTheLoginScreenAfterARefusalReportsTheCode() throws Exception {
		Task task = new Task();
		ActivityController<LoginActivity> screen = openLoginScreen(task);
		((TextView) screen.get().findViewById(R.id.login_account)).setText("13800000009");
		((TextView) screen.get().findViewById(R.id.login_password)).setText("nobody");
		screen.get().findViewById(R.id.login_button).performClick();
		waitFor("refused", () -> ((TextView) screen.get().findViewById(R.id.login_message)).length() > 0);
		// Destroying the screen after a refusal calls onLoginFail with the server's code, "7070"
		// for this unknown account. Neither execute nor cancel is called.
		screen.pause().stop().destroy();
		assertEquals("[fail 7070]", task.calls.toString());
	}

	@Test
	public void smsLoginSendsTheSmsThenSignsInWithTheToken() throws Exception {
		// The server maps the faked IMSI to a number, so the SMS token can be matched to an
		// account.
		LoginRoutes.bindSim(server, IMSI, "13800000002");
		LoginRoutes.setConfig(server, "pub_client_sms_switch", "1");
		LoginRoutes.setConfig(server, "pub_reserve_bc_page_id", "{1,p1}{1,p3}{1,p2}");
		model.smsDirectLogin(true, uiHandler);
		smsSent();
		// The expected text is the first page id from the configured list, "p1", followed by "#"
		// and the random value held by the SIM manager.
		assertEquals("p1#" + model.simManager.getRandom(), shadowOf(app.getSystemService(SmsManager.class))
				.getLastSentTextMessageParams().getText());
		waitFor("signed in", () -> got(1));
		assertEquals(2, AppConfig.getLastLoginType());
		assertTrue(LoginModel.isValidLogin());
		assertEquals("U13800000002", AppConfig.getUserId());
		// 换了SIM卡：长令牌作废，下次启动不再直接登录
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460009999999999");
		LoginModel.getInstance(app).reset();
		LocalLoginUtil.getInstance().initialize();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", AccountPrefs.getLongToken("1"));
		assertFalse(LoginModel.isLoggedIn());
	}

	@Test
	public void refusedTokenIsRetriedThenFallsBackToVisitor() throws Exception {
		// No SIM binding exists, so the server refuses the SMS token. After the retries, a visitor
		// sign-in follows, along with a message whose what is -2.
		LoginRoutes.setConfig(server, "pub_reserve_bc_page_id", "{1,p1}{1,p3}{1,p2}");
		AppConfig.setLastLoginType(2);
		model.smsDirectLogin(true, uiHandler);
		smsSent();
		waitFor("visitor", () -> got(1));
		assertTrue(got(-2));
		assertTrue(LoginModel.isLoggedIn());
		// A visitor session counts as logged in, but not as a valid login.
		assertFalse(LoginModel.isValidLogin());
		assertEquals(4, AppConfig.getLastLoginType());
		assertEquals(2, SimCardManager.tokenRetries);
	}

	@Test
	public void smsSwitchedOffOrNoPermissionMeansNoSms() throws Exception {
		AppConfig.setLastLoginType(2);
		LoginRoutes.setConfig(server, "pub_client_sms_switch", "0");
		model.smsDirectLogin(true, uiHandler);
		// With the SMS switch set to "0", the model falls back to a visitor sign-in (type 4).
		waitFor("visitor", () -> got(1));
		assertEquals(4, AppConfig.getLastLoginType());
		shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
		model.smsDirectLogin(true, uiHandler);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// No SMS was sent in the whole test: not with the switch off, and not after the send
		// permission was denied and 10 seconds of looper time passed.
		assertNull(shadowOf(app.getSystemService(SmsManager.class)).getLastSentTextMessageParams());
	}

	@Test
	public void gatewayLoginFallsBackToSmsOn6000() throws Exception {
		AppConfig.setLastLoginType(3); // 之前的启动留下的设置
		// A mobile network with last type 3 takes the gateway path first. Pressing the SMS button
		// must end in an SMS sign-in, saved as type 2.
		network(ConnectivityManager.TYPE_MOBILE);
		LoginRoutes.bindSim(server, IMSI, "13800000003");
		LoginRoutes.setConfig(server, "pub_reserve_bc_page_id", "{1,p1}{1,p3}{1,p2}");
		LoginActivity screen = openLoginScreen(new Task()).get();
		screen.findViewById(R.id.login_sms_button).performClick();
		smsSent();
		waitFor("signed in by SMS", () -> screen.isFinishing());
		assertEquals(2, AppConfig.getLastLoginType());
		assertEquals("U13800000003", AppConfig.getUserId());
	}

	@Test
	public void configRefusedWhileTheLoginScreenShowsLeavesItThere() throws Exception {
		final List<String> requests = new ArrayList<String>();
		// Every request under /refusing gets code "9999" and is recorded, so the test can show
		// that only the config request was made.
		server.route("/refusing/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			ContentServer.reply(exchange, "9999", null);
		});
		// Points every service request at the refusing route.
		HttpServiceConfig.setBaseUrl(server.getBaseUrl() + "/refusing");
		LoginActivity screen = openLoginScreen(new Task()).get();
		screen.findViewById(R.id.login_sms_button).performClick();
		waitFor("refused", () -> ((TextView) screen.findViewById(R.id.login_message)).length() > 0);
		assertEquals(screen.getString(R.string.login_sms_failed),
				((TextView) screen.findViewById(R.id.login_message)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// 没有游客登录，也没有再打开登录选择
		assertEquals("[/refusing/config]", requests.toString());
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void gatewayNamesTheNumber() throws Exception {
		// The gateway route names the number for this connection. cmwapLogin signs in as that user
		// and saves login type 1.
		LoginRoutes.setGateway(server, "13800000004");
		model.cmwapLogin(true, uiHandler);
		waitFor("signed in", () -> got(1));
		assertEquals(1, AppConfig.getLastLoginType());
		assertEquals("U13800000004", AppConfig.getUserId());
	}

	@Test
	public void expiredThirdPartyTokenOpensTheLoginScreen() throws Exception {
		// The token and type are written straight into the config preferences, and AppConfig.init
		// is called again so it loads them.
		app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
				.putString("third_party_token", "qq-token").putInt("third_party_type", 1).commit();
		AppConfig.init(app);
		// A running CMActivity gives the model a foreground screen from which the login screen can
		// be opened.
		ActivityController<CMActivity> current = Robolectric.buildActivity(CMActivity.class).setup();
		model.tpAuthLogin(true, uiHandler);
		waitFor("login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		// While the server does not know the token, the login screen opens with the tpTokenExpired
		// flag and no one is signed in.
		assertTrue(started.getBooleanExtra("tpTokenExpired", false));
		assertFalse(LoginModel.isLoggedIn());

		// Once the server knows the token, the same call signs in and saves login type 5.
		LoginRoutes.addThirdPartyToken(server, "qq-token", "13800000005");
		model.tpAuthLogin(true, uiHandler);
		waitFor("signed in", () -> got(1));
		assertEquals(5, AppConfig.getLastLoginType());
		current.pause().stop().destroy();
	}

	@Test
	public void firstVisitorLoginShowsTheChooserThenSignsInAsVisitor() throws Exception {
		model.visitorLogin(true, uiHandler);
		// The first visitor login opens the chooser screen. The visitor sign-in only proceeds
		// after that screen is closed.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), chooser.getComponent().getClassName());
		Robolectric.buildActivity(LoginActivity.class, chooser).setup().pause().stop().destroy();
		waitFor("visitor", LoginModel::isLoggedIn);
		assertEquals(4, AppConfig.getLastLoginType());
		assertTrue(LoginModel.isLoggedIn());
		assertFalse(LoginModel.isValidLogin());
		assertEquals(LoginOption.OPTION_LOGIN, LoginDialogHelper.getLoginOption());
	}

	@Test
	public void afterLoginTheUserIsSetUpAndItsBookmarksFollowIt() throws Exception {
		LoginRoutes.addAccount(server, "13800000006", "a");
		LoginRoutes.addAccount(server, "13800000007", "b");
		final List<Intent> broadcasts = new ArrayList<Intent>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		};
		IntentFilter filter = new IntentFilter("action_identity_changecom.bysf.client");
		filter.addAction("AUTHENTICATE_SUCCESScom.bysf.client");
		// Listens for the identity-change and authentication-success broadcasts. The assertions
		// below read them by index: first the one with the user id, then the one with
		// isChangeUser.
		app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		LoginRoutes.addReadingRecord(server, "13800000006", "R1", "2024-01-01 10:00:00");
		model.userPasswordLogin(uiHandler, "13800000006", "a");
		waitFor("user info", () -> "13800000006".equals(AccountPrefs.getMsisdn()));
		// After sign-in, the reading records on the server are copied into the download table.
		waitFor("reading record", () -> DownloadDao.getInstance().exists("R1"));
		assertEquals("U13800000006", broadcasts.get(0).getStringExtra("user-id"));
		assertTrue(broadcasts.get(1).getBooleanExtra("isChangeUser", false));

		// 换用户：上一个用户的本地书签存到其云端，本地清空；换回来时书架同步取回
		BookmarkDatabase.getInstance().addBookmark("B1", "c1", "书", "第一章", "10", "5", "", "0", 0, 0, 0);
		// The handler's messages are cleared before each sign-in so got(1) only sees the new one.
		ui.clear();
		model.userPasswordLogin(uiHandler, "13800000007", "b");
		waitFor("second user", () -> got(1));
		// Switching users removes the previous user's local bookmark. Signing back in as that user
		// brings it back through the bookshelf sync.
		assertFalse(BookmarkDatabase.getInstance().contains("B1"));
		ui.clear();
		model.userPasswordLogin(uiHandler, "13800000006", "a");
		waitFor("bookmark back", () -> BookmarkDatabase.getInstance().contains("B1"));
		app.unregisterReceiver(receiver);
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		LoginRoutes.addAccount(server, "13800000008", "c");
		model.userPasswordLogin(uiHandler, "13800000008", "c");
		waitFor("signed in", () -> got(1));
		LoginModel.getInstance(app).reset();
		assertFalse(LoginModel.isLoggedIn());
		assertEquals(LoginOption.OPTION_LOGIN, LoginDialogHelper.getLoginOption());
		// reset also discards the model, so getInstance returns a different object afterwards.
		assertTrue(LoginModel.getInstance(app) != model);
	}
}
