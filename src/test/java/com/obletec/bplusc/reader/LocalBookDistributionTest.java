/*
 * Checks how the LocalBookDistribution splash, opened with a file's ACTION_VIEW intent, routes the
 * file after a one-second delay. A PDF goes to PDFMainActivity when the folder plugins/0203
 * exists; otherwise a toast shows and LocalMainActivity starts. A text file goes to
 * LocalMainActivity with the original intent carried inside. open checks that the splash picture
 * shows, that nothing starts before the delay, and that the splash finishes after it.
 */
package com.obletec.bplusc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bysf.client.R;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.obletec.bplusc.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalBookDistributionTest {

	@Before
	public void setUp() {
		// this test's application (the statics outlive a test)
		AppContext.setup(RuntimeEnvironment.getApplication());
	}

	/** Opens path the way a file manager does: the splash picture shows, and a second later the file is routed */
	private static LocalBookDistribution open(String path) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)));
		LocalBookDistribution splash = Robolectric.buildActivity(LocalBookDistribution.class, view).setup().get();
		// The content view's first child is the splash picture; it must be an ImageView that has a
		// background.
		View picture = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(picture instanceof ImageView && picture.getBackground() != null);
		// Nothing may start before the delay has run.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Advances the main looper one second, which runs the delayed routing.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		return splash;
	}

	@Test
	public void pdfGoesToThePdfReaderWhenItsPluginIsThere() {
		// An existing plugins/0203 folder under the files directory counts as the PDF plugin being
		// installed.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "plugins/0203").mkdirs();
		LocalBookDistribution splash = open("/sdcard/book/manual.pdf");
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(PDFMainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("/sdcard/book/manual.pdf", started.getData().getPath());
		// 大写的扩展名也是PDF
		assertEquals(PDFMainActivity.class.getName(),
				shadowOf(open("/sdcard/book/REPORT.PDF")).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingTheSplashAndComingBackKeepsItsPicture() {
		// Goes through pause, stop, restart and resume; the picture's bitmap must not be recycled
		// afterwards.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/book/novel.txt")));
		ActivityController<LocalBookDistribution> splash = Robolectric.buildActivity(LocalBookDistribution.class, view)
				.setup().pause().stop().restart().start().resume();
		View picture = ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0);
		assertFalse(((BitmapDrawable) picture.getBackground()).getBitmap().isRecycled());
	}

	@Test
	public void pdfWithoutPluginPromptsAndOpensTheMainScreen() {
		LocalBookDistribution splash = open("/sdcard/book/manual.pdf");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.plug_in_pdf_download_toast),
				ShadowToast.getTextOfLatestToast());
		assertEquals(LocalMainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void textFileWaitsForTheMainScreenToStartFirst() {
		LocalBookDistribution splash = open("/sdcard/book/novel.txt");
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(LocalMainActivity.class.getName(), started.getComponent().getClassName());
		// Both flags must be true, and the original intent, with its file path intact, travels in
		// the SMS_wakeupintent extra.
		assertTrue(started.getBooleanExtra("SMS", false) && started.getBooleanExtra("IS_FROM_DOWNLOAD", false));
		assertEquals("/sdcard/book/novel.txt", ((Intent) started.getParcelableExtra("SMS_wakeupintent")).getData().getPath());
	}
}
