package com.neusoft.qixuetong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bysf.client.R;
import com.bysf.client.server.ContentServer;
import com.bysf.client.server.LoginRoutes;
import com.obletec.bplusc.bookshelf.LocalLoginUtil;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric tests of the main screen's NewsView tabs (bookstore channels and news catalogues)
 * and of login and logout from its menu. Each test runs against a ContentServer started before it.
 * Each launch answers the welcome screen the activity starts for a result, then idles the main
 * looper so tab pages load. Sign-in tests poll with short sleeps because the login answer comes
 * from another thread. tearDown destroys the activity and resets login, network, database and
 * server state, since these singletons outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsViewTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ContentServer server;
	/**
	 * Kept so tearDown can destroy the activity the test built last; it is null when a test built
	 * none.
	 */
	private ActivityController<LocalMainActivity> main;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		// Singletons are reset so one test's login or stored data cannot leak into the next.
		LoginModel.getInstance(app).reset();
		NetworkStateManager.getInstance().release();
		DatabaseManager.resetAll();
		server.stop();
	}

	private LocalMainActivity launch() {
		main = Robolectric.buildActivity(LocalMainActivity.class).setup();
		// On creation the activity starts a welcome screen for a result. Feeding back RESULT_OK
		// lets the main screen carry on, and idling runs its posted work.
		Intent welcome = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		shadowOf(main.get()).receiveResult(welcome, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		return main.get();
	}

	private static String pageUrl(NewsView view, int tab) {
		ShadowLooper.idleMainLooper();
		// Each tab's page is the web view of the fragment at that adapter index; its last loaded
		// URL shows which page that tab loaded.
		return shadowOf(((NewsListFragment) view.adapter.fragments.get(tab)).webView).getLastLoadedUrl();
	}

	private static TextView tab(NewsView view, int index) {
		// Child 0 of a NewsView is the tab strip, whose children are TextViews; child 1 is the
		// ViewPager.
		return (TextView) ((ViewGroup) view.getChildAt(0)).getChildAt(index);
	}

	@Test
	public void bookstoreShowsOneWebPagePerChannelWithItsIcon() throws Exception {
		NewsView store = launch().bookstoreView;
		// Three channels; compound drawable index 1 is the top one, which holds the tab's icon.
		assertEquals(3, ((ViewGroup) store.getChildAt(0)).getChildCount());
		assertEquals("排行", tab(store, 2).getText().toString());
		assertNotNull(tab(store, 2).getCompoundDrawables()[1]);
		assertEquals("http://wap.reader.example/hybc/p/yuedu_android.jsp?vt=3", pageUrl(store, 0));

		// Clicking a tab moves the pager to that index, and that fragment loads its own channel
		// page.
		tab(store, 2).performClick();
		assertEquals(2, ((ViewPager) store.getChildAt(1)).getCurrentItem());
		assertEquals("http://wap.reader.example/hybc/p/ph_android.jsp?vt=3", pageUrl(store, 2));
	}

	@Test
	public void newsShowsTheStoredCataloguesOfType2OrTheDefault() throws Exception {
		AppConfig.init(app);
		// Three catalogues are stored, one of them type 1. Only the two type-2 catalogues become
		// news tabs, in stored order, and each page URL is NEWS_URL plus the catalogue id.
		AppConfig.setPaperCatalogList("[{\"catalogId\":\"n1\",\"catalogName\":\"要闻\",\"catalogType\":\"2\"},"
				+ "{\"catalogId\":\"b1\",\"catalogName\":\"图书\",\"catalogType\":\"1\"},"
				+ "{\"catalogId\":\"n2\",\"catalogName\":\"体育\",\"catalogType\":\"2\"}]");
		AppConfig.commit();
		LocalMainActivity activity = launch();
		activity.switchTab(2);
		NewsView news = activity.newsView;
		assertEquals(2, ((ViewGroup) news.getChildAt(0)).getChildCount());
		assertEquals("体育", tab(news, 1).getText().toString());
		assertEquals(NewsListFragment.NEWS_URL + "n1", pageUrl(news, 0));

		// After the stored list is emptied and the app relaunched, a single catalogue with id
		// "default" is shown.
		main.pause().stop().destroy();
		AppConfig.setPaperCatalogList("");
		AppConfig.commit();
		activity = launch();
		activity.switchTab(2);
		assertEquals(1, activity.newsView.catalogs.size());
		assertEquals(NewsListFragment.NEWS_URL + "default", pageUrl(activity.newsView, 0));
	}

	/** Lets the start's sign-in answer, for at most 5 s. */
	private static void waitForLogin() throws InterruptedException {
		// Each round sleeps 10 ms for the server thread, then idles the looper so posted login
		// callbacks run; it stops early once the login is valid.
		for (int i = 0; i < 500 && !LoginModel.isValidLogin(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("signed in", LoginModel.isValidLogin());
	}

	/** Lets the start's automatic login get the server's answer. */
	private static void waitForStartLogin() throws InterruptedException {
		// Stops once the automatic login is no longer in progress, whether it succeeded or failed;
		// unlike waitForLogin, it asserts nothing.
		for (int i = 0; i < 500 && LoginModel.getInstance().autoLoggingIn; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void signInStoresTheServersCataloguesOnlyWhenTheClientsAreOlder() throws Exception {
		AppConfig.init(app); // 首次启动：渠道号取自资源
		AppContext.setup(app);
		LoginRoutes.setClient(server, AppContext.getVersion(), app.getString(R.string.channel_id));
		LoginRoutes.addAccount(server, "13900000000", "PASSWORD_PLACEHOLDER"); // 启动时登录的账号
		// The catalogues follow a timestamp as id, name and type triples: three here, two of them
		// type 2.
		LoginRoutes.setCatalogs(server, "20240601120000", "n1", "要闻", "2", "b1", "图书", "1", "n2", "体育", "2");
		main = Robolectric.buildActivity(LocalMainActivity.class).setup();
		waitForLogin(); // 欢迎页显示时，启动时的登录已完成
		Intent welcome = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		shadowOf(main.get()).receiveResult(welcome, Activity.RESULT_OK, null);
		// Bottom navigation child 2 is the news tab, the same one switchTab(2) opens in the other
		// tests.
		main.get().bottomNavigation.getChildAt(2).performClick();
		NewsView news = main.get().newsView;
		assertEquals(2, ((ViewGroup) news.getChildAt(0)).getChildCount());
		assertEquals("体育", tab(news, 1).getText().toString());
		assertEquals(NewsListFragment.NEWS_URL + "n1", pageUrl(news, 0));

		// 时间戳已是最新的客户端再登录：同一时间戳下改过的栏目不下发
		LoginRoutes.setCatalogs(server, "20240601120000", "n3", "财经", "2");
		// Menu opens the NewsView popup, and the popup's items are found by tag. The login item
		// starts LoginActivity, which the test builds from the started intent and fills in.
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		main.get().dispatchKeyEvent(menu);
		news.popup.findViewWithTag("8").performClick(); // 注销
		main.get().dispatchKeyEvent(menu);
		news.popup.findViewWithTag("7").performClick(); // 登录
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		((TextView) screen.findViewById(R.id.login_account)).setText("13900000000");
		((TextView) screen.findViewById(R.id.login_password)).setText("PASSWORD_PLACEHOLDER");
		screen.findViewById(R.id.login_button).performClick();
		waitForLogin();
		// The client's stored catalogue key must not gain the new catalogue, because the server's
		// timestamp equals the client's.
		assertFalse(AppConfig.getCatalogKey().contains("财经"));
	}

	@Test
	public void menuOffersLoginOrLogoutByTheLoginState() throws Exception {
		AppConfig.init(app); // 首次启动：渠道号取自资源
		AppContext.setup(app);
		LoginRoutes.setClient(server, AppContext.getVersion(), app.getString(R.string.channel_id));
		LoginRoutes.addAccount(server, "13800000001", "secret");
		LocalMainActivity activity = launch();
		waitForStartLogin(); // 启动时的默认账号服务器没有
		activity.switchTab(2);
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		activity.dispatchKeyEvent(menu);
		// Clicking the item closes the popup first, then starts LoginActivity with a NewsLoginTask
		// as its pending task.
		activity.newsView.popup.findViewWithTag("7").performClick(); // 登录
		assertFalse(activity.newsView.popup.showing);
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(LoginActivity.task instanceof NewsLoginTask);
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((TextView) screen.findViewById(R.id.login_account)).setText("13800000001");
		((TextView) screen.findViewById(R.id.login_password)).setText("secret");
		screen.findViewById(R.id.login_button).performClick();
		waitForLogin();

		activity.dispatchKeyEvent(menu);
		// Once logged in, tag 8 reads 注销. Clicking it clears AppConfig's login flag, and the next
		// menu offers tag 7 again.
		assertEquals("注销", ((TextView) activity.newsView.popup.findViewWithTag("8")).getText().toString());
		activity.newsView.popup.findViewWithTag("8").performClick();
		assertFalse(AppConfig.isLoggedIn());
		activity.dispatchKeyEvent(menu);
		assertNotNull(activity.newsView.popup.findViewWithTag("7"));

		// 再次启动：注销的用户不再自动登录
		LoginModel.getInstance(app).reset();
		LocalLoginUtil.getInstance().initialize();
		ShadowLooper.idleMainLooper();
		waitForStartLogin();
		assertFalse(LoginModel.isLoggedIn());
	}

	@Test
	public void bookstoreHelpersSelectTheChannelAndResumeOnlyItsPage() throws Exception {
		LocalMainActivity activity = launch();
		NewsView store = activity.bookstoreView;
		// Loads tab 0's page first so its fragment exists before the switch.
		pageUrl(store, 0);
		// Name "2" selects index 1, and only that fragment is marked resumed.
		activity.selectTabByName("2");
		ShadowLooper.idleMainLooper();
		assertEquals(1, store.currentTab);
		assertTrue(((NewsListFragment) store.adapter.fragments.get(1)).tabResumed);
		assertFalse(((NewsListFragment) store.adapter.fragments.get(0)).tabResumed);
	}
}
