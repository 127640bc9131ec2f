/*
 * Tests BookReader end to end against a two-chapter book "b1" served by ContentServer. The tests
 * cover page turns and chapter changes, the title and bottom bars, contents and bookmarks,
 * ordering, and reading aloud with its timer and voice fallbacks. Each test opens the reader in
 * one of two ways. open uses the notification-style intent directly; openFromShelf inserts a
 * finished download and taps the first bookshelf item. Either way, the test then waits for the
 * first chapter and, when asked, the book summary. Going offline combines the connectivity shadow
 * with NetworkStateManager.refresh, and tearDown destroys whichever activities were opened, resets
 * the database and stops the server.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bysf.client.R;
import com.bysf.client.server.BookRoutes;
import com.bysf.client.server.ContentServer;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.MainScreenHost;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.reader.OrderPromptActivity;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.WapQbActivity;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The book reader's jobs, through BookReader as the shelf and the notifications open it, with the book's
 * chapters on the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {

	/**
	 * Each chapter repeats one sentence 60 times, long enough that the tests expect several pages.
	 */
	private static final String FIRST = text("第一章的内容。", 60);
	private static final String SECOND = text("第二章讲的是另一件事。", 60);

	private ContentServer server;
	private ActivityController<BookReader> controller;
	private ActivityController<LocalMainActivity> main;
	private BookReader reader;

	/**
	 * Joins times copies of sentence; a count of zero gives an empty string.
	 */
	private static String text(String sentence, int times) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < times; i++) {
			builder.append(sentence);
		}
		return builder.toString();
	}

	@Before
	public void setUp() throws Exception {
		AppContext.setup(RuntimeEnvironment.getApplication());
		AppConfig.init(RuntimeEnvironment.getApplication());
		setOnline(true);
		server = ContentServer.start();
		// Each chapter array is id, title, text; the summary given here is what the summary panel
		// must show.
		BookRoutes.addBook(server, "b1", "测试书", "一本测试用的书", "1",
				new String[] { "c1", "第一章", FIRST }, new String[] { "c2", "第二章", SECOND });
	}

	@After
	public void tearDown() {
		// A controller stays null when the test never opened that activity, as in
		// orderPromptOpensTheOrderPage.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (main != null) {
			main.pause().stop().destroy();
		}
		DatabaseManager.resetAll();
		server.stop();
	}

	/**
	 * A null active network means offline; refresh runs after each change so NetworkStateManager
	 * sees the new state.
	 */
	private static void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		NetworkStateManager.refresh();
	}

	/** Opens the book as LocalMainActivity's notification intent does; path is a downloaded chapter or null. */
	private void open(String path) throws Exception {
		// CHAPTER_NUM_TAG 0 opens the first chapter; with PATH null, its text has to come from the
		// server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReader.class)
				.putExtra("CONTENT_ID_TAG", "b1").putExtra("BOOKNAME_TAG", "测试书").putExtra("PATH", path)
				.putExtra("CHAPTER_NUM_TAG", 0).putExtra("DOWNLOAD_FLAG", true).putExtra("COME_FROM_OFFLINE", true);
		controller = Robolectric.buildActivity(BookReader.class, intent).setup();
		reader = controller.get();
		waitFor(true);
	}

	/** Opens the book as a new user does: its first chapter downloaded, from the launcher's bookshelf tab. */
	private void openFromShelf() throws Exception {
		DownloadData book = new DownloadData();
		book.contentId = "b1";
		book.contentName = "测试书";
		book.contentType = "1";
		book.chapterId = "c1";
		// The row points at a real temporary file holding FIRST and is marked DOWNLOAD_FINISH.
		book.localPath = File.createTempFile("chapter", ".txt").getPath();
		book.status = DownloadStatus.DOWNLOAD_FINISH.ordinal();
		FileOutputStream out = new FileOutputStream(book.localPath);
		out.write(FIRST.getBytes("UTF-8"));
		out.close();
		DownloadDao.getInstance().insert(book);
		main = MainScreenHost.launch(new Intent(Intent.ACTION_MAIN), 300);
		main.get().showBookshelf();
		ListView shelf = (ListView) main.get().findViewById(R.id.shelf_list);
		shelf.performItemClick(null, shelf.getHeaderViewsCount(), 0);
		// The reader is built from the intent the shelf click started, so it gets exactly the
		// extras the shelf sets.
		controller = Robolectric.buildActivity(BookReader.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		reader = controller.get();
		waitFor(true);
	}

	/** Lets the main looper take the server's answer (the book's details arrive with it). */
	private void waitFor(boolean details) throws InterruptedException {
		// A non-null chapterText marks a loaded chapter; bookAbstract is awaited as well only when
		// details is true.
		await(() -> reader.chapterText != null && (!details || reader.bookAbstract != null));
	}

	/**
	 * Polls up to 3000 times, 10 ms apart (about 30 seconds), idling the main looper each time. It
	 * returns quietly on timeout, leaving the failure to the next assertion.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Sends a lone ACTION_UP at that fraction of the width and half the height. In these tests 0.9
	 * turns forward, 0.1 turns back and 0.5 opens the menu.
	 */
	private void tap(View view, float xFraction) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() * xFraction,
				view.getHeight() / 2f, 0));
	}

	private void click(int id) {
		reader.findViewById(id).performClick();
	}

	/**
	 * Advances the main looper's clock by millis, running the delayed work due in that time.
	 */
	private static void run(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Pops an intent from the application's shadow record of started activities.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void opensTheDownloadedChapterAndTurnsPagesIntoTheNextChapter() throws Exception {
		File file = File.createTempFile("chapter", ".txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(FIRST.getBytes("UTF-8"));
		out.close();
		open(file.getPath());
		// Sixty sentences must take more than one page, and the first page must show the start of
		// FIRST.
		assertTrue(reader.pageStarts.size() > 1);
		assertEquals(reader.pageContent, reader.pageView.getText().toString());
		assertTrue(FIRST.startsWith(reader.pageContent));

		tap(reader.pageView, 0.9f);
		assertEquals(1, reader.pageIndex);
		tap(reader.pageView, 0.1f);
		assertEquals(0, reader.pageIndex);
		// A back tap on the first page stays put and shows a toast.
		tap(reader.pageView, 0.1f);
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());

		// past the chapter's last page the next chapter comes from the server
		reader.paginate(FIRST.length() - 1);
		tap(reader.pageView, 0.9f);
		waitFor(false);
		assertEquals(1, reader.chapterIndex);
		assertTrue(SECOND.startsWith(reader.pageContent));
	}

	@Test
	public void titleBarLeavesAddsToShelfAfterLoginCommentsAndShowsTheSummary() throws Exception {
		open(null);
		// While offline, the add-to-shelf button shows the network toast and adds nothing.
		setOnline(false);
		click(R.id.addtoBookshelf_btn);
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertFalse(BookmarkDatabase.getInstance().contains("b1"));

		setOnline(true);
		click(R.id.addtoBookshelf_btn);
		// Online but not logged in, the button first opens LoginActivity; running
		// LoginActivity.task completes the add, and the button then reads as already on the shelf
		// and is disabled.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		LoginActivity.task.execute();
		assertTrue(BookmarkDatabase.getInstance().contains("b1"));
		TextView shelfButton = (TextView) reader.findViewById(R.id.addtoBookshelf_btn);
		assertEquals("已在书架", shelfButton.getText().toString());
		assertFalse(shelfButton.isEnabled());

		click(R.id.comment_layout);
		// Discards the login page the comment button starts; the comment page is the next intent
		// after the login task runs.
		nextStarted();
		LoginActivity.task.execute();
		Intent comment = nextStarted();
		assertEquals(WapQbActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "/r/comment.a?bid=b1", comment.getStringExtra(WapQbActivity.URL_TAG));

		click(R.id.abstract_layout);
		assertEquals("一本测试用的书", reader.contentsView.abstractView.getText().toString());

		click(R.id.back_layout);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void bottomBarFontBrightnessDayNightOrientationAndProgress() throws Exception {
		open(null);
		tap(reader.pageView, 0.5f);
		// A middle tap opens the menu together with its progress bar.
		assertTrue(reader.menuManager.isShowing());
		assertTrue(reader.progressView.isShown());

		// progress: the bar jumps through the whole book
		reader.progressListener.onProgressChanged(75f);
		waitFor(false);
		assertEquals(1, reader.chapterIndex);
		assertNotNull(reader.savedPosition);

		click(R.id.button_fontsize);
		assertTrue(reader.popupManager.isShowing());
		// Records the page count first, so the test can show that a larger font needs more pages.
		int pages = reader.pageStarts.size();
		reader.displaySettingView.findViewById(R.id.display_font_increase).performClick();
		// One font increase gives 22. One brightness step down gives 230, which the window applies
		// as 230/255.
		assertEquals(22, reader.fontSize);
		assertTrue(reader.pageStarts.size() > pages);
		reader.displaySettingView.findViewById(R.id.light_down).performClick();
		assertEquals(230, AppConfig.getBrightness());
		assertEquals(230 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.01f);
		reader.popupManager.dismiss();
		// Dismissing the popup must set ReaderDisplaySettingView's static dismissed flag.
		assertTrue(ReaderDisplaySettingView.dismissed);

		// The menu is reopened with a middle tap before each of the next buttons.
		tap(reader.pageView, 0.5f);
		click(R.id.button_day);
		assertTrue(AppConfig.isNightMode());
		assertEquals("夜间", ((TextView) reader.findViewById(R.id.bottom_day_text)).getText().toString());

		tap(reader.pageView, 0.5f);
		click(R.id.button_orientation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		assertFalse(reader.menuManager.isShowing());
	}

	@Test
	public void morePanelShowsItsButtonsAsEnabled() throws Exception {
		open(null);
		tap(reader.pageView, 0.5f);
		click(R.id.more_layout);
		assertTrue(reader.moreView.isShown());
		assertEquals(View.VISIBLE, reader.moreView.downloadButton.getVisibility());
		assertEquals(View.GONE, reader.moreView.presentButton.getVisibility());

		reader.moreView.ticketButton.performClick();
		assertEquals(server.getBaseUrl() + "/r/ticket.a?bid=b1", nextStarted().getStringExtra(WapQbActivity.URL_TAG));
		tap(reader.pageView, 0.5f);
		// With download type "0", the download button must be hidden the next time the panel
		// opens.
		reader.downloadType = "0";
		click(R.id.more_layout);
		assertEquals(View.GONE, reader.moreView.downloadButton.getVisibility());
		reader.moreView.detailButton.performClick();
		assertEquals(View.VISIBLE, reader.contentsView.abstractView.getVisibility());
	}

	@Test
	public void contentsOpenAChapterAndABookmark() throws Exception {
		open(null);
		tap(reader.pageView, 0.5f);
		click(R.id.button_contents);
		assertFalse(reader.contentsView.isClosed());
		assertEquals(2, reader.contentsView.listView.getAdapter().getCount());

		// Position 1 is the second chapter, which then loads from the server.
		reader.contentsView.listView.performItemClick(null, 1, 1);
		waitFor(false);
		assertEquals(1, reader.chapterIndex);
		tap(reader.pageView, 0.9f);
		// Remembers where the second page of chapter 2 starts; the bookmark must bring the reader
		// back there.
		int marked = reader.pageStarts.get(reader.pageIndex);

		reader.contentsView.open();
		click(R.id.contents_add_bookmark);
		// After the add, the list shows the single bookmark.
		assertEquals(1, reader.contentsView.listView.getAdapter().getCount());
		// Goes back to chapter 1, so opening the bookmark has to change chapter.
		reader.openChapter(0, 0);
		waitFor(false);
		reader.contentsView.open();
		click(R.id.contents_tab_bookmarks);
		reader.contentsView.listView.performItemClick(null, 0, 0);
		waitFor(false);
		assertEquals(1, reader.chapterIndex);
		assertEquals(marked, (int) reader.pageStarts.get(reader.pageIndex));
	}

	private String status() {
		return ((TextView) reader.ttsMoreView.findViewById(R.id.tts_play_status_text)).getText().toString();
	}

	@Test
	public void readAloudStartsHighlightsPausesResumesTurnsPagesAndStops() throws Exception {
		// A high speech speed; the 30-second run below must carry the speech onto a later page.
		AppConfig.setTtsSpeed(9);
		open(null);
		tap(reader.pageView, 0.5f);
		click(R.id.button_voice);
		assertTrue(reader.ttsActive);
		run(500);
		assertTrue(reader.ttsMoreView.isShown());
		assertEquals("正在朗读，点击暂停", status());
		Spanned page = (Spanned) reader.pageView.getText();
		// Exactly one background span marks the sentence being read.
		assertEquals(1, page.getSpans(0, page.length(), BackgroundColorSpan.class).length);

		click(R.id.tts_item_playbtn_relative_layout);
		// Each click on the play button toggles the synthesizer's tts_play_state, from "1" to "3"
		// and back.
		assertEquals("3", reader.speechSynthesizer.getParameter("tts_play_state"));
		assertEquals("点击开始朗读", status());
		click(R.id.tts_item_playbtn_relative_layout);
		assertEquals("1", reader.speechSynthesizer.getParameter("tts_play_state"));

		// the speech goes on over the page's end to the next page
		run(30000);
		assertTrue(reader.pageIndex > 0);
		// Finishing through controlListener ends reading and leaves tts_play_state at "0".
		reader.controlListener.onTtsTypeChanged(ReaderAction.TTSFINISHBUTTON);
		assertFalse(reader.ttsActive);
		assertEquals("0", reader.speechSynthesizer.getParameter("tts_play_state"));
	}

	@Test
	public void progressJumpIntoAnotherChapterKeepsTheInChapterPlace() throws Exception {
		openFromShelf();
		tap(reader.pageView, 0.5f);
		run(100);
		SeekBar bar = reader.progressView.seekBar;
		tap(bar, 0.75f);
		// the second of two chapters, as far into it as the bar is past its half
		int place = (int) ((bar.getProgress() / 500f - 1) * SECOND.length());
		waitFor(false);
		assertEquals(1, reader.chapterIndex);
		int start = reader.pageStarts.get(reader.pageIndex);
		// start > 0 rules out reopening chapter 2 at its beginning.
		assertTrue(start > 0 && start <= place && place < start + reader.pageContent.length());
	}

	/** Starts reading aloud from the bottom bar. */
	private void readAloud() {
		tap(reader.pageView, 0.5f);
		click(R.id.button_voice);
		run(500);
	}

	@Test
	public void readAloudPanelsFinishButtonStopsReading() throws Exception {
		openFromShelf();
		readAloud();
		click(R.id.tts_finish_button);
		run(500);
		assertFalse(reader.ttsActive);
		assertEquals("0", reader.speechSynthesizer.getParameter("tts_play_state"));
		assertFalse(reader.ttsMoreView.isShown());
	}

	@Test
	public void aPageTapWhileReadingShowsTheHiddenPanelAgain() throws Exception {
		openFromShelf();
		readAloud();
		// After five seconds of reading, the panel has hidden itself; a middle tap must bring it
		// back without stopping speech.
		run(5000);
		assertFalse(reader.ttsMoreView.isShown());
		tap(reader.pageView, 0.5f);
		run(500);
		assertTrue(reader.ttsMoreView.isShown());
		assertTrue(reader.ttsActive);
	}

	@Test
	public void aVoiceChangeRestartsAtTheSentenceBeingReadInBothOrientations() throws Exception {
		openFromShelf();
		readAloud();
		for (boolean vertical : new boolean[] { false, true }) {
			// The static is changed between passes on the same reader, and both passes expect the
			// same restart rule.
			BookReader.isVertical = vertical;
			run(3000);
			Spanned page = (Spanned) reader.pageView.getText();
			int reading = page.getSpanStart(page.getSpans(0, page.length(), BackgroundColorSpan.class)[0]);
			assertTrue(reading > 0);
			((ViewGroup) reader.findViewById(R.id.reader_layout_voice_type)).getChildAt(2).performClick();
			assertEquals(reading, reader.textParser.offset);
		}
	}

	@Test
	public void aChapterNotOrderedOpensTheOrderPrompt() throws Exception {
		BookRoutes.setOrdered(server, "b1", false);
		openFromShelf();
		tap(reader.pageView, 0.5f);
		click(R.id.button_contents);
		reader.contentsView.listView.performItemClick(null, 1, 1);
		// The refused chapter shows the order message in place of its text and starts
		// OrderPromptActivity for b1.
		await(() -> "本书需要订购后才能继续阅读".equals(reader.pageView.getText().toString()));
		Intent prompt = nextStarted();
		assertEquals(OrderPromptActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals("b1", prompt.getStringExtra("CONTENT_ID_TAG"));

		// once the test orders the book its chapters open
		BookRoutes.setOrdered(server, "b1", true);
		reader.contentsView.open();
		reader.contentsView.listView.performItemClick(null, 1, 1);
		waitFor(false);
		assertTrue(SECOND.startsWith(reader.pageContent));
	}

	private String timerText() {
		return ((TextView) reader.ttsMoreView.findViewById(R.id.tts_timer_show)).getText().toString();
	}

	@Test
	public void sleepTimerCountsOnlyWhileSpeakingAndStopsReading() throws Exception {
		AppConfig.setTtsSpeed(1);
		open(null);
		reader.startTts();
		click(R.id.tts_timer_button);
		((ViewGroup) reader.ttsMoreView.findViewById(R.id.tts_timer_layout)).getChildAt(0).performClick();
		assertEquals("10:00", timerText());
		// Five minutes of speaking, then an hour paused, must leave 05:00, so the timer only
		// counts while speaking. Five more speaking minutes end reading with a toast.
		run(5 * 60000 + 500);
		reader.performAction(ReaderAction.TTSBUTTON);
		run(60 * 60000);
		assertTrue(reader.ttsActive);
		assertEquals("05:00", timerText());
		reader.performAction(ReaderAction.TTSBUTTON);
		run(5 * 60000 + 1000);
		assertFalse(reader.ttsActive);
		assertEquals("定时已到，朗读结束", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlineVoiceErrorFallsBackToTheLocalVoiceOrStops() throws Exception {
		open(null);
		reader.startTts();
		setOnline(false);
		// A restart while offline, with no local voice present, stops reading and shows the
		// network toast.
		reader.restartTts();
		run(500);
		assertFalse(reader.ttsActive);
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());

		// A voice file under plugins/04 makes a local voice available, so the next failed online
		// start switches to it and keeps playing.
		File voices = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plugins/04");
		voices.mkdirs();
		new File(voices, "female").createNewFile();
		reader.startTts();
		run(500);
		assertEquals("在线语音不可用，已切换到本地语音", ShadowToast.getTextOfLatestToast());
		assertFalse(reader.isOnlineVoice);
		assertEquals("1", reader.speechSynthesizer.getParameter("tts_play_state"));
	}

	@Test
	public void resumingOnlineSpeechOfflineOffersRetryAndCancel() throws Exception {
		open(null);
		reader.startTts();
		run(500);
		reader.performAction(ReaderAction.TTSBUTTON);
		setOnline(false);
		reader.performAction(ReaderAction.TTSBUTTON);
		// Resuming while offline shows the retry dialog and stays paused; its cancel button closes
		// it without resuming.
		assertTrue(reader.retryDialog.isShowing());
		assertTrue(reader.ttsPaused);
		reader.retryDialog.findViewById(R.id.reader_dialog_negative).performClick();
		assertFalse(reader.retryDialog.isShowing());
		assertTrue(reader.ttsPaused);

		reader.performAction(ReaderAction.TTSBUTTON);
		setOnline(true);
		// After going back online, retry closes the dialog and playback resumes.
		reader.retryDialog.findViewById(R.id.reader_dialog_positive).performClick();
		run(500);
		assertFalse(reader.retryDialog.isShowing());
		assertEquals("1", reader.speechSynthesizer.getParameter("tts_play_state"));
	}

	@Test
	public void orderPromptOpensTheOrderPage() {
		OrderPromptActivity prompt = Robolectric.buildActivity(OrderPromptActivity.class,
				new Intent().putExtra("CONTENT_ID_TAG", "b1")).setup().get();
		prompt.findViewById(R.id.order_prompt_btn).performClick();
		Intent order = shadowOf(prompt).getNextStartedActivityForResult().intent;
		assertEquals(WapQbActivity.class.getName(), order.getComponent().getClassName());
		// The order page URL uses a fixed host, not the local server, with the book id as bid.
		assertEquals("http://wap.reader.example/r/viewbook.a?type=1&bid=b1", order.getStringExtra(WapQbActivity.URL_TAG));
		assertEquals("订购", order.getStringExtra(WapQbActivity.TITLE_TAG));
	}
}
