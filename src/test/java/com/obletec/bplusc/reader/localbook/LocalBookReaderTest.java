/*
 * Drives LocalBookReader under Robolectric against a 100-line UTF-8 text file written fresh before
 * each test. The reader is opened either with a shelf-style intent carrying the file path or with
 * an ACTION_VIEW intent holding the file's URI. Taps and drags are synthesized as full down, move
 * and up sequences on the page widget, and the main looper is then advanced so page-flip
 * animations end before offsets are compared. Network changes go through the shadow
 * ConnectivityManager plus a connectivity broadcast. Plugin arrival and preset-book deletion reach
 * the open reader as broadcasts.
 */
package com.obletec.bplusc.reader.localbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bysf.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.common.ClientInfo;
import com.obletec.bplusc.plugin.PluginDialog;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ui.ColorResolver;
import com.obletec.bplusc.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The local reader as the shelf (EXTRA_FILE_PATH) and LocalBookDistribution (data URI) open it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBookReaderTest {

	private Context app;
	private File book;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test gets the same file with lines 第1行文字。 through
		// 第100行文字。, which is enough text for the offset to move past the first page.
		app = RuntimeEnvironment.getApplication();
		AppContext.setup(app);
		AppConfig.init(app);
		ColorResolver.init(app);
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 100; i++) {
			text.append("第").append(i).append("行文字。\n");
		}
		// Overwrites novel.txt in the app's files directory, which both openers read: the shelf
		// opener passes book.getPath() and the data-URI test passes Uri.fromFile(book).
		book = new File(app.getFilesDir(), "novel.txt");
		FileOutputStream out = new FileOutputStream(book);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
	}

	private LocalBookReader open(Intent intent) {
		// The ACTION_VIEW intents carry only an action and a URI, so setClass is what points them
		// at LocalBookReader. setup() runs create, start and resume, so the page widget is laid
		// out and has a size before touch() reads it.
		intent.setClass(app, LocalBookReader.class);
		return Robolectric.buildActivity(LocalBookReader.class, intent).setup().get();
	}

	private LocalBookReader openFromShelf(String contentId) {
		// contentId becomes the CONTENT_ID_TAG extra; tests pass null unless they check that a
		// preset-book deletion broadcast for that id closes the reader.
		Intent intent = new Intent().putExtra(LocalBookReader.EXTRA_OPEN_TYPE, LocalBookReader.OPEN_TYPE_FILE)
				.putExtra(LocalBookReader.EXTRA_FILE_PATH, book.getPath()).putExtra("CONTENT_ID_TAG", contentId);
		return open(intent);
	}

	/** Touches the page at the given fractions of its size, moving by dx before letting go */
	private static void touch(LocalBookReader reader, float fx, float fy, float dx) {
		// The screen point is the widget's window origin plus a fraction of its size; with the
		// widget at x 0 and 480 wide, fx 0.9 gives x 432 and fx 0.1 gives 48.
		int[] at = new int[2];
		reader.pageFlipWidget.getLocationInWindow(at);
		float x = at[0] + reader.pageFlipWidget.getWidth() * fx;
		float y = at[1] + reader.pageFlipWidget.getHeight() * fy;
		long down = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// With dx zero only down and up are sent, which the reader sees as a tap; otherwise two
		// moves at half and full dx, 20 ms apart, make a drag released at x + dx.
		if (dx != 0) {
			reader.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
			reader.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		}
		reader.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	private static void settle() {
		// Advances the main looper's clock by 500 ms, letting a started page-flip animation run to
		// its end and post its result.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	private static void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the active network with a Wi-Fi entry in the connected or disconnected state;
		// the reader learns of a change only when a CONNECTIVITY_ACTION broadcast follows, as the
		// voice test sends.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void pagesTurnByTapAndSwipeAndTheMiddleOpensTheMenu() {
		LocalBookReader reader = openFromShelf(null);
		// the guide covers the page on the first open and a tap closes it without turning
		touch(reader, 0.9f, 0.5f, 0);
		assertEquals(View.GONE, reader.overlayView.getVisibility());
		assertEquals(0, reader.readPosition.offset);

		// At offset 0, a tap on the left tenth of the page goes backwards, so it only shows the
		// reach-head toast.
		touch(reader, 0.1f, 0.5f, 0);
		assertEquals(app.getString(R.string.bookreader_reach_head), ShadowToast.getTextOfLatestToast());
		touch(reader, 0.9f, 0.5f, 0);
		settle();
		// second is the start offset of page two; the swipe must move past it, and the backward
		// tap must return to it exactly.
		int second = reader.readPosition.offset;
		assertTrue(second > 0 && reader.pageController.getPageText().startsWith("第"));
		// Starting at 0.6 of the width and dragging left by half the width turns forward, just
		// like a right-side tap.
		touch(reader, 0.6f, 0.5f, -reader.pageFlipWidget.getWidth() / 2);
		settle();
		assertTrue(reader.readPosition.offset > second);
		touch(reader, 0.1f, 0.5f, 0);
		settle();
		assertEquals(second, reader.readPosition.offset);
		assertTrue(reader.pageFlipWidget.isIdle());

		// A tap at the centre toggles the menu title bar instead of turning: the first tap shows
		// it and the second hides it.
		touch(reader, 0.5f, 0.5f, 0);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.local_book_title_bar).getVisibility());
		touch(reader, 0.5f, 0.5f, 0);
		assertEquals(View.GONE, reader.findViewById(R.id.local_book_title_bar).getVisibility());
	}

	@Test
	public void aShortDragRollsBackAndATouchDuringTheFlipFinishesIt() {
		LocalBookReader reader = openFromShelf(null);
		// Closes the first-open guide directly, so the first touch is not spent on it.
		reader.overlayView.close();
		// A leftward drag of a tenth of the width is too short to commit, so after the animation
		// the offset is still 0.
		touch(reader, 0.6f, 0.5f, -reader.pageFlipWidget.getWidth() / 10);
		settle();
		assertEquals(0, reader.readPosition.offset);

		// Right after the tap the widget is still animating, yet readPosition already holds the
		// next page's offset, which is kept in next.
		touch(reader, 0.9f, 0.5f, 0);
		assertFalse(reader.pageFlipWidget.isIdle());
		int next = reader.readPosition.offset;
		long down = SystemClock.uptimeMillis();
		// A new ACTION_DOWN on the widget during the flip ends the animation at once and leaves
		// the widget idle; the settle that follows shows the turned page was kept.
		reader.pageFlipWidget.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(reader.pageFlipWidget.isIdle());
		settle();
		assertEquals(next, reader.readPosition.offset);
		assertTrue(next > 0);
	}

	@Test
	public void aDataUriOpensTheFileAndAMissingFileClosesTheReader() {
		LocalBookReader reader = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(book)));
		assertTrue(reader.pageController.text.startsWith("第1行文字。"));
		// A URI to a file that was never written makes the reader finish itself and show the
		// open-failed toast.
		LocalBookReader missing = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(app.getFilesDir(), "gone.txt"))));
		assertTrue(missing.isFinishing());
		assertEquals(app.getString(R.string.localbook_open_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voiceReadingWaitsForTheNetworkTheMiddleTapShowsItsPanelAndFinishStopsIt() {
		// Starting offline makes the voice start wait for a connection instead of reading.
		setOnline(false);
		// a sentence of n characters takes n * 200 ms at this speed
		AppConfig.setTtsSpeed(5);
		LocalBookReader reader = openFromShelf(null);
		reader.overlayView.close();
		// The centre tap opens the menu that holds the voice button.
		touch(reader, 0.5f, 0.5f, 0);
		reader.findViewById(R.id.button_voice).performClick();
		assertTrue(reader.isVoiceMode);
		settle();
		assertTrue(reader.isWaitingForNetwork);

		setOnline(true);
		// Going online alone is not enough; the connectivity broadcast is what clears
		// isWaitingForNetwork.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertFalse(reader.isWaitingForNetwork);
		// the stand-in engine reads the page, then the reader turns to the next one
		ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
		// At this speed a six-character line such as the first takes 1.2 s, so 25 s of looper time
		// covers many lines; an offset above 0 shows the reader turned the page after reading it.
		assertTrue(reader.readPosition.offset > 0);

		// hidden, as the panel's slide-out leaves it (the host doesn't run view animations)
		reader.voicePanel.clearAnimation();
		reader.voicePanel.setVisibility(View.GONE);
		// In voice mode the centre tap shows the voice panel rather than the title bar, which
		// stays hidden.
		touch(reader, 0.5f, 0.5f, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, reader.voicePanel.getVisibility());
		assertEquals(View.GONE, reader.findViewById(R.id.local_book_title_bar).getVisibility());
		reader.findViewById(R.id.tts_finish_button).performClick();
		assertFalse(reader.isVoiceMode);
	}

	@Test
	public void receiverOffersTheVoicePluginAndClosesADeletedPresetBook() throws Exception {
		// Opened with content id p1, so the deletion broadcasts below can be matched against it.
		LocalBookReader reader = openFromShelf("p1");
		// The female-voice directory and the plugin_info entries for plugin 04 are put in place,
		// and reloaded by ClientInfo.refresh(), before the unzip-completed broadcast arrives.
		new File(app.getFilesDir(), "plugins/04").mkdirs();
		new File(app.getFilesDir(), "plugins/04/female").createNewFile();
		app.getSharedPreferences("plugin_info", Context.MODE_PRIVATE).edit().putString("04.url", "http://127.0.0.1/04.zip")
				.putString("04.description", "本地女声").commit();
		ClientInfo.refresh();
		// PLUGIN_IS_SUCCESS is sent as the string "true", not as a boolean extra.
		app.sendBroadcast(new Intent("PLUGIN_UNZIP_COMPLETEDcom.bysf.client").putExtra("PLUGIN_ID_TAG", "04")
				.putExtra("PLUGIN_IS_SUCCESS", "true"));
		ShadowLooper.idleMainLooper();
		PluginDialog dialog = (PluginDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Accepting the prompt switches the reader to the local female voice.
		dialog.findViewById(R.id.reader_dialog_positive).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(ReaderAction.LOC_VOICE_FEMALE, reader.voiceType);

		// A deletion for another content id, p2, leaves the reader open; only the matching p1
		// finishes it.
		app.sendBroadcast(new Intent("action_preset_book_delcom.bysf.client").putExtra("CONTENT_ID_TAG", "p2"));
		ShadowLooper.idleMainLooper();
		assertFalse(reader.isFinishing());
		app.sendBroadcast(new Intent("action_preset_book_delcom.bysf.client").putExtra("CONTENT_ID_TAG", "p1"));
		ShadowLooper.idleMainLooper();
		assertTrue(reader.isFinishing());
	}
}
