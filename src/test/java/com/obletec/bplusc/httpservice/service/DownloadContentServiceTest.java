package com.obletec.bplusc.httpservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloadContentServiceTest {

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

	@Test
	public void serviceRunsPauseCommandsAndStopsWhenAsked() {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.setup(app);
		row("book1", "1");
		row("book2", "1");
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
		service.startCommand(0, 3);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertFalse(DownloadContentService.isRunning);
		DownloadContentService.isStopped = false;
	}
}
