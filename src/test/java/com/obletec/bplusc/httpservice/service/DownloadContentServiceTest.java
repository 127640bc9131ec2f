/*
 * Checks the download content service through Robolectric's ServiceController. The tests drive the
 * service the same way the app does: DownloadManager or DownloadTask starts the service with an
 * intent, and the test takes that intent from the application shadow and delivers it with
 * startCommand. Results are read back from the download table, which tearDown resets. One test
 * downloads a real chapter from the local content server; the other runs pause commands and the
 * stop flag.
 */
package com.obletec.bplusc.httpservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bysf.client.server.BookRoutes;
import com.bysf.client.server.ContentServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.util.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloadContentServiceTest {

	/**
	 * Inserts a download row in the starting state so pause commands have a row to act on.
	 */
	private static DownloadData row(String contentId, String contentType) {
		DownloadData data = new DownloadData();
		data.contentId = contentId;
		data.contentType = contentType;
		data.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
		DownloadDao.getInstance().insert(data);
		return data;
	}

	private static int status(String contentId) {
		return DownloadDao.getInstance().findByContentId(contentId).status;
	}

	@After
	public void tearDown() {
		DatabaseManager.resetAll();
	}

	@Test
	public void startFetchesTheChapterTheReaderOpensOrFails() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.setup(app);
		AppConfig.init(app);
		AppConfig.setStorageLocation("sdcard");
		ContentServer server = ContentServer.start();
		BookRoutes.addBook(server, "b1", "测试书", "简介", "1", new String[] { "c1", "第一章", "第一章的内容。" });
		ServiceController<DownloadContentService> service = Robolectric.buildService(DownloadContentService.class);
		// isStopped is static and may be left true by another test. It must be false before
		// create, or the service would stop on its first command.
		DownloadContentService.isStopped = false;
		service.create();
		try {
			// 阅读器的下载按钮：记下等待中的下载，命令交给服务；服务器上没有的书下载失败
			DownloadManager.download(app, "b1", "测试书", "1", null);
			DownloadManager.download(app, "nobook", "无此书", "1", null);
			service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
			service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
			int finish = DownloadStatus.DOWNLOAD_FINISH.ordinal();
			// Polls for up to 3000 rounds of 10 ms. It stops early once both rows have a status
			// ordinal at or above DOWNLOAD_FINISH, and it idles the main looper each round so
			// posted work runs.
			for (int i = 0; i < 3000 && (status("b1") < finish || status("nobook") < finish); i++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
		} finally {
			service.destroy();
			server.stop();
		}
		DownloadData book = DownloadDao.getInstance().findByContentId("b1");
		assertEquals(DownloadStatus.DOWNLOAD_FINISH.ordinal(), book.status);
		// 书架以localPath为PATH、chapterId为CHAPTER_ID_TAG打开阅读器，阅读器读出的就是该章
		assertEquals("c1", book.chapterId);
		assertEquals("第一章的内容。", FileUtil.readFile(book.localPath));
		assertEquals(DownloadStatus.DOWNLOAD_FAIL.ordinal(), status("nobook"));
		// 下载管理的接收器收到完成的一项
		boolean notified = false;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			DownloadData data = (DownloadData) intent.getSerializableExtra("downloadData");
			// The action is compared first, and && short-circuits, so a broadcast without the
			// downloadData extra is never dereferenced.
			notified |= "CLIENT_DOWNLOAD_NEWSPAPER_BROADCASTcom.bysf.client".equals(intent.getAction())
					&& "b1".equals(data.contentId) && data.status == DownloadStatus.DOWNLOAD_FINISH.ordinal();
		}
		assertTrue(notified);
	}

	@Test
	public void serviceRunsPauseCommandsAndStopsWhenAsked() {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.setup(app);
		row("book1", "1");
		row("book2", "1");
		// The third row has content type "7" rather than "1"; the pause-all command below leaves
		// it untouched.
		row("file1", "7");
		ServiceController<DownloadContentService> service = Robolectric.buildService(DownloadContentService.class);
		DownloadContentService.isStopped = false;
		service.create();
		assertTrue(DownloadContentService.isRunning);

		// One item, then everything: each command reaches the service as DownloadTask sends it.
		DownloadData one = new DownloadData();
		one.contentId = "book1";
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putSerializable("downloadData", one);
		// DownloadTask builds and sends the command intent, and the test delivers the next started
		// service intent by hand. A single-item pause affects only the row named by contentId.
		new DownloadTask(null, DownloadAction.DOWNLOAD_PAUSE).sendRequest(bundle);
		Intent command = shadowOf(app).getNextStartedService();
		service.withIntent(command).startCommand(0, 1);
		assertEquals(DownloadStatus.DOWNLOAD_PAUSE.ordinal(), status("book1"));
		assertEquals(DownloadStatus.DOWNLOAD_STARTING.ordinal(), status("book2"));

		new DownloadTask(null, DownloadAction.DOWNLOAD_ALL_PAUSE).sendRequest(null);
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertEquals(DownloadStatus.DOWNLOAD_PAUSE.ordinal(), status("book2"));
		assertEquals(DownloadStatus.DOWNLOAD_STARTING.ordinal(), status("file1"));

		DownloadContentService.isStopped = true;
		// With isStopped set, the next start command makes the service stop itself. Destroying it
		// then clears isRunning.
		service.startCommand(0, 3);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertFalse(DownloadContentService.isRunning);
		// Restored because the flag is static and would stop the service in later tests.
		DownloadContentService.isStopped = false;
	}
}
