/*
 * Runs two end-to-end flows where a plugin is fetched through the PluginInfo page and then used: a
 * video link in a newspaper, and a PDF opened from outside the app. Each test registers a plugin
 * zip on the ContentServer started in setUp and reaches the plugin prompt through the app's own
 * screens. It then passes the started intent to download, which checks the page text, clicks
 * download, and waits for the unzip broadcast and the unpacked file. setUp and tearDown reset the
 * database, the "plugin_info" preferences and ClientInfo around each test, so state from one test
 * stays out of the next.
 */
package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.bysf.client.R;
import com.bysf.client.server.ContentServer;
import com.bysf.client.server.PaperRoutes;
import com.bysf.client.server.PluginRoutes;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.MainScreenHost;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.common.ClientInfo;
import com.obletec.bplusc.reader.LocalBookDistribution;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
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

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** A plugin's prompt leads to its page, whose information and zip come from the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PluginInfoTest {

	/**
	 * Robolectric's application for the current test; the connectivity shadow, the broadcast list
	 * and the files directory all come from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ContentServer server;
	private ActivityController<LocalMainActivity> main;

	@Before
	public void setUp() throws Exception {
		// Clears database rows first, so a paper inserted by an earlier test cannot appear on this
		// test's bookshelf.
		DatabaseManager.resetAll();
		AppContext.setup(app);
		// For the whole test, the shadow ConnectivityManager reports an active, connected Wi-Fi
		// network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		// Started before any routes exist; each test adds its plugin and paper content to this
		// instance through PluginRoutes and PaperRoutes.
		server = ContentServer.start();
	}

	@After
	public void tearDown() {
		// This runs unconditionally, so every test must launch main before it ends.
		main.pause().stop().destroy();
		server.stop();
		DatabaseManager.resetAll();
		// Empties the "plugin_info" preferences file, so values saved there by one test are not
		// seen by the next.
		app.getSharedPreferences("plugin_info", Context.MODE_PRIVATE).edit().clear().commit();
		ClientInfo.refresh();
	}

	/**
	 * Polls check for at most 20 seconds, calling MainScreenHost.run(20) between polls. The final
	 * assertTrue checks once more, so a timeout fails the test instead of returning quietly.
	 */
	private static void await(Callable<Boolean> check) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !check.call() && System.currentTimeMillis() < end;) {
			MainScreenHost.run(20);
		}
		assertTrue(check.call());
	}

	/** The plugin page the prompt started shows the server's information; its download unpacks the plugin. */
	private void download(Intent started, String text, String file) throws Exception {
		// setup() takes the page through create, start and resume with the intent the prompt
		// started.
		PluginInfo page = Robolectric.buildActivity(PluginInfo.class, started).setup().get();
		// Waits until the download button is visible before reading infoText, whose text must be
		// filled in by then.
		await(() -> page.downloadButton.isShown());
		assertEquals(text, page.infoText.getText().toString());
		page.downloadButton.performClick();
		// Robolectric's live list of the application's broadcasts; the check below locks it while
		// streaming over it, so an append cannot land mid-iteration.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		await(() -> {
			synchronized (sent) {
				// Matches only a successful unzip: the action is "PLUGIN_UNZIP_COMPLETED" joined
				// to the package name, and the success extra is the string "true".
				return sent.stream().anyMatch(i -> "PLUGIN_UNZIP_COMPLETEDcom.bysf.client".equals(i.getAction())
						&& "true".equals(i.getStringExtra("PLUGIN_IS_SUCCESS")));
			}
		});
		// Plugins unpack under files/plugins, so file is the plugin id plus the path inside the
		// zip, for example "0202/player/codec.cfg".
		assertTrue(new File(app.getFilesDir(), "plugins/" + file).isFile());
	}

	@Test
	public void videoPluginIsDownloadedFromItsPromptThenThePagesVideoPlays() throws Exception {
		// A one-entry zip; its byte length appears in the page text that download expects.
		byte[] zip = PluginRoutes.zip("player/codec.cfg", "h264");
		PluginRoutes.addPlugin(server, "0202", "视频播放插件", "1.0", "播放报纸中的视频", zip);
		PaperRoutes.addPaper(server, "p1", "晨报", "新闻。", "v1");
		// Video v1 is registered with an rtsp address, yet the final assertion expects the
		// server's own /files/v1.mp4 URL.
		PaperRoutes.addVideo(server, "v1", "3", "rtsp://media.example/v1.mp4");
		// A downloaded paper row of content type "2", so the bookshelf has one item to open.
		DownloadData paper = new DownloadData();
		paper.contentId = "p1";
		paper.contentType = "2";
		DownloadDao.getInstance().insert(paper);
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 300);
		// A logged-in user U1, whose long token the server holds under the key login.longtoken.U1.
		AppConfig.setUserId("U1");
		server.data.put("login.longtoken.U1", "t");
		main.get().showBookshelf();
		ListView shelf = (ListView) main.get().findViewById(R.id.shelf_list);
		// Clicks the first item after any header rows; the paper reader is then built from the
		// intent that click started.
		shelf.performItemClick(null, shelf.getHeaderViewsCount(), 0);
		MnPaperReader reader = Robolectric.buildActivity(MnPaperReader.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// the page's video link
		Object page = shadowOf((WebView) ((ViewGroup) reader.findViewById(R.id.paper_content)).getChildAt(0))
				.getJavascriptInterface("PaperJSInterface");
		// setAccessible lets invoke reach playVideo even when the interface object's class is not
		// accessible from this package.
		Method playVideo = page.getClass().getMethod("playVideo", String.class);
		playVideo.setAccessible(true);
		// Calls playVideo with "videoId=v1", then idles the main looper so the resulting dialog
		// shows before its positive button is clicked.
		playVideo.invoke(page, "videoId=v1");
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick();
		// The expected text has three lines: plugin name, size in bytes, then description.
		download(shadowOf(reader).getNextStartedActivity(), "视频播放插件\n大小：" + zip.length + " 字节\n播放报纸中的视频",
				"0202/player/codec.cfg");
		// Empties the application's record of started activities before the play step begins.
		shadowOf(app).clearNextStartedActivities();
		// Once the plugin is unpacked, the reader shows a PluginPlayDialog; confirming it must
		// start the player with the video's URL.
		await(() -> ShadowDialog.getLatestDialog() instanceof PluginPlayDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick();
		await(() -> shadowOf(reader).peekNextStartedActivity() != null);
		assertEquals(server.getBaseUrl() + "/files/v1.mp4", shadowOf(reader).getNextStartedActivity().getStringExtra("URL"));
	}

	@Test
	public void pdfPluginIsDownloadedFromThePdfPromptThenThePdfOpens() throws Exception {
		byte[] zip = PluginRoutes.zip("fonts/song.txt", "宋体");
		PluginRoutes.addPlugin(server, "0203", "PDF阅读插件", "2.1", "阅读PDF文件", zip);
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 300);
		// The ACTION_VIEW intent a file manager sends; it is reused below to open the same PDF a
		// second time.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/book/manual.pdf")));
		LocalBookDistribution splash = Robolectric.buildActivity(LocalBookDistribution.class, view).setup().get();
		// Advances the main looper one second, which runs the splash's routing; with plugin 0203
		// absent, that routing starts the plugin prompt.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		download(shadowOf(splash).getNextStartedActivity(), "PDF阅读插件\n大小：" + zip.length + " 字节\n阅读PDF文件",
				"0203/fonts/song.txt");
		// After the plugin has been unpacked, opening the same file again must reach
		// PDFMainActivity with the path unchanged.
		splash = Robolectric.buildActivity(LocalBookDistribution.class, view).setup().get();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(PDFMainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("/sdcard/book/manual.pdf", started.getData().getPath());
	}
}
