/*
 * Tests BookmarkDatabase on a Robolectric SQLite store. A server list is sent through a parcelled
 * Bundle, saved, and read back through DatabaseManager's bookshelf list. Single bookmarks are
 * looked up, updated by column values and cleared. AppContext is set before each test and
 * DatabaseManager.resetAll runs after each.
 */
package com.obletec.bplusc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Parcel;

import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.database.form.ItemList;
import com.obletec.bplusc.util.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkDatabaseTest {

	@Before
	public void setUp() {
		AppContext.setup(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		DatabaseManager.resetAll();
	}

	static ImageInfo info(String contentId, String contentType, String chapterId, String readTime) {
		ImageInfo info = new ImageInfo();
		info.contentId = contentId;
		info.contentType = contentType;
		info.coverUrl = "http://host/" + contentId + ".jpg";
		info.chapterInfo.chapterId = chapterId;
		info.chapterInfo.readTime = readTime;
		return info;
	}

	/** A server list arrives through a Bundle, is saved, and replaces older rows of the same content. */
	@Test
	public void savedListReplacesSameContentAndFeedsTheShelf() {
		BookmarkDatabase.getInstance().insert(info("a", "1", "old", "100"));
		ItemList list = new ItemList();
		list.add(info("a", "1", "new", "300"));
		list.add(info("b", "2", "x", "200"));
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", list);
		// Writing the Bundle to a Parcel and recreating it means the ItemList is serialized, so
		// saveBookmarks gets a deserialized copy and not the list built above.
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle received = Bundle.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		BookmarkDatabase.getInstance().saveBookmarks((ItemList) received.getSerializable("user"));

		ItemList shelf = DatabaseManager.getInstance().getBookshelfList();
		// Two rows, not three: the saved "a" replaced the older "a" row, and the first shelf entry
		// carries the new chapter and the same cover URL.
		assertEquals(2, shelf.size());
		ImageInfo first = (ImageInfo) shelf.get(0);
		assertEquals("a", first.contentId);
		assertEquals("new", first.chapterInfo.chapterId);
		assertEquals("http://host/a.jpg", first.coverUrl);
	}

	/** The merge looks a bookmark up by content id (and type), updates it in place, and clears it after upload. */
	@Test
	public void lookupUpdateAndClear() {
		BookmarkDatabase.getInstance().insert(info("c", "1", "ch1", "100"));
		assertTrue(BookmarkDatabase.getInstance().contains("c"));
		// The same content id with type "2" gives null, so the lookup matches on both columns.
		assertNull(BookmarkDatabase.getInstance().queryBookmark("content_id=? and content_type=?",
				new String[] { "c", "2" }));

		ContentValues values = new ContentValues();
		values.put("chapter_id", "ch5");
		values.put("update_order", "900");
		// update returns the number of rows changed, and only the "c" row of type "1" matches.
		assertEquals(1, BookmarkDatabase.getInstance().update(values, "content_id=? and content_type=?",
				new String[] { "c", "1" }));
		ImageInfo stored = BookmarkDatabase.getInstance().queryBookmark("content_id=?", new String[] { "c" });
		assertEquals("ch5", stored.chapterInfo.chapterId);
		assertEquals("900", stored.chapterInfo.readTime);

		// "120" appears only as the sixth argument, and it must come back as the stored chapter
		// position.
		BookmarkDatabase.getInstance().addBookmark("d", "ch2", "书名", "第二章", "35", "120", "第二章", "700",
				Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(1));
		assertEquals(120, BookmarkDatabase.getInstance().queryBookmark("content_id=?", new String[] { "d" })
				.chapterInfo.position);

		// clearBookmarks on DatabaseManager empties rows added both by insert and by addBookmark.
		DatabaseManager.getInstance().clearBookmarks();
		assertFalse(BookmarkDatabase.getInstance().contains("c"));
		assertFalse(BookmarkDatabase.getInstance().contains("d"));
	}
}
