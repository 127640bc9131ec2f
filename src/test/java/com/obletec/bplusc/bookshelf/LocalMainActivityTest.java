/*
 * Exercises LocalMainActivity end to end against a local ContentServer, starting every test
 * through MainScreenHost.launch so the welcome page runs and returns its result first. The tests
 * then drive tabs, title-bar buttons, key events and relaunch intents, and check the started
 * activities, toasts, database rows and window state they leave. setNetwork switches the shadow
 * connectivity, and titleText and nextStarted read results back. tearDown resets the static
 * activity instance, the network manager and all databases, so each test starts as a fresh process
 * would.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bysf.client.R;
import com.bysf.client.server.ContentServer;
import com.bysf.client.server.MainRoutes;
import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.PaperWelcomeDbHelper;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.settings.SettingActivity;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.websearch.WebSearchResultPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalMainActivityTest {

	private ContentServer server;
	private ActivityController<LocalMainActivity> main;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
	}

	@After
	public void tearDown() {
		// main stays null only when a test fails before its launch returns.
		if (main != null) {
			main.pause().stop().destroy();
		}
		// the next test starts as a new process would (a duplicate launch leaves the live copy without clear())
		NetworkStateManager.getInstance().release();
		// Without this, the next test's launch would find the old instance and finish itself.
		LocalMainActivity.instance = null;
		DatabaseManager.resetAll();
		server.stop();
	}

	/**
	 * A negative type clears the active network, so the app sees itself offline; any other value
	 * installs a connected network of that type.
	 */
	private static void setNetwork(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private String titleText() {
		return ((TextView) main.get().findViewById(R.id.cm_title_text)).getText().toString();
	}

	/**
	 * Returns null once every started activity has been taken.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void launchShowsWelcomeThenBookstoreAndPausesStaleDownloads() throws Exception {
		// AppContext is set up before DownloadDao is used, because this test touches the database
		// before anything is launched.
		AppContext.setup(RuntimeEnvironment.getApplication());
		DownloadData stale = new DownloadData();
		stale.contentId = "b1";
		stale.contentType = "1";
		// A download left in the starting state, as after a crash, is expected to be switched to
		// paused at launch.
		stale.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
		DownloadDao.getInstance().insert(stale);

		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 300);
		LocalMainActivity activity = main.get();
		// Tab indices used throughout: 0 bookshelf, 1 bookstore, 2 news, 3 personal; an online
		// launch lands on the bookstore.
		assertEquals(1, activity.getCurrentTab());
		assertSame(activity.bookstoreView, activity.contentContainer.getChildAt(0));
		assertTrue(activity.bottomNavigation.isShown());
		assertEquals(DownloadStatus.DOWNLOAD_PAUSE.ordinal(), DownloadDao.getInstance().findByContentId("b1").status);

		// a second launch while this one lives closes itself
		LocalMainActivity second = Robolectric.buildActivity(LocalMainActivity.class).create().get();
		// The duplicate finishes in create(), while getInstance still returns the first activity.
		assertTrue(second.isFinishing());
		assertSame(activity, LocalMainActivity.getInstance());
	}

	@Test
	public void offlineLaunchOpensBookshelf() throws Exception {
		// With no active network the launch falls back to the bookshelf tab.
		setNetwork(-1);
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 100);
		assertEquals(0, main.get().getCurrentTab());
		assertSame(main.get().getLocalView(), main.get().contentContainer.getChildAt(0));
		assertEquals("书架", titleText());
	}

	@Test
	public void tabsSwitchByNavigationAndHelpers() throws Exception {
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 100);
		LocalMainActivity activity = main.get();
		activity.bottomNavigation.getChildAt(0).performClick();
		assertEquals(0, activity.getCurrentTab());
		assertEquals("书架", titleText());
		activity.bottomNavigation.getChildAt(3).performClick();
		assertEquals(3, activity.getCurrentTab());
		assertEquals("个人", titleText());
		// Only the personal tab shows the settings button in the title bar.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cm_title_setting).getVisibility());
		activity.bottomNavigation.getChildAt(2).performClick();
		assertSame(activity.newsView, activity.contentContainer.getChildAt(0));
		// The news tab hides the title bar entirely.
		assertFalse(activity.getTitleBarView().isShown());

		// bookstore categories are numbered from 1; an unknown one opens the second
		ViewPager categories = (ViewPager) activity.bookstoreView.getChildAt(1);
		// Category "3" also switches to the bookstore tab and opens pager item 2.
		activity.selectBookstoreCategory("3");
		assertEquals(1, activity.getCurrentTab());
		assertEquals(2, categories.getCurrentItem());
		// selectTabByName uses the same category path, so the out-of-range "9" lands on item 1.
		activity.selectTabByName("9");
		assertEquals(1, categories.getCurrentItem());
		activity.showBookshelf();
		assertEquals(0, activity.getCurrentTab());
	}

	@Test
	public void titleBarOpensSearchAndSettings() throws Exception {
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 100);
		LocalMainActivity activity = main.get();
		// The search button starts the web search page with a fixed search URL.
		activity.onSearchClickListener();
		Intent search = nextStarted();
		assertEquals(WebSearchResultPage.class.getName(), search.getComponent().getClassName());
		assertEquals("http://wap.reader.example/hybc/p/search_android.jsp?vt=3", search.getStringExtra("URL"));

		activity.showPersonalTab();
		// The settings button only shows on the personal tab, so that tab is opened first.
		activity.findViewById(R.id.cm_title_setting).performClick();
		Intent settings = nextStarted();
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
		// SettingActivity is opened with an int code and a title extra.
		assertEquals(6, settings.getIntExtra("PERSONAL_INT", 0));
		assertEquals("设置", settings.getStringExtra("PERSONAL_INT_TITLE"));
	}

	@Test
	public void backKeyReturnsToBookshelfAndTwoQuickBacksExit() throws Exception {
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 100);
		LocalMainActivity activity = main.get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// From the bookstore, the first back press returns to the bookshelf instead of exiting.
		activity.dispatchKeyEvent(back);
		assertEquals(0, activity.getCurrentTab());

		// On the bookshelf, a back press only shows the press-again toast and starts the exit
		// window.
		activity.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // the exit window is measured on the wall clock
		// This press falls after the window has lapsed, so it starts a new window instead of
		// exiting.
		activity.dispatchKeyEvent(back);
		assertFalse(activity.isFinishing());
		// A second press inside the new window finishes the activity.
		activity.dispatchKeyEvent(back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuKeyOnBookstoreOpensMenuWhoseExitQuits() throws Exception {
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 100);
		main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		WindowManager windowManager = (WindowManager) main.get().getSystemService(Context.WINDOW_SERVICE);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
		// The menu panel is added to the window manager directly, so it is the most recently added
		// window view.
		CenterMenuPanel menu = (CenterMenuPanel) windows.get(windows.size() - 1);
		// Clicking the item tagged "6" both closes the panel and finishes the activity.
		menu.findViewWithTag("6").performClick();
		assertFalse(menu.showing);
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void relaunchIntentsOpenReadersAndTabs() throws Exception {
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 100);
		LocalMainActivity activity = main.get();

		Intent notice = new Intent().putExtra("is_from_notification", true).putExtra("notification_contentType", 1)
				.putExtra("CONTENT_ID_TAG", "c7").putExtra("BOOKNAME_TAG", "书");
		// newIntent delivers each intent to the live activity, as a relaunch while running would.
		main.newIntent(notice);
		Intent book = nextStarted();
		assertEquals(BookReader.class.getName(), book.getComponent().getClassName());
		assertEquals("c7", book.getStringExtra("CONTENT_ID_TAG"));
		// A notification relaunch opens BookReader with the offline flag set.
		assertTrue(book.getBooleanExtra("COME_FROM_OFFLINE", false));

		Intent file = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/a.txt")));
		// The file view intent is wrapped in SMS_wakeupintent, and the download flag makes the
		// activity unwrap it and open LocalBookReader with the file's path.
		main.newIntent(new Intent().putExtra("IS_FROM_DOWNLOAD", true).putExtra("SMS_wakeupintent", file));
		Intent local = nextStarted();
		assertEquals(LocalBookReader.class.getName(), local.getComponent().getClassName());
		assertEquals("/sdcard/a.txt", local.getStringExtra(LocalBookReader.EXTRA_FILE_PATH));

		// These two extras only switch tabs, to the bookshelf and to the bookstore.
		main.newIntent(new Intent().putExtra("return_local_bookshelf", true));
		assertEquals(0, activity.getCurrentTab());
		main.newIntent(new Intent().putExtra("from_sms_wakeup", true).putExtra("return_bookstore", true));
		assertEquals(1, activity.getCurrentTab());
	}

	@Test
	public void sharePageAddsBookToShelfOnce() throws Exception {
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 100);
		Intent share = new Intent().putExtra("isFromSharePage", true).putExtra("CONTENT_ID_TAG", "s1")
				.putExtra("CONTENT_TYPE_TAG", "1").putExtra("BOOKNAME_TAG", "分享的书");
		// The share intent opens the bookshelf and stores the book once.
		main.newIntent(share);
		assertEquals(0, main.get().getCurrentTab());
		assertTrue(BookmarkDatabase.getInstance().contains("s1"));
		assertEquals("已添加到书架", ShadowToast.getTextOfLatestToast());
		// Sending the same share again keeps the single entry and only shows the already-on-shelf
		// toast.
		main.newIntent(share);
		assertEquals("书架上已有这本书", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coldLaunchFromDownloadNoticeOpensReader() throws Exception {
		Intent notice = new Intent().putExtra("notification_contentType", 1).putExtra("CONTENT_ID_TAG", "d3");
		// Here the download-notice extras sit on the launch intent itself, so the reader opens on
		// a cold start instead of through newIntent.
		main = MainScreenHost.launch(new Intent().putExtra("SMS", true).putExtra("IS_FROM_DOWNLOAD", true)
				.putExtra("SMS_wakeupintent", notice), 100);
		Intent book = nextStarted();
		assertEquals(BookReader.class.getName(), book.getComponent().getClassName());
		assertEquals("d3", book.getStringExtra("CONTENT_ID_TAG"));
	}

	@Test
	public void welcomePicturesAreSavedAndShownNextStart() throws Exception {
		// The server hands out one welcome picture with the polling values "1" and "3".
		MainRoutes.setPolling(server, "1", "3");
		MainRoutes.addPicture(server, "", "w1.png", new byte[] { (byte) 0x89, 'P', 'N', 'G' }, "1",
				"http://detail", "分享", "http://online");
		// 1.5 seconds lets the picture request finish and the file and row be written.
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 1500);

		SQLiteDatabase db = new PaperWelcomeDbHelper(main.get()).getReadableDatabase();
		Cursor row = db.query("paperwelcome", new String[] { "image_url", "share_text", "polling_time" }, null, null,
				null, null, null);
		assertTrue(row.moveToFirst());
		// The row stores a local file path for the downloaded picture, not the remote name.
		assertTrue(new File(row.getString(0)).exists());
		assertEquals("分享", row.getString(1));
		assertEquals("3", row.getString(2));
		// Exactly one row is expected for the one picture served.
		assertFalse(row.moveToNext());
		row.close();

		// A new welcome page built afterwards shows the saved picture as its first content child.
		WelcomePageActivity next = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
		assertNotNull(((ImageView) ((android.view.ViewGroup) next.findViewById(android.R.id.content)).getChildAt(0)));
	}

	/** The brightness bar of the settings that the personal tab opens. */
	private SeekBar brightnessBar() {
		// Opens the personal tab, then its settings button, because that is the only way to the
		// settings page.
		main.get().bottomNavigation.getChildAt(3).performClick();
		main.get().findViewById(R.id.cm_title_setting).performClick();
		// Robolectric only records the started intent, so SettingActivity is built from it by
		// hand.
		return (SeekBar) Robolectric.buildActivity(SettingActivity.class, nextStarted()).setup().get()
				.findViewById(R.id.setting_brightness_seek);
	}

	@Test
	public void chosenBrightnessIsKeptAcrossARestart() throws Exception {
		// Gives a known system brightness, so the seek bar starts from a set value before it is
		// moved.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 120);
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 100);
		SeekBar bar = brightnessBar();
		// One DPAD_LEFT moves the bar down a step, giving a value that differs from the start.
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		int chosen = bar.getProgress();
		// The first activity is destroyed before relaunching, so the second launch is not closed
		// as a duplicate.
		main.pause().stop().destroy();
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 100);
		// The bar after the restart must show the value chosen before it, not the system
		// brightness.
		assertEquals(chosen, brightnessBar().getProgress());
	}

	@Test
	public void exitPausesDownloadsRestoresBrightnessAndClosesAll() throws Exception {
		// A mobile connection is set before launch, and exitApp is then checked to start the
		// pause-all download service.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 100);
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 100);
		// Clears the services started during launch, so the next started service is the one from
		// exitApp.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		main.get().exitApp();
		Intent pause = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadAction.DOWNLOAD_ALL_PAUSE, pause.getSerializableExtra(DownloadContentService.EXTRA_ACTION));
		// The window brightness is set back to the system value as a fraction: 100 / 255 ≈ 0.392.
		assertEquals(100 / 255f, main.get().getWindow().getAttributes().screenBrightness, 0.001f);
		assertTrue(main.get().isFinishing());
	}
}
