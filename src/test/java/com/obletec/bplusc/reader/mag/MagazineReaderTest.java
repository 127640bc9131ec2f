/*
 * Opens MagazineReader the way the shelf does: a DownloadData row is handed to
 * ShelfBlock.openBook, and the activity is built from the intent the shelf activity started.
 * Magazine m1 and its two articles are served by a ContentServer started before each test. The
 * test polls until the articles arrive, then presses the title bar's shelf, bookmark, info,
 * download and back controls and checks the bookmark and download databases and the view states.
 * After each test the activity is torn down and all databases are reset.
 */
package com.obletec.bplusc.reader.mag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.bysf.client.R;
import com.bysf.client.server.BookRoutes;
import com.bysf.client.server.ContentServer;
import com.obletec.bplusc.bookshelf.ShelfBlock;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.util.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The magazine reader's jobs through MagazineReader as the shelf opens it, with the magazine on the server
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineReaderTest {

	private ContentServer server;
	private ActivityController<MagazineReader> controller;

	@Before
	public void setUp() throws Exception {
		AppContext.setup(RuntimeEnvironment.getApplication());
		AppConfig.init(RuntimeEnvironment.getApplication());
		server = ContentServer.start();
		// Each article array holds an id, a title and the text; the reader must show a2's text
		// because the shelf row's chapterId names a2.
		BookRoutes.addBook(server, "m1", "读者", "本期目录与导读", "1", new String[] { "a1", "卷首语", "第一篇" },
				new String[] { "a2", "人物", "第二篇文章的内容" });
	}

	@After
	public void tearDown() {
		// Runs the activity through its remaining lifecycle, then resets the databases and stops
		// the server, so the next test starts empty.
		controller.pause().stop().destroy();
		DatabaseManager.resetAll();
		server.stop();
	}

	@Test
	public void shelfOpensMagazineAndTitleBarAddsBookmarksShowsInfoDownloads() throws Exception {
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		DownloadData row = new DownloadData();
		row.contentId = "m1";
		row.contentName = "读者";
		row.contentType = "3";
		row.chapterId = "a2";
		ShelfBlock.openBook(shelf, row, 121);
		// The intent is taken from the shelf's shadow rather than launched, and is used unchanged
		// to build the reader.
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals(MagazineReader.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(MagazineReader.class, intent).setup();
		MagazineReader reader = controller.get();
		TextView content = (TextView) reader.findViewById(R.id.mag_content);
		// The articles arrive off the main thread, so the loop sleeps in real time and drains the
		// main looper until they are posted, giving up after 60 s.
		for (long end = System.currentTimeMillis() + 60000; reader.articles.length == 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("第二篇文章的内容", content.getText().toString());

		Button shelfButton = (Button) reader.findViewById(R.id.addtoBookshelf_btn);
		// Adding to the shelf stores the magazine with content type "3", then marks the button as
		// already on the shelf and disables it.
		shelfButton.performClick();
		assertTrue(BookmarkDatabase.getInstance().contains("m1"));
		assertEquals("3", BookmarkDatabase.getInstance().queryBookmark("content_id=?", new String[] { "m1" }).contentType);
		assertEquals("已在书架", shelfButton.getText().toString());
		assertFalse(shelfButton.isEnabled());

		// The layout click adds a bookmark, and the inner bookmark view's click removes it.
		reader.findViewById(R.id.bookmark_layout).performClick();
		assertTrue(reader.titleBar.isBookmarked());
		reader.findViewById(R.id.bookmark).performClick();
		assertFalse(reader.titleBar.isBookmarked());

		reader.findViewById(R.id.bookinfo).performClick();
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_title)).getText()
				.toString().equals("读者"));

		// The download icon creates a download row and selects itself; a click on its surrounding
		// layout clears the selection.
		reader.findViewById(R.id.download_imageView).performClick();
		assertTrue(DownloadDao.getInstance().exists("m1"));
		assertTrue(reader.findViewById(R.id.download_imageView).isSelected());
		reader.findViewById(R.id.download_layout).performClick();
		assertFalse(reader.findViewById(R.id.download_imageView).isSelected());

		reader.findViewById(R.id.list_go_back).performClick();
		assertTrue(reader.isFinishing());
	}
}
