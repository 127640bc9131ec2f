/*
 * Tests DownloadFileList, which lists finished downloads recorded through DownloadDbUtil and
 * stored in a Files folder under external storage. Each test writes real files with chosen
 * modification times and saves their records, then builds the activity. It checks the fileItems
 * maps, the empty layout's visibility, opening a file in LocalBookReader, deleting after a confirm
 * dialog, and adding a file announced by broadcast while the screen is open.
 */
package com.obletec.bplusc.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bysf.client.R;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.util.DownloadDbUtil;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileListTest {

	private File dir;

	@Before
	public void setUp() {
		AppContext.setup(RuntimeEnvironment.getApplication());
		// download() puts every file in this folder under the external storage path, and mkdirs
		// creates the folder when it is absent.
		dir = new File(StorageUtil.getExternalStoragePath() + "/com.bysf.client/Files/");
		dir.mkdirs();
	}

	// a downloaded file and its record, as the download queue leaves them
	private File download(String name, String status, long modified) throws Exception {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[2048]);
		out.close();
		// Each file gets a chosen modification time, and the first test expects the larger time
		// listed first.
		file.setLastModified(modified);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("local_path", file.getPath());
		values.put("download_status", status);
		values.put("file_name", "文件" + name);
		// Records are keyed by file name; status "3" marks a finished download and file_name is
		// the name shown in the list.
		DownloadDbUtil.save(name, values);
		return file;
	}

	private static File path(DownloadFileList list, int position) {
		// Each fileItems entry is a map in which "filePath" holds the File for that row.
		return (File) list.fileItems.get(position).get("filePath");
	}

	private static ListView listView(DownloadFileList list) {
		return (ListView) list.findViewById(R.id.downloadfile_list);
	}

	private static int emptyVisibility(DownloadFileList list) {
		return list.findViewById(R.id.empty_layout).getVisibility();
	}

	@Test
	public void listsTheFinishedDownloadsNewestFirst() throws Exception {
		File older = download("a.qxt_8", "3", 1000000000L);
		File newer = download("b.qxt_3", "3", 2000000000L);
		// c is unfinished (status "1") and d.mp3 is not listed, so only a and b remain.
		download("c.qxt_8", "1", 3000000000L);
		download("d.mp3", "3", 3000000000L);
		DownloadFileList list = Robolectric.buildActivity(DownloadFileList.class).setup().get();
		assertEquals(2, listView(list).getAdapter().getCount());
		assertEquals(newer.getAbsoluteFile(), path(list, 0));
		assertEquals(older.getAbsoluteFile(), path(list, 1));
		// The displayed name comes from the record's file_name, not from the file name on disk.
		assertEquals("文件b.qxt_3", list.fileItems.get(0).get("filename"));
		// The icon is chosen by the suffix after ".qxt_": 3 gives the png drawable here, and 12
		// gives xls in the last test.
		assertEquals(R.drawable.png, list.fileItems.get(0).get("filestyle_img"));
		assertEquals(View.GONE, emptyVisibility(list));
	}

	@Test
	public void tappingATextFileOpensItInTheReader() throws Exception {
		File file = download("a.qxt_8", "3", 1000000000L);
		DownloadFileList list = Robolectric.buildActivity(DownloadFileList.class).setup().get();
		// Tapping row 0 must start LocalBookReader with the file's absolute path as the extra.
		listView(list).performItemClick(null, 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(LocalBookReader.class.getName(), intent.getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), intent.getStringExtra(LocalBookReader.EXTRA_FILE_PATH));
	}

	@Test
	public void aLongPressDeletesOnlyAfterConfirmationAndTheLastDeletionShowsTheEmptyView() throws Exception {
		File file = download("a.qxt_16", "3", 1000000000L);
		DownloadFileList list = Robolectric.buildActivity(DownloadFileList.class).setup().get();
		ListView listView = listView(list);
		// Calling the long-click listener directly opens the confirm dialog, and its negative
		// button must keep both the file and the row.
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_negative).performClick();
		assertTrue(file.exists());
		assertEquals(1, list.fileItems.size());

		listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
		// The positive button deletes the file on disk and removes the row, and with no rows left
		// the empty layout becomes visible.
		ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick();
		assertFalse(file.exists());
		assertEquals(0, listView.getAdapter().getCount());
		assertEquals(View.VISIBLE, emptyVisibility(list));

		list.findViewById(R.id.titlebar_level_2_back_button).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void aFileFinishingWhileOpenAppearsOnTopOfTheEmptyList() throws Exception {
		DownloadFileList list = Robolectric.buildActivity(DownloadFileList.class).setup().get();
		assertEquals(View.VISIBLE, emptyVisibility(list));
		File file = download("n.qxt_12", "3", 1000000000L);
		// The broadcast names the finished file by its path. After the looper idles, the list
		// holds that file and hides the empty layout.
		list.sendBroadcast(new Intent("notify_download_list_completecom.bysf.client").putExtra("local_path", file.getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, listView(list).getAdapter().getCount());
		assertEquals(R.drawable.xls, list.fileItems.get(0).get("filestyle_img"));
		assertEquals(View.GONE, emptyVisibility(list));
	}
}
