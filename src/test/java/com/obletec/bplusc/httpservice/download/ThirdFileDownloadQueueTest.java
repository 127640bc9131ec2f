/*
 * Checks the third-party file download queue against a local content server. Each test enqueues
 * requests on the queue singleton and collects its broadcasts in two lists through a receiver
 * registered in setUp. waitForState and waitFor poll those lists while idling the main looper,
 * because broadcasts are only delivered when the looper runs. GatedFile can hold the first HTTP
 * answer partway through, which lets tests pause or stop a download while it is still running.
 * tearDown clears the singleton and the static pause flag, so no test sees a queue or flag left
 * over from another test.
 */
package com.obletec.bplusc.httpservice.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bysf.client.server.ContentServer;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.database.form.DownloadItem;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.presenter.nativerequest.FileDownLoadContent;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.util.DownloadDbUtil;
import com.obletec.bplusc.util.StorageUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ThirdFileDownloadQueueTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Status snapshots from the broadcasts, in the order they arrive. The list is synchronized
	 * because it is read from the test thread, and every loop over it holds the list's lock, as
	 * Collections.synchronizedList requires for iteration.
	 */
	private final List<DownloadData> states = Collections.synchronizedList(new ArrayList<DownloadData>());
	/**
	 * Local paths from completion broadcasts, which are the intents that carry a "local_path"
	 * extra.
	 */
	private final List<String> completed = Collections.synchronizedList(new ArrayList<String>());
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		AppContext.setup(app);
		// A connected Wi-Fi network is the default; the no-network test replaces it with null.
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED));
		server = ContentServer.start();
		// Both actions go to one receiver: intents with a "local_path" extra go to completed, and
		// every other intent is read as a DownloadData snapshot.
		IntentFilter filter = new IntentFilter("third_file_download_broadcastcom.bysf.client");
		filter.addAction("notify_download_list_completecom.bysf.client");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra("local_path")) {
					completed.add(intent.getStringExtra("local_path"));
				} else {
					states.add((DownloadData) intent.getSerializableExtra("apk_download_data"));
				}
			}
		}, filter, Context.RECEIVER_EXPORTED);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		// Sets the private static instance to null so the next getInstance call builds a fresh
		// queue instead of reusing the one this test left behind.
		Field instance = ThirdFileDownloadQueue.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// pauseRequested is static, so a pause left pending here would otherwise carry into the
		// next test.
		ThirdFileDownloadQueue.pauseRequested = false;
	}

	private void network(NetworkInfo info) {
		// Swaps the active network in Robolectric's ConnectivityManager. The refresh call then
		// makes NetworkStateManager read the new state at once; no connectivity broadcast is sent.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		NetworkStateManager.refresh();
	}

	private static DownloadData data(String url, String fileId) {
		DownloadData data = new DownloadData();
		data.downloadUrl = url;
		data.fileId = fileId;
		data.fileName = "文件" + fileId;
		return data;
	}

	private static FileDownLoadContent request(DownloadAction action, DownloadData data) {
		return new FileDownLoadContent(action, data, "pdf");
	}

	/**
	 * Returns the first snapshot for the URL with the wanted status, or throws after 20 seconds.
	 * Each 10 ms round idles the main looper first so pending broadcasts reach the lists.
	 */
	private DownloadData waitForState(String url, int status) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			ShadowLooper.idleMainLooper();
			synchronized (states) {
				for (DownloadData state : states) {
					if (state.downloadUrl.equals(url) && state.status == status) {
						return state;
					}
				}
			}
		}
		throw new AssertionError("no status " + status + " for " + url);
	}

	/**
	 * Counts matching snapshots without waiting. Tests use it to check that a state was broadcast
	 * exactly once, or never.
	 */
	private int count(String url, int status) {
		int n = 0;
		synchronized (states) {
			for (DownloadData state : states) {
				n += state.downloadUrl.equals(url) && state.status == status ? 1 : 0;
			}
		}
		return n;
	}

	private static byte[] content(int size) {
		byte[] bytes = new byte[size];
		// Seeding with the size makes the bytes repeatable for a given size, and two arrays of
		// different sizes almost surely differ.
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	private static File filesDir() {
		return new File(StorageUtil.getExternalStoragePath() + "/com.bysf.client/Files/");
	}

	private static String saved(String fileId, String column) {
		return DownloadDbUtil.getInstance().getValue(fileId, column);
	}

	/** Serves a file with Range; the first answer stops after 300000 bytes until the gate opens. */
	static final class GatedFile implements HttpHandler {
		final byte[] content;
		final CountDownLatch gate = new CountDownLatch(1);
		/**
		 * Each Range header in the order requests arrive, so tests can check how the client split
		 * the file or where it resumed.
		 */
		final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

		GatedFile(byte[] content) {
			this.content = content;
		}

		@Override
		public void handle(HttpExchange exchange) throws java.io.IOException {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			// substring(6) drops the "bytes=" prefix. The -1 limit keeps the trailing empty
			// string, so an open range such as "bytes=1638402-" still yields two bounds, with the
			// second one empty.
			String[] bounds = range.substring(6).split("-", -1);
			int start = Integer.parseInt(bounds[0]);
			// An open end, or one past the file, is clamped to the last byte. For example,
			// "bytes=1638402-" on 2000000 bytes gives end 1999999 and a length of 361598.
			int end = bounds[1].isEmpty() ? content.length - 1 : Math.min(Integer.parseInt(bounds[1]), content.length - 1);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
			exchange.sendResponseHeaders(206, end - start + 1);
			OutputStream out = exchange.getResponseBody();
			// The size check runs after this request was added, so only the first request stops at
			// 300000 bytes. Later requests write their whole range here and write zero bytes after
			// the gate.
			int first = ranges.size() == 1 ? 300000 : end - start + 1;
			out.write(content, start, first);
			out.flush();
			try {
				// Waits at most 10 seconds. If the gate never opens, the rest is still written. If
				// the thread is interrupted, the answer is left unfinished.
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return;
			}
			out.write(content, start + first, end - start + 1 - first);
			out.close();
		}
	}

	@Test
	public void fileAskedForByAPageDownloadsInRangesToTheFilesFolder() throws Exception {
		byte[] bytes = content(2000000);
		GatedFile served = new GatedFile(bytes);
		// The gate opens before the download starts, so every range is served without a pause.
		served.gate.countDown();
		server.route("/ranged/", served);
		String url = server.getBaseUrl() + "/ranged/report.pdf";
		ThirdFileDownloadQueue.getInstance().enqueue(request(DownloadAction.DOWNLOAD_THIRD_FILE, data(url, "f1")), null);

		DownloadData done = waitForState(url, 3);
		// Each fixed range holds 819201 bytes (0-819200, for example). The third range is left
		// open so it runs to the end of the 2000000-byte file.
		assertEquals("[bytes=0-819200, bytes=819201-1638401, bytes=1638402-]", served.ranges.toString());
		// At least one progress snapshot (status 0) is expected per range.
		assertTrue(count(url, 0) >= 3);
		File file = new File(done.localPath);
		assertEquals(new File(filesDir(), AppContext.nameFromUrl(url, null) + ".qxt_16"), file);
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
		// The completion broadcast is waited for on its own, because it can arrive after the
		// finished-status snapshot.
		waitFor(() -> completed.contains(done.localPath));
		assertEquals("3", saved("f1", "download_status"));
		// The download table is also looked up by the local file name, which maps it to both the
		// file id and the display name.
		assertEquals("f1", DownloadDbUtil.getInstance().getIdByFileName(file.getName()));
		assertEquals("文件f1", DownloadDbUtil.getInstance().getArticleName(file.getName()));
	}

	/**
	 * Unlike waitForState, this fails through an assertion with "timed out" once 20 seconds pass
	 * without the condition holding.
	 */
	private void waitFor(BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void pauseStopsTheTransferAndResumeGoesOnFromThePartialFile() throws Exception {
		byte[] bytes = content(1000000);
		GatedFile file = new GatedFile(bytes);
		server.route("/gated/", file);
		String url = server.getBaseUrl() + "/gated/book.pdf";
		DownloadData data = data(url, "f2");
		ThirdFileDownloadQueue.getInstance().enqueue(request(DownloadAction.DOWNLOAD_THIRD_FILE, data), null);
		DownloadData progress = waitForState(url, 0);
		File partial = new File(filesDir(), AppContext.nameFromUrl(url, null) + ".qxt_16");
		// Waits until the first 300000 held bytes are on disk, so the pause hits a download that
		// is stalled but has a partial file.
		waitFor(() -> partial.length() >= 300000);

		List<String> answers = new ArrayList<String>();
		assertTrue(ThirdFileDownloadQueue.getInstance().enqueue(
				request(DownloadAction.DOWNLOAD_THIRD_FILE_PAUSE, (DownloadData) progress.clone()), (code, b) -> answers.add(code)));
		// Opening the gate lets the stalled answer finish, so the worker can see the pause and end
		// the transfer.
		file.gate.countDown();
		waitFor(() -> count(url, 1) >= 2);
		assertEquals("[0]", answers.toString());
		long kept = partial.length();
		// The partial file must be shorter than the first range of 819201 bytes, which shows the
		// transfer stopped before that range completed.
		assertTrue(kept > 0 && kept < 819201);
		assertEquals("1", saved("f2", "download_status"));
		assertTrue(Integer.parseInt(saved("f2", "download_size")) > 0);
		assertFalse(ThirdFileDownloadQueue.pauseRequested);

		// Resuming uses a fresh DownloadData with the same URL and file id. The second Range
		// header must start at the kept length and be open-ended.
		ThirdFileDownloadQueue.getInstance().enqueue(request(DownloadAction.DOWNLOAD_THIRD_FILE, data(url, "f2")), null);
		waitForState(url, 3);
		assertEquals("bytes=" + kept + "-", file.ranges.get(1));
		assertArrayEquals(bytes, Files.readAllBytes(partial.toPath()));
	}

	@Test
	public void pausingAnItemNeitherQueuedNorRunningLeavesTheRunningDownload() throws Exception {
		byte[] bytes = content(1000000);
		GatedFile file = new GatedFile(bytes);
		server.route("/gated/", file);
		String url = server.getBaseUrl() + "/gated/book.pdf";
		ThirdFileDownloadQueue.getInstance().enqueue(request(DownloadAction.DOWNLOAD_THIRD_FILE, data(url, "f11")), null);
		waitForState(url, 0);

		String other = server.getBaseUrl() + "/files/other.pdf";
		List<String> answers = new ArrayList<String>();
		// The pause names a URL that was never enqueued. It is still answered with "0", but the
		// running download gets no paused state.
		assertTrue(ThirdFileDownloadQueue.getInstance().enqueue(
				request(DownloadAction.DOWNLOAD_THIRD_FILE_PAUSE, data(other, "f12")), (code, b) -> answers.add(code)));
		file.gate.countDown();
		DownloadData done = waitForState(url, 3);
		assertEquals("[0]", answers.toString());
		assertEquals(0, count(url, 1));
		assertArrayEquals(bytes, Files.readAllBytes(new File(done.localPath).toPath()));
	}

	@Test
	public void finishedPartQueuesTheNextUnfinishedPart() throws Exception {
		byte[] one = content(300000);
		byte[] two = content(500000);
		// putFile serves whole files, without GatedFile's hold.
		String url1 = server.putFile("part1.txt", one);
		String url2 = server.putFile("part2.txt", two);
		DownloadData data = data(url1, "f3");
		// Two items of one fascicle request. Finishing the first must queue the second, so the
		// test waits for the second URL to finish.
		data.items = new ArrayList<DownloadItem>();
		for (String url : new String[] { url1, url2 }) {
			DownloadItem item = new DownloadItem();
			item.url = url;
			data.items.add(item);
		}
		ThirdFileDownloadQueue.getInstance().enqueue(request(DownloadAction.DOWNLOAD_START_FASCICLE, data), null);

		DownloadData done = waitForState(url2, 3);
		assertEquals(3, done.items.get(0).status);
		assertEquals(3, done.items.get(1).status);
		assertArrayEquals(one, Files.readAllBytes(new File(done.items.get(0).localPath).toPath()));
		// The top-level localPath belongs to the last finished part, while each item keeps its own
		// path.
		assertArrayEquals(two, Files.readAllBytes(new File(done.localPath).toPath()));
	}

	@Test
	public void stopSavesAPausedStateAndEndsTheWorker() throws Exception {
		GatedFile file = new GatedFile(content(1000000));
		server.route("/gated/", file);
		String url = server.getBaseUrl() + "/gated/book.pdf";
		ThirdFileDownloadQueue queue = ThirdFileDownloadQueue.getInstance();
		queue.enqueue(request(DownloadAction.DOWNLOAD_THIRD_FILE, data(url, "f4")), null);
		waitForState(url, 0);

		// stop() saves the paused status and a nonzero size before it returns, as the next two
		// assertions show without any waiting.
		queue.stop();
		assertEquals("1", saved("f4", "download_status"));
		assertTrue(Integer.parseInt(saved("f4", "download_size")) > 0);
		file.gate.countDown();
		// The worker only reports the pause after the held answer is released. After that,
		// getInstance builds a new queue.
		waitForState(url, 1);
		assertNotSame(queue, ThirdFileDownloadQueue.getInstance());
	}

	@Test
	public void withoutNetworkTheDownloadFailsAndIsReportedOnce() throws Exception {
		// A null active network makes both downloads fail. Waiting for the second failure gives
		// the first its chance to be reported more than once before it is counted.
		network(null);
		String url = server.putFile("a.pdf", content(1000));
		String next = server.putFile("b.pdf", content(1000));
		ThirdFileDownloadQueue.getInstance().enqueue(request(DownloadAction.DOWNLOAD_THIRD_FILE, data(url, "f5")), null);
		ThirdFileDownloadQueue.getInstance().enqueue(request(DownloadAction.DOWNLOAD_THIRD_FILE, data(next, "f6")), null);

		waitForState(next, 4);
		assertEquals(1, count(url, 4));
		assertEquals("4", saved("f5", "download_status"));
	}

	@Test
	public void serverErrorMarksTheDownloadFailed() throws Exception {
		// No file was put at this path, so the server answers with an error.
		String url = server.getBaseUrl() + "/files/missing.pdf";
		ThirdFileDownloadQueue.getInstance().enqueue(request(DownloadAction.DOWNLOAD_THIRD_FILE, data(url, "f7")), null);

		waitForState(url, 4);
		assertEquals(0, count(url, 3));
		assertEquals(1, count(url, 4));
		assertEquals("4", saved("f7", "download_status"));

		// 内容编号不是数字：同样报失败
		DownloadData odd = data(server.putFile("odd.pdf", content(100)), "f10");
		// A non-numeric content id also ends in a failed state, even though the file itself
		// exists.
		odd.contentId = "c-1";
		ThirdFileDownloadQueue.getInstance().enqueue(request(DownloadAction.DOWNLOAD_THIRD_FILE, odd), null);
		waitForState(odd.downloadUrl, 4);
	}

	@Test
	public void fileOnDiskAlreadyCompleteIsFinishedFromTheServersTotal() throws Exception {
		byte[] bytes = content(5000);
		String url = server.putFile("done.pdf", bytes);
		File dir = filesDir();
		dir.mkdirs();
		File local = new File(dir, AppContext.nameFromUrl(url, null) + ".qxt_16");
		// The file on disk already has the full 5000 bytes, so the queue must finish it from the
		// server's total without altering it.
		Files.write(local.toPath(), bytes);

		byte[] nextBytes = content(100);
		String next = server.putFile("next.pdf", nextBytes);
		// 另一个文件的名字含有这个文件的名字：不当作它的续传
		Files.write(new File(dir, "copy" + AppContext.nameFromUrl(next, null) + ".qxt_16").toPath(), content(40));
		ThirdFileDownloadQueue.getInstance().enqueue(request(DownloadAction.DOWNLOAD_THIRD_FILE, data(url, "f8")), null);
		ThirdFileDownloadQueue.getInstance().enqueue(request(DownloadAction.DOWNLOAD_THIRD_FILE, data(next, "f9")), null);
		DownloadData done = waitForState(next, 3);
		assertEquals(1, count(url, 3));
		assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
		assertArrayEquals(nextBytes, Files.readAllBytes(new File(done.localPath).toPath()));
	}

	@Test
	public void filterPicksDownloadedFilesByName() {
		DownloadFileFilter filter = new DownloadFileFilter(null);
		// The filter accepts names ending in .qxt_16, .zip or .rar, and rejects others such as
		// .mp3. Neither the constructor argument nor the directory is used by these checks.
		assertTrue(filter.accept(null, "1234.qxt_16"));
		assertTrue(filter.accept(null, "pack.zip"));
		assertTrue(filter.accept(null, "pack.rar"));
		assertFalse(filter.accept(null, "song.mp3"));
	}
}
