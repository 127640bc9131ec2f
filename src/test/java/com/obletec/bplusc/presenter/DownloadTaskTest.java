/*
 * Checks DownloadTask's image download against a local ContentServer. The result reaches a
 * main-looper handler as what=1 carrying the URL and, on success, the saved path under
 * StorageUtil's images directory. fetch sends one request, then idles the main looper until a
 * reply arrives or five seconds pass.
 */
package com.obletec.bplusc.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bysf.client.server.ContentServer;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

	private ContentServer server;
	private final ArrayList<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		// Points AppContext at this test's application before any download runs.
		AppContext.setup(RuntimeEnvironment.getApplication());
		server = ContentServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Message fetch(String url) throws InterruptedException {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		new DownloadTask(handler, DownloadAction.DOWNLOAD_IMAGE_HTTP).sendRequest(bundle);
		for (long end = System.currentTimeMillis() + 5000; replies.isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// If nothing arrived within five seconds, remove(0) throws IndexOutOfBoundsException,
		// which fails the test.
		return replies.remove(0);
	}

	@Test
	public void imageIsSavedUnderStorageUtilName() throws Exception {
		byte[] png = new byte[] { (byte) 0x89, 'P', 'N', 'G', 7, 7, 7 };
		String url = server.putFile("cover_12.png", png);

		Message msg = fetch(url);

		// The expected path is the images directory followed by StorageUtil's file name for this
		// URL.
		String path = StorageUtil.getImagesDir() + StorageUtil.getImageFileName(url);
		assertEquals(1, msg.what);
		assertEquals(url, msg.getData().getString("image_uri"));
		assertEquals(path, msg.getData().getString("image_path"));
		assertArrayEquals(png, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void missingImageReportsNoPath() throws Exception {
		String url = server.getBaseUrl() + "/files/none.png";

		Message msg = fetch(url);

		assertEquals(1, msg.what);
		assertEquals(url, msg.getData().getString("image_uri"));
		// A missing file still answers what=1 with the URL, but with no image_path, and no file is
		// left at the would-be path.
		assertNull(msg.getData().getString("image_path"));
		assertFalse(new File(StorageUtil.getImagesDir() + StorageUtil.getImageFileName(url)).exists());
	}
}
