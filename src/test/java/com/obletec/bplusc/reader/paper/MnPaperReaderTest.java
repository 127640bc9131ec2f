/*
 * Opens MnPaperReader through ShelfBlock.openBook with newspaper p1. The paper's text and its
 * video v1, with three rate addresses, come from a ContentServer started before each test,
 * together with a login token for user U1. Network state is set through the shadow
 * ConnectivityManager followed by NetworkStateManager.refresh(). Plugins are set up by creating
 * their directories under files/plugins, writing plugin_info preferences and calling
 * ClientInfo.refresh(). Server answers arrive off the main thread, so the helpers sleep in real
 * time while draining the main looper.
 */
package com.obletec.bplusc.reader.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.bysf.client.R;
import com.bysf.client.server.ContentServer;
import com.bysf.client.server.PaperRoutes;
import com.iflytek.cloud.SpeechSynthesizer;
import com.obletec.bplusc.bookshelf.ShelfBlock;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.httpservice.common.ClientInfo;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.layout.NetworkCheckDialog;
import com.obletec.bplusc.login.LoginCallbackTask;
import com.obletec.bplusc.plugin.PluginDialog;
import com.obletec.bplusc.plugin.PluginInfo;
import com.obletec.bplusc.util.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The newspaper reader's jobs (reading aloud, video, plugin prompts) through MnPaperReader, with the paper and its
 * video on the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MnPaperReaderTest {

	private ContentServer server;
	private ActivityController<MnPaperReader> controller;
	private MnPaperReader reader;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppContext.setup(app);
		AppConfig.init(app);
		// Wi-Fi is the starting network for every test; tests that need no network or a mobile
		// network call setNetwork again.
		setNetwork(ConnectivityManager.TYPE_WIFI, 0);
		server = ContentServer.start();
		PaperRoutes.addPaper(server, "p1", "晨报", "第一条新闻。第二条新闻。", "v1");
		// Rate types 1, 2 and 3 pair with the low, mid and high files, which the tests later
		// expect under the server's /files/ path.
		PaperRoutes.addVideo(server, "v1", "1", "rtsp://media.example/v1-low.mp4", "2",
				"rtsp://media.example/v1-mid.mp4", "3", "rtsp://media.example/v1-high.mp4");
		AppConfig.setUserId("U1");
		// The expired-login test removes this token to reach the relogin dialog, and puts it back
		// before the play request is resent.
		server.data.put("login.longtoken.U1", "t");
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		server.stop();
		// Plugin preferences are cleared and ClientInfo reloaded, so plugin entries written by one
		// test are not seen by the next.
		app.getSharedPreferences("plugin_info", Context.MODE_PRIVATE).edit().clear().commit();
		ClientInfo.refresh();
	}

	private void setNetwork(int type, int subtype) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network at all, which the offline tests use.
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
		// Called after every change so that the reader's network checks see the new state.
		NetworkStateManager.refresh();
	}

	private void open() throws InterruptedException {
		// 书架上的报纸（类型"2"）
		ImageInfo paper = new ImageInfo();
		paper.contentId = "p1";
		paper.contentName = "晨报";
		paper.contentType = "2";
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		ShelfBlock.openBook(shelf, paper, 121);
		controller = Robolectric.buildActivity(MnPaperReader.class, shadowOf(shelf).getNextStartedActivity()).setup();
		reader = controller.get();
		// Waits until the paper-text request is no longer running; with no network the request is
		// only held pending, which the last test checks right after this returns.
		await(() -> !reader.requestRunning);
	}

	/** Lets the main looper run (its clock 10 ms a step) for the given milliseconds. */
	private static void run(long millis) throws InterruptedException {
		// Each step sleeps 10 ms of real time and advances the looper clock by 10 ms, so run(1000)
		// takes 100 steps and moves both clocks about one second, letting background work and
		// delayed retries interleave.
		for (long slept = 0; slept < millis; slept += 10) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
	}

	/** Lets the main looper take the server's answer, up to 60 s. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Checks the condition every 10 ms of real time, running whatever the main looper has due,
		// and returns after 60 s even if the condition never turns true, leaving the assertion
		// that follows to fail.
		for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The address the player was started with once the play-URL answer came. */
	private String playedUrl() throws InterruptedException {
		await(() -> shadowOf(reader).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent it returns, so successive calls within one
		// test report successive player starts.
		return shadowOf(reader).getNextStartedActivity().getStringExtra("URL");
	}

	private static void installPlugin(String dir) {
		// Only the directory is created; nested paths such as 04/female or 04/male also mark which
		// voice is present.
		new File(AppContext.getContext().getFilesDir(), "plugins/" + dir).mkdirs();
	}

	/** The page's video is played after the video plugin arrives; returns the started player's address. */
	private String playAfterPluginDownload(String params) throws InterruptedException {
		// The video plugin is not installed yet, so this play request is held and a plugin offer
		// is shown instead; after the unzip broadcast the latest dialog is the ready prompt, and
		// accepting it sends the held request.
		new PaperJSInterface(reader).playVideo(params);
		ShadowLooper.idleMainLooper();
		installPlugin("0202");
		app.getSharedPreferences("plugin_info", Context.MODE_PRIVATE).edit().putString("0202.url", "u")
				.putString("0202.name", "视频插件").commit();
		ClientInfo.refresh();
		app.sendBroadcast(new Intent("PLUGIN_UNZIP_COMPLETEDcom.bysf.client").putExtra("PLUGIN_ID_TAG", "0202")
				.putExtra("PLUGIN_IS_SUCCESS", "true"));
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick();
		return playedUrl();
	}

	@Test
	public void readsAloudRetriesThenFallsBackToLocalVoice() throws Exception {
		open();
		// The page loads the server's /paper path for p1.
		assertTrue(shadowOf(reader.readerView).getLastLoadedUrl().endsWith("/paper?contentId=p1"));
		installPlugin("04/female");
		// Only the local female voice is installed and the network is gone, so the online voice
		// must fail and fall back to it.
		setNetwork(-1, 0);
		reader.findViewById(R.id.paper_menu_button).performClick();
		reader.menuController.popupWindow.getContentView().findViewById(R.id.paper_menu_tts).performClick();
		assertTrue(reader.ttsMoreView.isShown());
		// the online voice fails without a network: five retries, then the local voice reads on
		run(1000);
		assertEquals("在线朗读失败", ShadowToast.getTextOfLatestToast());
		assertFalse(reader.onlineTts);
		assertEquals("local", reader.speechSynthesizer.getParameter(SpeechSynthesizer.ENGINE_TYPE));
		assertTrue(reader.speechSynthesizer.isSpeaking());
		// the panel pauses and resumes, and its timer stops the reading
		Button play = (Button) reader.findViewById(R.id.paper_tts_play);
		// Pausing sets the engine's play state and relabels the button with the play text; a
		// second click resumes reading.
		play.performClick();
		assertEquals("3", reader.speechSynthesizer.getParameter(SpeechSynthesizer.TTS_PLAY_STATE));
		assertEquals("播放", play.getText().toString());
		play.performClick();
		assertTrue(reader.speechSynthesizer.isSpeaking());
		// The ten-minute timer stops reading and hides the panel once 10 minutes of looper time
		// pass.
		reader.findViewById(R.id.paper_tts_timer10).performClick();
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		assertFalse(reader.ttsPlaying);
		assertFalse(reader.ttsMoreView.isShown());
	}

	@Test
	public void failedOnlineVoiceWithoutLocalVoiceOffersThePlugin() throws Exception {
		open();
		setNetwork(-1, 0);
		// With no 04 directory there is no local voice to fall back to, so reading stops and a
		// dialog offers the voice plugin; accepting it opens PluginInfo for plugin 04.
		reader.startTts();
		run(1000);
		assertFalse(reader.ttsPlaying);
		ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick();
		Intent info = shadowOf(reader).getNextStartedActivity();
		assertEquals(PluginInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("04", info.getStringExtra("PLUGIN_ID_TAG"));
	}

	@Test
	public void videoPlaysAtTheRateOfTheNetworkAfterThePluginArrives() throws Exception {
		open();
		// On Wi-Fi with no rateType the high-rate file is chosen, and once it plays no play
		// request is left pending.
		assertEquals(server.getBaseUrl() + "/files/v1-high.mp4", playAfterPluginDownload("videoId=v1"));
		assertEquals(null, reader.pendingPlayRequest);
	}

	@Test
	public void rateIsTheUsersElseTwoGIsLowOtherMobileMid() throws Exception {
		open();
		installPlugin("0202");
		// An explicit rateType=1 overrides the Wi-Fi choice and gives the low file.
		new PaperJSInterface(reader).playVideo("videoId=v1&rateType=1");
		assertEquals(server.getBaseUrl() + "/files/v1-low.mp4", playedUrl());
		// Without a rateType, EDGE gives the low file and UMTS gives the mid one.
		setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
		reader.playVideo("videoId=v1");
		assertEquals(server.getBaseUrl() + "/files/v1-low.mp4", playedUrl());
		setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
		reader.playVideo("videoId=v1");
		assertEquals(server.getBaseUrl() + "/files/v1-mid.mp4", playedUrl());
	}

	@Test
	public void expiredLoginOffersReloginThenResendsAndNetworkErrorToasts() throws Exception {
		open();
		installPlugin("0202");
		// Without the token the play request fails as an expired login, and the reader shows a
		// NetworkCheckDialog.
		server.data.remove("login.longtoken.U1");
		reader.playVideo("videoId=v1");
		await(() -> ShadowDialog.getLatestDialog() instanceof NetworkCheckDialog);
		NetworkCheckDialog dialog = (NetworkCheckDialog) ShadowDialog.getLatestDialog();
		assertTrue(NetworkCheckDialog.isDialogShowing(reader));
		dialog.findViewById(R.id.reader_dialog_positive).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		server.data.put("login.longtoken.U1", "t");
		// LoginActivity.task holds the callback the reader left for after login; it is taken out
		// and cleared so it does not stay set for later tests, and executing it resends the play
		// request with the token restored.
		LoginCallbackTask login = LoginActivity.task;
		LoginActivity.task = null;
		login.execute();
		assertEquals(server.getBaseUrl() + "/files/v1-high.mp4", playedUrl());

		// A message with what 106 and arg1 2004, passed straight to the handler, yields the
		// network-error toast.
		Message failed = Message.obtain(null, 106, 2004, 0);
		new PaperMessageHandler(reader).handleMessage(failed);
		assertEquals(reader.getString(R.string.network_error_hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingVideoPluginIsOfferedAndVoicePluginOpensWhenReady() throws Exception {
		open();
		// With no 0202 directory, the play request brings up a plugin offer whose positive button
		// starts an activity for plugin 0202.
		new PaperJSInterface(reader).playVideo("videoId=v1");
		ShadowLooper.idleMainLooper();
		PluginDialog offer = (PluginDialog) ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.reader_dialog_positive).performClick();
		assertEquals("0202", shadowOf(reader).getNextStartedActivity().getStringExtra("PLUGIN_ID_TAG"));

		installPlugin("04/male");
		app.getSharedPreferences("plugin_info", Context.MODE_PRIVATE).edit().putString("04.url", "u")
				.putString("04.name", "语音插件").commit();
		ClientInfo.refresh();
		// Once the male voice is installed, the unzip broadcast for 04 brings a ready prompt, and
		// accepting it switches reading to the local voice.
		app.sendBroadcast(new Intent("PLUGIN_UNZIP_COMPLETEDcom.bysf.client").putExtra("PLUGIN_ID_TAG", "04")
				.putExtra("PLUGIN_IS_SUCCESS", "true"));
		ShadowLooper.idleMainLooper();
		PluginDialog ready = (PluginDialog) ShadowDialog.getLatestDialog();
		assertNotNull(ready);
		ready.findViewById(R.id.reader_dialog_positive).performClick();
		assertFalse(reader.onlineTts);
	}

	@Test
	public void paperTextRequestWaitsForTheNetwork() throws Exception {
		setNetwork(-1, 0);
		open();
		// Offline, the text request is left pending, with a retry flagged for when a connection
		// arrives.
		assertTrue(reader.requestPending && reader.retryOnConnect);
		setNetwork(ConnectivityManager.TYPE_WIFI, 0);
		// The connectivity broadcast after switching to Wi-Fi starts the held request; its answer
		// fills paperText and clears the pending flag.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		await(() -> !reader.requestRunning);
		assertEquals("第一条新闻。第二条新闻。", reader.paperText);
		assertFalse(reader.requestPending);
	}
}
