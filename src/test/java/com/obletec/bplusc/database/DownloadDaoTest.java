/*
 * Tests DownloadDao against the raw "download" table. It checks the status ordinals the code
 * compares as plain numbers, the shelf query that leaves out type 3 rows, descending order for the
 * download manager, and the where-clause lookups, updates and existence checks the bookmark merge
 * uses. The row helper inserts straight through SQLite rather than through the DAO. resetAll runs
 * after each test.
 */
package com.obletec.bplusc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.util.AppContext;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDaoTest {

	@Before
	public void setUp() {
		AppContext.setup(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		DatabaseManager.resetAll();
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, or -1 on failure; the tests ignore it.
	 */
	static long row(int type, String contentId, String contentType, String chapterId, int status) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("content_id", contentId);
		values.put("content_type", contentType);
		values.put("chapter_id", chapterId);
		values.put("status", status);
		return DatabaseManager.getInstance().getWritableDatabase().insert("download", null, values);
	}

	@Test
	public void statusOrdinalsMatchTheRawNumbersInTheCode() {
		// Pause must be 1, finish 3 and fail 4; if the enum were reordered, numeric literals
		// written against it would stop matching.
		assertEquals(1, DownloadStatus.DOWNLOAD_PAUSE.ordinal());
		assertEquals(3, DownloadStatus.DOWNLOAD_FINISH.ordinal());
		assertEquals(4, DownloadStatus.DOWNLOAD_FAIL.ordinal());
	}

	/** The shelf and the launch-time pause read "type <> 3" by chapter_id and save each row back by its id. */
	@Test
	public void shelfQuerySkipsAudioAndUpdateWritesTheRowBack() {
		row(3, "audio", "1", "a", DownloadStatus.DOWNLOAD_STARTING.ordinal());
		row(0, "b2", "1", "2", DownloadStatus.DOWNLOAD_WAIT.ordinal());
		row(0, "b1", "1", "1", DownloadStatus.DOWNLOAD_STARTING.ordinal());

		// false sorts ascending by chapter_id, so chapter "1" (content "b1") comes first although
		// it was inserted last. The type 3 row is dropped, leaving two rows.
		List list = DownloadDao.getInstance().query("type <> 3 ", null, "chapter_id", false);
		assertEquals(2, list.size());
		DownloadData first = (DownloadData) list.get(0);
		assertEquals("b1", first.contentId);

		first.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
		// update(DownloadData) writes the object back to its own row and returns the count
		// changed.
		assertEquals(1, DownloadDao.getInstance().update(first));
		// The rows are read again after resetAll, so the paused status must have reached the
		// table, and the b2 row must have kept its wait status.
		DatabaseManager.resetAll();
		assertEquals(DownloadStatus.DOWNLOAD_PAUSE.ordinal(), DownloadDao.getInstance().findByContentId("b1").status);
		assertEquals(DownloadStatus.DOWNLOAD_WAIT.ordinal(), DownloadDao.getInstance().findByContentId("b2").status);
		Cursor c = DatabaseManager.getInstance().getReadableDatabase()
				.rawQuery("select type from download where content_id=?", new String[] { "b1" });
		c.moveToFirst();
		// type stays 0 after the object was written back, so the update leaves that column as
		// inserted.
		assertEquals(0, c.getInt(0));
		c.close();
	}

	/** The download manager lists content type "7" newest first. */
	@Test
	public void qualifiedQueryOrdersDescending() {
		ContentValues older = new ContentValues();
		older.put("content_id", "old");
		older.put("content_type", "7");
		older.put("download_time", 1L);
		// newer copies older's values and overrides only the id and time, so both rows have
		// content type "7".
		ContentValues newer = new ContentValues(older);
		newer.put("content_id", "new");
		newer.put("download_time", 2L);
		DatabaseManager.getInstance().getWritableDatabase().insert("download", null, older);
		DatabaseManager.getInstance().getWritableDatabase().insert("download", null, newer);
		// A content type "1" row that the query must leave out.
		row(0, "book", "1", "1", 0);

		List list = DownloadDao.getInstance().query("download.content_type = ?", new String[] { "7" },
				" download.download_time ", true);
		assertEquals(2, list.size());
		assertEquals("new", ((DownloadData) list.get(0)).contentId);
	}

	/** The bookmark merge finds, updates and checks rows by the clause LocalBookMarkSyncUtil builds. */
	@Test
	public void mergeClauseFindsUpdatesAndChecksOnlyMatchingRows() {
		// The clause matches type, content id, content type and chapter, so rows that differ only
		// by chapter are kept apart.
		String where = "type=? and content_id=? and content_type=? and chapter_id=?";
		row(3, "c", "2", "ch1", 0);
		row(3, "c", "2", "ch2", 0);
		String[] args = { "3", "c", "2", "ch1" };

		assertTrue(DownloadDao.getInstance().exists(where, args));
		assertFalse(DownloadDao.getInstance().exists(where, new String[] { "3", "c", "2", "ch9" }));
		// Type "0" instead of "3" returns null, because the first argument must match too.
		assertNull(DownloadDao.getInstance().queryDownloadData(where, new String[] { "0", "c", "2", "ch1" }));

		ContentValues cv = new ContentValues();
		cv.put("page", 12);
		cv.put("update_order", 500L);
		// Only the ch1 row changes, so update returns 1.
		assertEquals(1, DownloadDao.getInstance().update(cv, where, args));
		DownloadData updated = DownloadDao.getInstance().queryDownloadData(where, args);
		assertEquals(12, updated.page);
		assertEquals(500L, updated.updateOrder);
		// The untouched ch2 row, whose page was never written, reads -1.
		assertEquals(-1, DownloadDao.getInstance()
				.queryDownloadData(where, new String[] { "3", "c", "2", "ch2" }).page);
		// The one-argument exists checks the content id alone.
		assertTrue(DownloadDao.getInstance().exists("c"));
		assertFalse(DownloadDao.getInstance().exists("x"));
	}
}
