/*
 * Robolectric tests of the bookshelf tab, driven through LocalMainActivity against a local
 * ContentServer. They cover covers and opening books, the menu's state and actions, file import,
 * deleting in edit mode, local search, cloud sync and bulk download. Each test inserts its books
 * into DownloadDao, then launch starts the app through MainScreenHost and shows the shelf.
 * Background work is awaited by polling, with MainScreenHost run between checks. Legacy graphics
 * mode lets ShadowBitmap report the path or resource a cover was made from.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bysf.client.R;
import com.bysf.client.server.ContentServer;
import com.bysf.client.server.ShelfRoutes;
import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.LocalBookDistribution;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.obletec.bplusc.util.AppContext;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The bookshelf tab's jobs, run from the launcher's LocalMainActivity against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LocalBookShelfTest {

	private ContentServer server;
	private ActivityController<LocalMainActivity> main;
	private LocalMainActivity activity;
	/**
	 * Set by launch; the tests read the shelf's menu, blocks and tasks through it.
	 */
	private LocalBookShelf shelf;

	@Before
	public void setUp() throws Exception {
		AppContext.setup(RuntimeEnvironment.getApplication());
		server = ContentServer.start();
	}

	@After
	public void tearDown() {
		// Every test calls launch, so main is set by the time this runs.
		main.pause().stop().destroy();
		// failedSyncToastsAndHidesTheProgress starts a new server at its end, so this stop always
		// has a running server.
		server.stop();
		DatabaseManager.resetAll();
	}

	/**
	 * Stores the status as the enum's ordinal and returns the inserted row, so a test can set more
	 * fields and update it.
	 */
	private static DownloadData book(String id, String name, String type, DownloadStatus status) {
		DownloadData data = new DownloadData();
		data.contentId = id;
		data.contentName = name;
		data.contentType = type;
		data.status = status.ordinal();
		DownloadDao.getInstance().insert(data);
		return data;
	}

	/** Starts the app on its bookshelf tab. */
	private void launch() throws Exception {
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 300);
		activity = main.get();
		activity.showBookshelf();
		shelf = activity.localBookShelf;
	}

	private void key(int code) {
		// Only a key-down is sent; the looper is then idled so the menu or Back handling finishes
		// before the test checks.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		ShadowLooper.idleMainLooper();
	}

	private View menuItem(String tag) {
		return shelf.popupMenu.findViewWithTag(tag);
	}

	private static ShadowBitmap cover(View row) {
		// The cover ImageView must hold a BitmapDrawable, and the bitmap's shadow tells which file
		// path or resource it came from.
		return shadowOf(((BitmapDrawable) ((ImageView) row.findViewById(R.id.shelf_item_cover)).getDrawable())
				.getBitmap());
	}

	/** Lets worker threads and the main looper run until the check holds (at most 10 s). */
	private static void await(java.util.concurrent.Callable<Boolean> check) throws Exception {
		// Checks until the condition holds or 10 s pass, running MainScreenHost between checks.
		// The final assert makes a timeout fail the test.
		for (long end = System.currentTimeMillis() + 10000; !check.call() && System.currentTimeMillis() < end;) {
			MainScreenHost.run(20);
		}
		assertTrue(check.call());
	}

	@Test
	public void shelfShowsCoversAndOpensEachBookInItsReader() throws Exception {
		final DownloadData online = new DownloadData();
		online.contentId = "b1";
		online.contentName = "在线书";
		online.contentType = "1";
		online.status = DownloadStatus.DOWNLOAD_FINISH.ordinal();
		// The server serves these bytes as a file and returns its URL, which becomes the book's
		// cover URI; no local cover exists yet.
		online.coverUri = server.putFile("b1.png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		DownloadDao.getInstance().insert(online);
		// A local file has contentType 7 and its path as id. Its localPath is set by an update
		// after the insert.
		DownloadData file = book("/sdcard/a.txt", "本地书", "7", DownloadStatus.DOWNLOAD_FINISH);
		file.localPath = "/sdcard/a.txt";
		DownloadDao.getInstance().update(file);

		launch();
		final ShelfBlock block = shelf.getShelfBlock();
		// The missing cover is downloaded, and its broadcast redraws the shelf.
		await(() -> BookCoverHelper.getCoverPath(online) != null);
		ListView list = block.listView;
		assertEquals(2, block.adapter.getCount());
		// The test does not fix the adapter's order, so it finds the row that holds the type-7
		// file; the other book is at 1 - fileRow.
		int fileRow = block.adapter.getItem(0) instanceof DownloadData
				&& "7".equals(((DownloadData) block.adapter.getItem(0)).contentType) ? 0 : 1;
		// The online book's cover is drawn from the downloaded file's path, while the local text
		// file gets the default txt drawable.
		assertEquals(BookCoverHelper.getCoverPath(online), cover(block.adapter.getView(1 - fileRow, null, list))
				.getCreatedFromPath());
		assertEquals(R.drawable.bookshelf_defaultbook_txt, cover(block.adapter.getView(fileRow, null, list))
				.getCreatedFromResId());

		// Item click positions include list headers, so the header count is added to the adapter
		// position.
		list.performItemClick(null, fileRow + list.getHeaderViewsCount(), 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocalBookReader.class.getName(), opened.getComponent().getClassName());
		// Local files open in LocalBookReader with the path extra, and online books open in
		// BookReader with their content id.
		assertEquals("/sdcard/a.txt", opened.getStringExtra(LocalBookReader.EXTRA_FILE_PATH));
		list.performItemClick(null, 1 - fileRow + list.getHeaderViewsCount(), 0);
		opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookReader.class.getName(), opened.getComponent().getClassName());
		assertEquals("b1", opened.getStringExtra("CONTENT_ID_TAG"));
	}

	@Test
	public void tappedPdfFileGoesThroughTheDistributionToThePdfReader() throws Exception {
		DownloadData pdf = book("/sdcard/manual.pdf", "手册", "7", DownloadStatus.DOWNLOAD_FINISH);
		pdf.localPath = "/sdcard/manual.pdf";
		DownloadDao.getInstance().update(pdf);
		// The test creates this plugin folder under the files directory before launch; with it
		// present, the tapped PDF reaches PDFMainActivity.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "plugins/0203").mkdirs();
		launch();
		ListView list = shelf.getShelfBlock().listView;
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		// The tap first starts LocalBookDistribution. The test builds that activity and idles the
		// looper through 1 s of posted work so it hands the file on.
		LocalBookDistribution splash = Robolectric.buildActivity(LocalBookDistribution.class, view).setup().get();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		Intent opened = shadowOf(splash).getNextStartedActivity();
		assertEquals(PDFMainActivity.class.getName(), opened.getComponent().getClassName());
		// The PDF path travels as the intent's data URI, not as an extra.
		assertEquals("/sdcard/manual.pdf", opened.getData().getPath());
	}

	@Test
	public void menuFollowsLoginBooksAndDownloadsAndBackLeavesEditModeThenClosesIt() throws Exception {
		book("f1", "已下完", "1", DownloadStatus.DOWNLOAD_FINISH);
		launch();

		key(KeyEvent.KEYCODE_MENU);
		assertTrue(shelf.popupMenu.showing);
		// Tag 82 is enabled exactly when the login is valid, tag 83 is enabled, and tag 86 is off
		// when the only book is finished.
		assertEquals(LoginModel.isValidLogin(), menuItem("82").isEnabled());
		assertTrue(menuItem("83").isEnabled());
		assertFalse(menuItem("86").isEnabled());

		menuItem("83").performClick();
		assertTrue(shelf.getShelfBlock().isEditMode());
		// While in edit mode, Menu shows no popup (popupMenu stays null), and Back leaves edit
		// mode.
		key(KeyEvent.KEYCODE_MENU);
		assertNull(shelf.popupMenu);
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(shelf.getShelfBlock().isEditMode());

		key(KeyEvent.KEYCODE_MENU);
		menuItem("39").performClick();
		assertEquals(LocalFileActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		key(KeyEvent.KEYCODE_MENU);
		// With the menu open, Back closes it, and popupMenu is null again.
		key(KeyEvent.KEYCODE_BACK);
		assertNull(shelf.popupMenu);
	}

	@Test
	public void importedFileIsAddedAndTheShelfReloads() throws Exception {
		File dir = Files.createTempDirectory("books").toFile();
		Files.write(new File(dir, "小说.txt").toPath(), "正文".getBytes("UTF-8"));
		new File(dir, "图片.png").createNewFile();
		launch();
		// A static start folder that the file screen reads when it is created.
		LocalFileActivity.currentDir = dir;
		LocalFileActivity files = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
		ListView list = (ListView) files.findViewById(R.id.local_file_list);
		// "..", then the one book file; the picture is not listed.
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the text file; picking it adds one shelf row with that file's path.
		list.performItemClick(null, 1, 0);
		ShadowLooper.idleMainLooper();
		ShelfBlock block = shelf.getShelfBlock();
		assertEquals(1, block.adapter.getCount());
		assertEquals(new File(dir, "小说.txt").getPath(), ((DownloadData) block.adapter.getItem(0)).localPath);
	}

	@Test
	public void editModeDeletesTheSelectedBooks() throws Exception {
		book("d1", "甲", "1", DownloadStatus.DOWNLOAD_FINISH);
		book("d2", "乙", "1", DownloadStatus.DOWNLOAD_FINISH);
		launch();
		ShelfBlock block = shelf.getShelfBlock();
		// Edit mode is entered directly. Clicking the first row selects it, and delete removes it
		// from both the list and DownloadDao.
		block.enterEditMode();
		block.listView.performItemClick(null, block.listView.getHeaderViewsCount(), 0);
		activity.findViewById(R.id.shelf_edit_delete).performClick();
		assertEquals(1, block.adapter.getCount());
		assertEquals(1, DownloadDao.getInstance().query(null, null, null, false).size());
	}

	@Test
	public void localSearchListsTheShelfBooksWhoseNameHoldsTheWord() throws Exception {
		book("s1", "三体", "1", DownloadStatus.DOWNLOAD_FINISH);
		book("s2", "围城", "1", DownloadStatus.DOWNLOAD_FINISH);
		launch();
		activity.onSearchClickListener();
		assertTrue(shelf.isSearchShowing());
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.shelf_search_input)).setText("三");
		ListView results = (ListView) popup.getContentView().findViewById(R.id.shelf_search_list);
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("三体", results.getAdapter().getItem(0));
		// 再打开一次：先前的弹窗关闭，只剩新的
		activity.onSearchClickListener();
		assertFalse(popup.isShowing());
		assertTrue(shelf.isSearchShowing());
	}

	@Test
	public void cloudSyncBringsTheServerShelfAndRecordsToTheShelf() throws Exception {
		launch();
		// The server's shelf routes are keyed by user id, so the rows are added for the user the
		// app is logged in as.
		String user = String.valueOf(LoginModel.getUserId());
		Map<String, String> mark = new HashMap<String, String>();
		mark.put("bookmarkType", "3");
		mark.put("contentId", "c1");
		mark.put("contentName", "云端书");
		mark.put("contentType", "1");
		mark.put("chapterId", "ch2");
		mark.put("chapterName", "第二章");
		mark.put("readTime", "2020-01-02 03:04:05");
		ShelfRoutes.add(server, user, ShelfRoutes.BOOKMARKS, mark);
		// The record copies the bookmark's fields with a different id and name. The await below
		// expects one shelf row and a non-empty recently-read block.
		Map<String, String> record = new HashMap<String, String>(mark);
		record.put("contentId", "r1");
		record.put("contentName", "读过的书");
		ShelfRoutes.add(server, user, ShelfRoutes.RECORDS, record);

		// What the menu's cloud sync runs once the login check passes: the dialog, then "bookmarks only".
		shelf.loginTask.execute();
		ShadowDialog.getLatestDialog().findViewById(R.id.cloud_sync_bookmarks).performClick();
		// The progress view stays visible while sync runs on another thread; await then waits for
		// the shelf row and the recently-read entry.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shelf_progress).getVisibility());
		final ShelfBlock block = shelf.getShelfBlock();
		await(() -> block.adapter.getCount() == 1 && shelf.recentlyReadBlock.findViewById(R.id.recently_read_empty)
				.getVisibility() == View.GONE);
		// The synced bookmark is also stored in BookmarkDatabase, and the progress view hides once
		// the sync is done.
		assertTrue(BookmarkDatabase.getInstance().contains("c1"));
		assertEquals(View.GONE, activity.findViewById(R.id.shelf_progress).getVisibility());
		View row = block.adapter.getView(0, null, block.listView);
		assertEquals("云端书", ((TextView) row.findViewById(R.id.shelf_item_name)).getText().toString());
	}

	@Test
	public void syncWithCoversShowsTheDownloadedCoversWithoutARefresh() throws Exception {
		launch();
		Map<String, String> mark = new HashMap<String, String>();
		mark.put("bookmarkType", "3");
		mark.put("contentId", "k1");
		mark.put("contentName", "有封面的书");
		mark.put("contentType", "1");
		String url = server.putFile("k1.png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		// With a cover URL set, the with-covers option downloads the image, and the row draws it
		// from BookImageCache's local path without the test refreshing the list.
		mark.put("coverUrl", url);
		ShelfRoutes.add(server, String.valueOf(LoginModel.getUserId()), ShelfRoutes.BOOKMARKS, mark);
		shelf.loginTask.execute();
		ShadowDialog.getLatestDialog().findViewById(R.id.cloud_sync_with_covers).performClick();
		final ShelfBlock block = shelf.getShelfBlock();
		await(() -> block.adapter.getCount() == 1
				&& cover(block.adapter.getView(0, null, block.listView)).getCreatedFromPath() != null);
		assertEquals(BookImageCache.getLocalImagePath(url),
				cover(block.adapter.getView(0, null, block.listView)).getCreatedFromPath());
	}

	@Test
	public void menuExitClosesTheApp() throws Exception {
		launch();
		key(KeyEvent.KEYCODE_MENU);
		// Tag 6 is the exit item, and clicking it finishes the activity.
		menuItem("6").performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedSyncToastsAndHidesTheProgress() throws Exception {
		launch();
		// With the server down, the sync fails on the network, so the progress shown by hand must
		// hide and a network-error toast must appear.
		server.stop();
		ShelfBlock block = shelf.getShelfBlock();
		block.showProgress();
		new BookShelfSyncManager(activity).startSync(3);
		final View progress = activity.findViewById(R.id.shelf_progress);
		await(() -> progress.getVisibility() == View.GONE);
		assertEquals(activity.getString(R.string.network_error_hint), ShadowToast.getTextOfLatestToast());
		server = ContentServer.start();
	}

	@Test
	public void downloadAllResumesPausedAndFailedBooksWithOneNotification() throws Exception {
		// Four books are stored: paused, failed, finished, and a series book. The test expects one
		// notification counting 3 books and exactly three DOWNLOAD_START service intents.
		book("p1", "暂停的书", "1", DownloadStatus.DOWNLOAD_PAUSE);
		book("p2", "失败的书", "1", DownloadStatus.DOWNLOAD_FAIL);
		book("p3", "下完的书", "1", DownloadStatus.DOWNLOAD_FINISH);
		// 还没有章节列表的系列书
		DownloadData series = new DownloadData();
		series.contentId = "p4";
		series.contentName = "系列书";
		series.contentType = "1";
		series.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
		series.isFascicle = true;
		DownloadDao.getInstance().insert(series);
		launch();
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(menuItem("86").isEnabled());
		menuItem("86").performClick();

		final NotificationManager manager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The count is read only after the notification exists and downloadingAll has cleared,
		// that is, once the bulk start is done.
		await(() -> shadowOf(manager).size() == 1 && !LocalBookShelf.downloadingAll);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("3本书正在下载", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		int started = 0;
		// Drains every started service intent but counts only DOWNLOAD_START ones, since other
		// actions may be queued too.
		for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedService()) != null;) {
			if (intent.getSerializableExtra(DownloadContentService.EXTRA_ACTION) == DownloadAction.DOWNLOAD_START) {
				started++;
			}
		}
		assertEquals(3, started);
	}

	@Test
	public void downloadItemPausesAllWhileBooksAreDownloading() throws Exception {
		launch();
		// The downloading book is inserted after launch, so item 86's pause-all label is decided
		// when the menu opens.
		book("g1", "下载中", "1", DownloadStatus.DOWNLOAD_STARTING);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(activity.getString(R.string.shelf_menu_pause_all), ((TextView) menuItem("86")).getText());
		menuItem("86").performClick();
		MainScreenHost.run(100);
		Intent intent;
		// Reads started services until one carries DOWNLOAD_ALL_PAUSE. If the intents run out
		// first, the null result throws and fails the test.
		do {
			intent = shadowOf(activity.getApplication()).getNextStartedService();
		} while (intent.getSerializableExtra(DownloadContentService.EXTRA_ACTION) != DownloadAction.DOWNLOAD_ALL_PAUSE);
	}
}
