/*
 * Drives the personal tab of LocalMainActivity and SettingActivity against a local ContentServer
 * and checks which screen, web page, service or toast each item opens. Items that need an account
 * open LoginActivity first and leave a follow-up in LoginActivity.task; running that task stands
 * in for a successful login. The login helper instead signs in for real through the server's login
 * routes. setUp gets the main activity past its welcome screen, and tearDown resets the shared
 * singletons, so each test starts signed out and with empty databases.
 */
package com.obletec.bplusc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bysf.client.R;
import com.bysf.client.server.ContentServer;
import com.bysf.client.server.LoginRoutes;
import com.bysf.client.server.ShelfRoutes;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.downloadmanager.DownloadFileList;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.web.CommonWebPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingViewTest {

	/**
	 * The application shadow records every activity and service start, which is what next() and
	 * the service assertions read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ContentServer server;
	private ActivityController<LocalMainActivity> main;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
		main = Robolectric.buildActivity(LocalMainActivity.class).setup();
		// LocalMainActivity first starts a welcome screen for a result; returning RESULT_OK and
		// idling the looper lets it finish starting up before the personal tab is shown.
		Intent welcome = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		shadowOf(main.get()).receiveResult(welcome, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		main.get().showPersonalTab();
		// Starts made during setup are cleared so that next() only sees what a test itself opens.
		shadowOf(app).clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		// The activity is destroyed before the singletons it uses are reset and the server is
		// stopped.
		main.pause().stop().destroy();
		LoginModel.getInstance(app).reset();
		NetworkStateManager.getInstance().release();
		DatabaseManager.resetAll();
		server.stop();
	}

	private Intent next() {
		// Returns null when nothing more was started, which some tests rely on to prove a tap
		// opened nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	private static String page(Intent intent) {
		// Every web item opens CommonWebPage, and the address it loads travels in the "URL" extra.
		assertEquals(CommonWebPage.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("URL");
	}

	private void clickItem(int index) {
		// Personal-tab items are found by an integer tag equal to their position in the list.
		LocalMainActivity.settingView.findViewWithTag(index).performClick();
	}

	private String account() {
		return ((TextView) LocalMainActivity.settingView.findViewById(R.id.setting_account)).getText().toString();
	}

	/**
	 * Polls up to 500 times with 10 ms pauses, about five seconds in all, idling the main looper
	 * each time so that results posted from worker threads get handled before the condition is
	 * checked again.
	 */
	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(what, done.getAsBoolean());
	}

	/** Signs in on the login screen that a tap on the given view (the login button, an item) opens. */
	private void login(String number, View opener) throws InterruptedException {
		// The server only accepts logins from a client with this app's version and channel, and
		// from an account registered beforehand.
		LoginRoutes.setClient(server, AppContext.getVersion(), AppContext.getChannel());
		LoginRoutes.addAccount(server, number, "pw");
		opener.performClick();
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, next()).setup().get();
		((TextView) screen.findViewById(R.id.login_account)).setText(number);
		((TextView) screen.findViewById(R.id.login_password)).setText("pw");
		screen.findViewById(R.id.login_button).performClick();
		// The login screen finishes itself once the server accepts the credentials, so its
		// finishing marks a completed login.
		waitFor("signed in", screen::isFinishing);
	}

	private SettingActivity openSettings() {
		main.get().findViewById(R.id.cm_title_setting).performClick();
		// The settings screen is built from the intent the title-bar button started, so it
		// receives the same extras a real launch would.
		return Robolectric.buildActivity(SettingActivity.class, next()).setup().get();
	}

	@Test
	public void itemsOpenByTypeAndLoginItemsWaitForLogin() {
		// Signed out, the account label reads "未登录", and items 0, 2 and the personal page each
		// open LoginActivity before anything else.
		assertEquals("未登录", account());
		clickItem(0); // 我的书签
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		// Running the saved task stands in for a successful login: the bookmark page then opens
		// with its title passed as an extra.
		LoginActivity.task.execute(); // 登录成功后
		Intent bookmarks = next();
		assertEquals("http://wap.reader.example/rbc/p/mybookmark.jsp", page(bookmarks));
		assertEquals("我的书签", bookmarks.getStringExtra("PERSONAL_INT_TITLE"));

		// Item 2 does not open a page after login; its task is a LoginThenOpenItem, which
		// refreshes instead.
		clickItem(2); // 我的账户：登录后刷新
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(LoginActivity.task instanceof LoginThenOpenItem);

		clickItem(3); // 帮助：直接打开
		assertEquals("http://wap.reader.example/hybc/p/help_android.jsp?vt=3", page(next()));
		// Item 4 opens a download page for a client that is not installed, so the address comes as
		// intent data and not as a URL extra.
		clickItem(4); // 未安装的客户端：下载页
		assertEquals("http://u.reader.example/rVniaYn", next().getDataString());

		LocalMainActivity.settingView.findViewById(R.id.setting_personal_page).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		LoginActivity.task.execute();
		Intent personal = next();
		assertEquals("http://wap.reader.example/hybc/p/gr_android.jsp?vt=3", page(personal));
		assertTrue(personal.getBooleanExtra("isFromPersonal", false));
	}

	@Test
	public void loginButtonRefreshesTheAccountAndLoginItemsThenOpenAtOnce() throws Exception {
		// After a real login the label shows the account number, the login button is hidden, item
		// 1 opens straight away, and item 2 only refreshes and starts nothing, so next() is null.
		login("13800000021", LocalMainActivity.settingView.findViewById(R.id.user_login_btn));
		assertEquals("当前账号：13800000021", account());
		assertEquals(View.GONE, LocalMainActivity.settingView.findViewById(R.id.user_login_btn).getVisibility());
		clickItem(1); // 我的订购
		assertEquals("http://wap.reader.example/hybc/p/grdg2_android.jsp?vt=3", page(next()));
		clickItem(2);
		assertEquals(null, next());
	}

	@Test
	public void personalTabShowsTheLoginMadeFromAnItem() throws Exception {
		// A login started from an item opens that item's page; the account label is checked after
		// coming back to the personal tab through the fourth bottom-navigation child.
		login("13800000023", LocalMainActivity.settingView.findViewWithTag(0)); // 我的书签
		assertEquals("http://wap.reader.example/rbc/p/mybookmark.jsp", page(next()));
		main.get().bottomNavigation.getChildAt(3).performClick(); // 回到个人tab
		assertEquals("当前账号：13800000023", account());
	}

	@Test
	public void brightnessScreenOffTimeAndExit() {
		SettingActivity settings = openSettings();
		SeekBar bar = (SeekBar) settings.findViewById(R.id.setting_brightness_seek);
		// A manual value of 100 is applied to the window as 100 / 255 and saved; switching to
		// automatic sets −1 and disables the bar.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);
		assertEquals(100 / 255f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(100, AppConfig.getBrightness());
		settings.findViewById(R.id.setting_auto_brightness).performClick();
		assertEquals(-1f, settings.getWindow().getAttributes().screenBrightness, 0f);
		assertFalse(bar.isEnabled());

		// The one-minute choice writes 60000 ms to the system screen_off_timeout setting,
		// replacing the 30000 set here.
		Settings.System.putInt(app.getContentResolver(), "screen_off_timeout", 30000);
		settings.findViewById(R.id.setting_screen_off_1m).performClick();
		assertEquals(60000, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout", 0));

		// Exit from the settings screen finishes the main activity as well.
		settings.findViewById(R.id.setting_exit).performClick();
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void storageSwitchPausesDownloadsAndWithoutCardFallsBackToPhone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppConfig.setStorageLocation("phone");
		SettingActivity settings = openSettings();
		// Services started during setup are cleared, so the next service seen is the one the
		// switch starts.
		shadowOf(app).clearStartedServices();
		settings.findViewById(R.id.setting_store_sdcard).performClick();
		assertEquals("存储位置已切换到存储卡", ShadowToast.getTextOfLatestToast());
		assertFalse(StorageUtil.isPhoneStorage());
		// Switching storage sends DownloadContentService the DOWNLOAD_ALL_PAUSE action, pausing
		// every running download.
		assertEquals(DownloadAction.DOWNLOAD_ALL_PAUSE,
				shadowOf(app).getNextStartedService().getSerializableExtra(DownloadContentService.EXTRA_ACTION));

		// A book is placed under the card's Books directory, the card is reported as removed, and
		// after the tap on phone storage the test expects that file to be gone.
		File book = new File(StorageUtil.sdcardRoot + "com.bysf.client/Books/a.txt");
		book.getParentFile().mkdirs();
		book.createNewFile();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		settings.findViewById(R.id.setting_store_phone).performClick();
		assertEquals("未检测到存储卡，存储位置为手机", ShadowToast.getTextOfLatestToast());
		assertEquals("phone", AppConfig.getStorageLocation());
		assertFalse(book.exists());
	}

	/**
	 * When the location already chosen is tapped again, no service is started, no toast is shown
	 * and the setting stays on the card.
	 */
	@Test
	public void tapOnTheChosenStorageChangesNothing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppConfig.setStorageLocation("sdcard");
		SettingActivity settings = openSettings();
		shadowOf(app).clearStartedServices();
		settings.findViewById(R.id.setting_store_sdcard).performClick();
		assertFalse(StorageUtil.isPhoneStorage());
		assertEquals(null, shadowOf(app).getNextStartedService());
		assertEquals(null, ShadowToast.getLatestToast());
	}

	@Test
	public void restoreDefaultsAfterConfirmation() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppConfig.setStorageLocation("phone");
		ScreenBrightnessUtil.saveAutoBrightness(false);
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.setting_rec_default).performClick();
		// The reset only takes effect once the confirm dialog's positive button is pressed;
		// afterwards brightness is automatic again and, with a card mounted, storage goes back to
		// the card.
		ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick();
		assertTrue(AppConfig.isAutoBrightness());
		assertFalse(StorageUtil.isPhoneStorage()); // 有存储卡时默认存在卡上
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("已恢复默认设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cloudSyncSavesTheCloudBookmarks() throws Exception {
		login("13800000022", LocalMainActivity.settingView.findViewById(R.id.user_login_btn));
		Map<String, String> mark = new HashMap<String, String>();
		mark.put("contentId", "cloud1");
		mark.put("contentName", "云端的书");
		mark.put("contentType", "1");
		mark.put("chapterId", "c1");
		// The bookmark is stored on the server under the signed-in user's key, "U" followed by the
		// account number.
		ShelfRoutes.add(server, "U13800000022", ShelfRoutes.BOOKMARKS, mark);

		SettingActivity settings = openSettings();
		TextView sync = (TextView) settings.findViewById(R.id.setting_sync);
		sync.performClick();
		// While syncing, the button shows "正在同步…" and stays disabled; it is enabled again when the
		// sync ends, which is what waitFor watches.
		assertEquals("正在同步…", sync.getText().toString());
		assertFalse(sync.isEnabled());
		waitFor("synced", sync::isEnabled);
		assertEquals("同步完成", ShadowToast.getTextOfLatestToast());
		assertTrue(BookmarkDatabase.getInstance().contains("cloud1"));
	}

	@Test
	public void downloadedFilesOpenAfterLoginAndNeedTheNetwork() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.setting_download_files).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		// The downloaded-files list requires a login; once the task runs, DownloadFileList opens.
		LoginActivity.task.execute();
		assertEquals(DownloadFileList.class.getName(), next().getComponent().getClassName());

		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and NetworkStateManager refreshed, the same tap shows the
		// network-failure toast instead of opening anything.
		shadowOf(manager).setActiveNetworkInfo(null);
		NetworkStateManager.refresh();
		settings.findViewById(R.id.setting_download_files).performClick();
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}
}
