/*
 * Lets the user browse storage directories and import book files into the shelf. onCreate reopens
 * the directory kept in the static currentDir, or the storage root if none is kept. showDir fills
 * files and the visible names in matching order, and LocalFileItemClickListener maps a tapped
 * position back into files to either descend into a directory or call importFile. An imported file
 * becomes a finished download record, and a refresh broadcast then tells the shelf to reload.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 导入本地文件：浏览存储卡上的目录，点击txt、epub、umd、pdf文件将其加入书架
 */
public class LocalFileActivity extends CMActivity {
	/** 可导入的文件类型 */
	private static final String[] BOOK_TYPES = { ".txt", ".epub", ".umd", ".pdf" };

	/** 上次浏览的目录，下次打开时回到这里 */
	static File currentDir;

	/** 与列表各行对应的文件，第一行可能是上级目录 */
	final List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_file_activity);
		((ListView) findViewById(R.id.local_file_list)).setOnItemClickListener(new LocalFileItemClickListener(this));
		// currentDir is static, so it outlives this activity until resetState clears it.
		showDir(currentDir != null ? currentDir : new File(StorageUtil.sdcardRoot));
	}

	/** 退出程序时清除记住的目录 */
	public static void resetState() {
		currentDir = null;
	}

	/** 列出目录：上级目录、子目录（按名称），再是可导入的文件 */
	void showDir(File dir) {
		currentDir = dir;
		files.clear();
		List<String> names = new ArrayList<String>();
		// A root directory has no parent, so no .. row is added and the list starts at the first
		// child.
		if (dir.getParentFile() != null) {
			files.add(dir.getParentFile());
			names.add("..");
		}
		// listFiles returns null for an unreadable directory, and the list then shows only the ..
		// row.
		File[] children = dir.listFiles();
		if (children != null) {
			// A single sort puts both loops in name order; directories come first because they are
			// appended before any file.
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory() && !child.isHidden()) {
					files.add(child);
					names.add(child.getName() + "/");
				}
			}
			for (File child : children) {
				if (child.isFile() && isBook(child.getName())) {
					files.add(child);
					names.add(child.getName());
				}
			}
		}
		((TextView) findViewById(R.id.local_file_path)).setText(dir.getPath());
		((ListView) findViewById(R.id.local_file_list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}

	private static boolean isBook(String name) {
		for (String type : BOOK_TYPES) {
			// Matching is case-insensitive, so BOOK.TXT counts as a book.
			if (name.toLowerCase().endsWith(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 把文件作为已下载完的文件（类型"7"）加入书架，并通知书架重新加载
	 */
	void importFile(File file) {
		String path = file.getPath();
		// The path doubles as the content id, so importing the same file a second time only shows
		// a toast.
		if (DownloadDao.getInstance().exists("content_id=?", new String[] { path })) {
			Toast.makeText(this, R.string.local_file_exists, Toast.LENGTH_SHORT).show();
			return;
		}
		DownloadData data = new DownloadData();
		data.contentId = path;
		// isBook guarantees an extension, so lastIndexOf finds a dot: notes.txt is stored with the
		// name notes.
		data.contentName = file.getName().substring(0, file.getName().lastIndexOf('.'));
		data.contentType = "7";
		data.localPath = path;
		data.status = DownloadStatus.DOWNLOAD_FINISH.ordinal();
		data.downloadFinished = true;
		data.updateOrder = System.currentTimeMillis();
		DownloadDao.getInstance().insert(data);
		Toast.makeText(this, R.string.local_file_imported, Toast.LENGTH_SHORT).show();
		// The broadcast is limited to this app's package.
		sendBroadcast(new Intent("refresh_bookshelf_broadcast").setPackage(getPackageName()));
	}
}
