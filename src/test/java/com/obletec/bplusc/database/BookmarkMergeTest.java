/*
 * Runs LocalBookMarkSyncUtil.syncLocalBookMarks on three server items: one matching a finished
 * download, one matching a stored bookmark, and one the device has never seen. The server's
 * formatted read time is converted to milliseconds. The local copies are set one second older or
 * one second newer than it, which decides which side of each pair must win.
 */
package com.obletec.bplusc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.obletec.bplusc.bookshelf.LocalBookMarkSyncUtil;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.database.form.ItemList;
import com.obletec.bplusc.util.AppContext;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bookmark merge of LocalBookMarkSyncUtil against the download and bookmark tables. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkMergeTest {

	/**
	 * Every server item carries this read time, and millis turns it into the epoch value the local
	 * rows are measured against.
	 */
	private static final String SERVER_TIME = "2020-01-02 03:04:05";

	@Before
	public void setUp() {
		AppContext.setup(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		DatabaseManager.resetAll();
	}

	private static long millis(String time) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
	}

	private static ImageInfo serverItem(String contentId, String contentType, String chapterId, int position) {
		ImageInfo info = new ImageInfo();
		info.contentId = contentId;
		info.contentType = contentType;
		info.isUpdate = "1";
		info.chapterInfo.chapterId = chapterId;
		info.chapterInfo.position = position;
		info.chapterInfo.readTime = SERVER_TIME;
		return info;
	}

	@Test
	public void mergeKeepsTheNewerSideAndInsertsOnlyUnknownBooks() throws Exception {
		long server = millis(SERVER_TIME);
		// A finished download (type column = finish ordinal, as the merge queries it) read before the server copy.
		ContentValues download = new ContentValues();
		download.put("type", 3);
		download.put("content_id", "old");
		download.put("content_type", "1");
		download.put("chapter_id", "c1");
		download.put("page", 5);
		// server - 1000 makes the download one second older, so the server's chapter c7 and page 7
		// must replace c1 and page 5, and update_order must become the server time.
		download.put("update_order", server - 1000);
		DatabaseManager.getInstance().getWritableDatabase().insert("download", null, download);
		// A bookmark read after the server copy.
		ImageInfo stored = serverItem("kept", "2", "local", 9);
		// The stored readTime is epoch milliseconds one second newer than the server copy, so the
		// local chapter "local" must win over "remote".
		stored.chapterInfo.readTime = String.valueOf(server + 1000);
		BookmarkDatabase.getInstance().insert(stored);

		ItemList list = new ItemList();
		list.add(serverItem("old", "1", "c7", 7));
		ImageInfo kept = serverItem("kept", "2", "remote", 1);
		list.add(kept);
		list.add(serverItem("new", "1", "n1", 2));
		new LocalBookMarkSyncUtil(RuntimeEnvironment.getApplication()).syncLocalBookMarks(list);

		DownloadData merged = DownloadDao.getInstance().findByContentId("old");
		assertEquals("c7", merged.chapterId);
		assertEquals(7, merged.page);
		assertEquals(server, merged.updateOrder);
		// A book found in the download table is updated there and not added as a bookmark.
		assertFalse(BookmarkDatabase.getInstance().contains("old"));

		// When the local side wins, the merge also writes its chapter into the server item object,
		// not only into the table.
		assertEquals("local", kept.chapterInfo.chapterId);
		ImageInfo row = BookmarkDatabase.getInstance().queryBookmark("content_id=?", new String[] { "kept" });
		assertEquals("local", row.chapterInfo.chapterId);
		assertEquals("1", row.isUpdate);

		// The unknown book is inserted with its read time converted from the formatted string to
		// epoch milliseconds.
		assertTrue(BookmarkDatabase.getInstance().contains("new"));
		assertEquals(String.valueOf(server), BookmarkDatabase.getInstance()
				.queryBookmark("content_id=?", new String[] { "new" }).chapterInfo.readTime);
	}
}
