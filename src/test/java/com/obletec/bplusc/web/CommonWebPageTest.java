/*
 * Drives CommonWebPage, the shared web screen, by calling its WebViewClient callbacks and
 * FilterJSInterface methods directly, and reads the results from Robolectric's ShadowWebView,
 * since no real pages load. Each test opens the page through open, which falls back to an address
 * on the local ContentServer. tearDown destroys the page before stopping the server. Failures show
 * a built-in error page loaded as data with an asset base URL; the tests also cover the links,
 * titles, the menu, back handling, the session-timeout login, downloads and push-click reports.
 */
package com.obletec.bplusc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

import com.bysf.client.R;
import com.bysf.client.server.ContentServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.gexin.GexinItemData;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.websearch.WebSearchResultPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CommonWebPageTest {

	/**
	 * Base URL of the error page; the error HTML is passed in as data with this base.
	 */
	private static final String ERROR_PAGE = "file:///android_asset/error.html";

	private ContentServer server;
	private String url;
	private ActivityController<CommonWebPage> controller;

	@Before
	public void setUp() throws Exception {
		AppContext.setup(RuntimeEnvironment.getApplication());
		AppConfig.init(RuntimeEnvironment.getApplication());
		NetworkStateManager.refresh();
		server = ContentServer.start();
		// An address on the local server; the page treats links on this server as its own.
		url = server.getBaseUrl() + "/hybc/p/gr_android.jsp?vt=3";
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	private CommonWebPage open(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), CommonWebPage.class);
		// Only sets the default address when the test has not given one, so a test can pass an
		// address the page should refuse.
		if (!intent.hasExtra("URL")) {
			intent.putExtra("URL", url);
		}
		controller = Robolectric.buildActivity(CommonWebPage.class, intent).setup();
		return controller.get();
	}

	private static ShadowWebView web(CommonWebPage page) {
		return shadowOf(page.mWebView);
	}

	private static ViewGroup content(Activity page) {
		return (ViewGroup) page.findViewById(R.id.simple_page_content_frameLayout);
	}

	private List<?> clicks() {
		return (List<?>) server.data.get("push_clicks");
	}

	private static void finishLoading(CommonWebPage page, String pageUrl) {
		// Simulates a full load by calling the started and finished callbacks in the order a
		// WebView would.
		page.mWebViewClient.onPageStarted(page.mWebView, pageUrl, null);
		page.mWebViewClient.onPageFinished(page.mWebView, pageUrl);
	}

	private static void assertErrorPage(CommonWebPage page) {
		// The error page is checked by its base URL, by its failure text and by the page's own
		// error flag.
		assertEquals(ERROR_PAGE, web(page).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(web(page).getLastLoadDataWithBaseURL().data.contains("页面加载失败"));
		assertTrue(page.mIsErrorPage);
	}

	@Test
	public void opensPageWithTitleBarProgressAndLoadingHint() {
		CommonWebPage page = open(new Intent());
		assertEquals(url, web(page).getLastLoadedUrl());
		// While the first page loads, the WebView stays hidden and a loading hint sits beside it
		// as a second child of the content frame.
		assertEquals(View.INVISIBLE, page.mWebView.getVisibility());
		assertEquals(2, content(page).getChildCount());

		String detail = server.getBaseUrl() + "/rbc/p/tobookdetails.jsp?id=1";
		page.mWebViewClient.onPageStarted(page.mWebView, detail, null);
		assertEquals(View.VISIBLE, page.mProgressBar.getProgressBar().getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.cm_title_search).getVisibility());
		page.mWebViewClient.onPageFinished(page.mWebView, detail);

		// Once the book-detail page finishes, the title comes from that page, the WebView is
		// shown, the hint is removed (one child left), and getUrl reports the new address.
		assertEquals("图书详情", ((TextView) page.findViewById(R.id.cm_title_text)).getText().toString());
		assertEquals(View.VISIBLE, page.mWebView.getVisibility());
		assertEquals(1, content(page).getChildCount());
		assertEquals(detail, page.getUrl());
	}

	@Test
	public void linksOpenSmsComposerOrErrorPageOrLoadInPlace() {
		CommonWebPage page = open(new Intent());
		// sms: links are handed to the SMS composer as SENDTO with an smsto: address.
		page.mWebViewClient.shouldOverrideUrlLoading(page.mWebView, "sms:10658000");
		Intent sms = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10658000", sms.getDataString());

		// A link to a host other than the content server shows the error page instead of loading.
		page.mWebViewClient.shouldOverrideUrlLoading(page.mWebView, "http://m.site.example/a.jsp");
		assertErrorPage(page);

		String link = server.getBaseUrl() + "/hybc/p/sk_android.jsp";
		page.mWebViewClient.shouldOverrideUrlLoading(page.mWebView, link);
		// A link on the content server loads in place and allows cached copies.
		assertEquals(link, web(page).getLastLoadedUrl());
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, page.mWebView.getSettings().getCacheMode());
	}

	@Test
	public void loadErrorAndSslErrorShowErrorPage() {
		CommonWebPage page = open(new Intent());
		// −2 is the WebViewClient host-lookup error code, and after it only one child is left in
		// the content frame.
		page.mWebViewClient.onReceivedError(page.mWebView, -2, "host lookup", url);
		assertErrorPage(page);
		assertEquals(1, content(page).getChildCount());

		final boolean[] canceled = new boolean[1];
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void cancel() {
				canceled[0] = true;
			}
		};
		// The flag is cleared first so the assertion shows the SSL path sets it again itself.
		page.mIsErrorPage = false;
		page.mWebViewClient.onReceivedSslError(page.mWebView, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
		assertTrue(canceled[0]);
		assertErrorPage(page);
	}

	@Test
	public void timeoutShowsErrorPageAndPullDownReloadsTheOriginalPage() {
		CommonWebPage page = open(new Intent());
		// The timeout task is run by hand; idling the looper lets what it posted run, and the
		// error page is then loaded by URL.
		new CommonWebPage.TimeoutTask(page).run();
		ShadowLooper.idleMainLooper();
		assertEquals(ERROR_PAGE, web(page).getLastLoadedUrl());

		// 错误页不是http地址，刷新仍加载原页面且不用缓存
		View pull = content(page).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 down to 600 and a release trigger pull-to-refresh, which reloads the
		// original address without the cache.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 600, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 600, 0));
		assertEquals(url, web(page).getLastLoadedUrl());
		assertEquals(WebSettings.LOAD_NO_CACHE, page.mWebView.getSettings().getCacheMode());
	}

	@Test
	public void refreshBroadcastAfterSessionTimeoutLoadsSuccessPageAndResultCode2Reloads() {
		CommonWebPage page = open(new Intent());
		String success = server.getBaseUrl() + "/hybc/p/grdg2_android.jsp";
		((FilterJSInterface) web(page).getJavascriptInterface("FilterJSInterface")).sessionTimeout(success);
		ShadowLooper.idleMainLooper();
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity.task.execute(); // 登录界面登录成功后执行
		ShadowLooper.idleMainLooper();
		assertEquals(success, web(page).getLastLoadedUrl());
		assertFalse(page.mWebView.sessionOut);

		// A script address is loaded first, so the reload asserted next must be a new load and not
		// the one already recorded.
		page.mWebView.loadUrl("javascript:void(0)");
		// Request code 1 with result code 2 reloads the success page.
		page.onActivityResult(1, 2, null);
		assertEquals(success, web(page).getLastLoadedUrl());
	}

	@Test
	public void menuRefreshesAndSwitchesNightMode() {
		AppConfig.setNightMode(false);
		CommonWebPage page = open(new Intent());
		page.mWebView.loadUrl("javascript:void(0)");
		// The menu key opens the centre panel, where the item tagged "0" reloads the page and "46"
		// turns night mode on.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		page.mCenterMenuPanel.findViewWithTag("0").performClick();
		assertEquals(url, web(page).getLastLoadedUrl());

		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		page.mCenterMenuPanel.findViewWithTag("46").performClick();
		assertTrue(AppConfig.isNightMode());
	}

	@Test
	public void backRunsPageBackScriptOnceLoadedElseFinishes() {
		CommonWebPage page = open(new Intent());
		finishLoading(page, url);
		// Once a page has loaded, back runs the page's pressGoBack script and the activity keeps
		// running.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(web(page).getLastLoadedUrl().startsWith("javascript:"));
		assertTrue(web(page).getLastLoadedUrl().contains("pressGoBack"));
		assertFalse(page.isFinishing());

		// 页面已无历史可返回时，脚本通过JS接口关闭页面
		((FilterJSInterface) web(page).getJavascriptInterface("FilterJSInterface")).finishPage();
		ShadowLooper.idleMainLooper();
		assertTrue(page.isFinishing());
	}

	@Test
	public void pageWithAnAddressTheFilterRefusesFinishes() {
		// An ftp address is refused, so the page finishes during setup.
		assertTrue(open(new Intent().putExtra("URL", "ftp://127.0.0.1/book.txt")).isFinishing());
	}

	@Test
	public void backBeforeAnyPageLoadedFinishes() {
		CommonWebPage page = open(new Intent());
		// When the first load has failed, back finishes the page without running any script.
		page.mWebViewClient.onReceivedError(page.mWebView, -2, "host lookup", url);
		page.onBackClickListener();
		assertTrue(page.isFinishing());
	}

	@Test
	public void searchOpensWebSearchWithTheSectionsSearchPage() {
		CommonWebPage page = open(new Intent());
		// The section page's address decides the search type passed on: 3 here. The result page
		// then loads the search address with an empty keyword and that type.
		page.mWebViewClient.onPageStarted(page.mWebView, server.getBaseUrl() + "/hybc/p/qysp_android.jsp", null);
		page.findViewById(R.id.cm_title_search).performClick();
		Intent search = shadowOf(page).getNextStartedActivity();
		assertEquals(WebSearchResultPage.class.getName(), search.getComponent().getClassName());
		assertEquals(3, search.getIntExtra("searchType", 0));

		WebSearchResultPage result = Robolectric.buildActivity(WebSearchResultPage.class, search).setup().get();
		ShadowWebView results = shadowOf((WebView) content(result).getChildAt(0));
		assertEquals("http://wap.reader.example/hybc/p/search_sp.jsp?vt=3&kw=&searchType=3", results.getLastLoadedUrl());

		// 结果中的链接在通用页面中打开
		String detail = server.getBaseUrl() + "/hybc/p/tobookdetails.jsp?id=7";
		// Links in the search results open a new CommonWebPage with the link as its URL extra.
		results.getWebViewClient().shouldOverrideUrlLoading(null, detail);
		Intent opened = shadowOf(result).getNextStartedActivity();
		assertEquals(CommonWebPage.class.getName(), opened.getComponent().getClassName());
		assertEquals(detail, opened.getStringExtra("URL"));
	}

	@Test
	public void fileDownloadStartedByThePageReportsItsProgressToThePage() throws Exception {
		CommonWebPage page = open(new Intent());
		// The server hosts a 4096-byte file, and the download is started through the same
		// JavaScript interface a page would use.
		String file = server.putFile("reader.pdf", new byte[4096]);
		new FilterJSInterface(page.mWebView).downloadFile("f9", "阅读器说明", file, "pdf");
		String done = "javascript:notifyFileDownloadProgress(\"3\",";
		// Polls for up to 20 seconds, idling the main looper each time, until the page is sent
		// notifyFileDownloadProgress with status "3". String.valueOf lets a null last address be
		// compared safely.
		for (long end = System.currentTimeMillis() + 20000; !String.valueOf(web(page).getLastLoadedUrl()).startsWith(done)
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(web(page).getLastLoadedUrl().startsWith(done));
	}

	@Test
	public void pushClickIsReportedOnceForAPageOpenedFromANotice() throws Exception {
		GexinItemData item = new GexinItemData();
		item.taskId = "T1";
		item.messageId = "M1";
		// The page is opened as if from a notice, carrying the push task and message ids.
		CommonWebPage page = open(new Intent().putExtra("isFromNotice", true).putExtra("GexinItemData", item));
		// The page finishes loading twice, but only one click is expected.
		finishLoading(page, url);
		finishLoading(page, url);
		// Waits up to five seconds for the first report to reach the server.
		for (long end = System.currentTimeMillis() + 5000; clicks().isEmpty()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		// The extra 200 ms gives a second report time to arrive, so the single entry shows the
		// click was reported only once.
		Thread.sleep(200);
		assertEquals("[T1/M1]", clicks().toString());
	}
}
