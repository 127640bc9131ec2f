/*
 * Opens an eleven-page PDF in PDFMainActivity and checks how the title, the previous and next
 * buttons and the seek bar stay in step as pages turn. writePdf builds a small PDF in the app's
 * files directory. The shadow PDF renderer listed in @Config stands in for the platform renderer,
 * so no real rendering is needed. Seek-bar drags are simulated by calling the bar's change
 * listener in the order a real touch would: start tracking, progress changed, stop tracking.
 */
package com.obletec.bplusc.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bysf.client.R;
import com.bysf.client.host.ShadowPdfRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class })
public class PDFMainActivityTest {

	/** A PDF of the given number of A-size pages */
	static File writePdf(String name, int pages) throws Exception {
		// The document holds one Pages node whose Count is the page count, and one Page object per
		// page numbered from 3 up, each with a 200 by 300 MediaBox; ISO-8859-1 is used so each
		// character becomes exactly one byte.
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Count ")
				.append(pages).append(">>endobj\n");
		for (int i = 0; i < pages; i++) {
			pdf.append(i + 3).append(" 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 300]>>endobj\n");
		}
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(pdf.append("trailer<</Root 1 0 R>>\n%%EOF").toString().getBytes("ISO-8859-1"));
		out.close();
		return file;
	}

	@Test
	public void pagesTurnByButtonsAndSeekBar() throws Exception {
		// The activity is started the way an external viewer would be, with ACTION_VIEW on a file
		// URI, and the title is expected to show the file name.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(writePdf("manual.pdf", 11)));
		PDFMainActivity activity = Robolectric.buildActivity(PDFMainActivity.class, intent).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.title_text);
		Button prev = (Button) activity.findViewById(R.id.prechapter_button);
		Button next = (Button) activity.findViewById(R.id.nextchapter_button);
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_control_panel_seekbar);
		assertEquals("manual.pdf", title.getText().toString());
		assertFalse(prev.isEnabled());
		assertEquals(0, seekBar.getProgress());

		// The asserted values fit progress = pageIndex × 100 / (pages − 1): with 11 pages, one
		// step forward gives 1 × 100 / 10 = 10, and a drag to 50 maps back to index 5, which is
		// page 6.
		next.performClick();
		assertTrue(prev.isEnabled());
		assertEquals(10, seekBar.getProgress());

		// dragging to 50 % points at page 6 of 11: the popup says so, letting go turns there
		shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
		seekBar.setProgress(50);
		// setProgress on its own reports fromUser as false, so the listener is also called
		// directly with true, as a finger drag would.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
		// The page popup is not a child of the activity's views, so it is fetched from the
		// application shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("约第6页", ((TextView) popup.getContentView().findViewById(R.id.pop_pdf_page)).getText().toString());
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertFalse(popup.isShowing());
		assertEquals(50, seekBar.getProgress());

		// the last page disables "next"
		seekBar.setProgress(100);
		// Progress 100 is index 10, the last of the 11 pages.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 100, true);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertFalse(next.isEnabled());
	}
}
