/*
 * Drives DMActivity through Robolectric and checks its DMView. It covers which download-table rows
 * show in the downloading and completed lists and which child the container shows. It also checks
 * the pause and start commands sent to DownloadContentService on a tap, and opening a finished
 * file or offering to download a lost one again. Progress broadcasts and lifecycle changes must
 * refresh the lists. Rows are inserted with DownloadDao before show() runs the full setup
 * lifecycle. Service commands and started activities are read back from Robolectric shadows.
 */
package com.obletec.bplusc.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.util.AppContext;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DMViewTest {

	private static final int STARTING = DownloadStatus.DOWNLOAD_STARTING.ordinal();
	private static final int FINISH = DownloadStatus.DOWNLOAD_FINISH.ordinal();

	private ActivityController<DMActivity> controller;
	private DMActivity activity;

	@Before
	public void setUp() {
		DatabaseManager.resetAll();
		AppContext.setup(RuntimeEnvironment.getApplication());
	}

	/**
	 * Stores a download row named "书" plus its id, which the completed-list check reads back.
	 */
	private static void row(String contentId, String contentType, int status, String localPath) {
		DownloadData data = new DownloadData();
		data.contentId = contentId;
		data.contentName = "书" + contentId;
		data.contentType = contentType;
		data.status = status;
		data.localPath = localPath;
		DownloadDao.getInstance().insert(data);
	}

	private DMView show() {
		controller = Robolectric.buildActivity(DMActivity.class).setup();
		activity = controller.get();
		return (DMView) activity.findViewById(R.id.dm_view);
	}

	private static View shown(DMView view) {
		// The container's first child is taken as the view on display: a list or the empty view.
		return view.container.getChildAt(0);
	}

	private static void click(ListView list, int position) {
		// A null view is enough, because performItemClick passes the position to the list's item
		// click listener.
		list.performItemClick(null, position, position);
	}

	private static DownloadAction nextCommand() {
		// Each call takes the next started service intent, so two calls in one test read the
		// commands in the order they were sent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return (DownloadAction) intent.getSerializableExtra(DownloadContentService.EXTRA_ACTION);
	}

	private void broadcast(String contentId, int status, String progress) {
		DownloadData data = new DownloadData();
		data.contentId = contentId;
		data.status = status;
		data.progress = progress;
		// The broadcast carries a partial DownloadData, and idling the main looper delivers it
		// before the method returns.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("CLIENT_DOWNLOAD_NEWSPAPER_BROADCASTcom.bysf.client").putExtra("downloadData", data));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsTheDownloadingAndCompletedFilesOfTheDownloadTable() {
		// Only content type "7" rows are listed, split by status, so row 3 of type "1" appears in
		// neither list.
		row("1", "7", STARTING, null);
		row("2", "7", FINISH, "/x");
		row("3", "1", STARTING, null);
		DMView view = show();
		assertSame(view.downloadingListView, shown(view));
		assertEquals(1, view.downloadingListView.getAdapter().getCount());
		view.completedTab.performClick();
		assertSame(view.completedListView, shown(view));
		assertEquals("书2", ((DownloadData) view.completedListView.getAdapter().getItem(0)).contentName);
	}

	@Test
	public void anEmptyListShowsTheEmptyView() {
		row("2", "7", FINISH, "/x");
		DMView view = show();
		// With no downloading row, the empty view takes the container, while the completed tab
		// with one row shows its list.
		assertSame(view.emptyView, shown(view));
		view.completedTab.performClick();
		assertSame(view.completedListView, shown(view));
	}

	@Test
	public void tappingADownloadingRowPausesThenStartsIt() {
		row("1", "7", STARTING, null);
		DMView view = show();
		// A tap on a starting row sets it to pause and sends DOWNLOAD_PAUSE. A second tap sets it
		// back to starting and sends DOWNLOAD_START.
		click(view.downloadingListView, 0);
		DownloadData data = view.currentList.get(0);
		assertEquals(DownloadStatus.DOWNLOAD_PAUSE.ordinal(), data.status);
		assertEquals(DownloadAction.DOWNLOAD_PAUSE, nextCommand());
		click(view.downloadingListView, 0);
		assertEquals(STARTING, data.status);
		assertEquals(DownloadAction.DOWNLOAD_START, nextCommand());
	}

	@Test
	public void aFinishedFileOpensInItsReader() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.txt");
		// An empty file is enough; the test only needs it to exist at the stored path.
		new FileOutputStream(file).close();
		row("2", "7", FINISH, file.getPath());
		DMView view = show();
		view.completedTab.performClick();
		click(view.completedListView, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocalBookReader.class.getName(), intent.getComponent().getClassName());
		assertEquals(file.getPath(), intent.getStringExtra(LocalBookReader.EXTRA_FILE_PATH));
	}

	@Test
	public void aLostFileOffersARedownload() {
		row("2", "7", FINISH, "/no/such/file");
		DMView view = show();
		view.completedTab.performClick();
		click(view.completedListView, 0);
		// A missing local file starts no activity but opens a dialog. Its positive button closes
		// it and sends DOWNLOAD_START. The row leaves the completed list and shows as starting in
		// the downloading list.
		assertNull(shadowOf(activity).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.reader_dialog_positive).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(DownloadAction.DOWNLOAD_START, nextCommand());
		assertSame(view.emptyView, shown(view));
		view.downloadingTab.performClick();
		assertEquals(STARTING, view.currentList.get(0).status);
	}

	@Test
	public void progressBroadcastsUpdateTheListOnlyWhileStarted() {
		row("1", "7", STARTING, null);
		DMView view = show();
		broadcast("1", STARTING, "40");
		View row = view.downloadingAdapter.getView(0, null, view.downloadingListView);
		// The row's second line is the status text, two spaces, and the percentage from the
		// broadcast.
		assertEquals("下载中  40%", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		broadcast("1", FINISH, "100");
		// A finish broadcast moves the row out of the downloading list and into the completed
		// list.
		assertSame(view.emptyView, shown(view));
		view.completedTab.performClick();
		assertEquals(1, view.currentList.size());

		// the database row is still downloading: after a restart a stopped screen hears no broadcast
		controller.pause().stop().restart().resume().pause().stop();
		broadcast("1", FINISH, "100");
		// The list stays empty after a broadcast sent while the screen is stopped.
		assertEquals(0, view.currentList.size());
	}

	@Test
	public void leavingTheScreenAndComingBackShowsARowAddedMeanwhile() {
		row("1", "7", STARTING, null);
		DMView view = show();
		controller.pause().stop();
		row("4", "7", STARTING, null);
		// Resuming after a stop reloads from the table, so row 4, inserted while stopped, appears
		// next to row 1.
		controller.restart().resume();
		assertEquals(2, view.downloadingListView.getAdapter().getCount());
	}
}
