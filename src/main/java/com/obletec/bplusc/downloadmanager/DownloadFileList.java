/*
 * Activity that lists finished downloaded files found in a directory on external storage.
 * scanDownloadDir keeps regular files whose DownloadDbUtil record has the finished status.
 * addFileItem turns each kept file into a row map of icon, display name, time and size, file and
 * type, and FileListAdapter binds three of those keys to row views. The scan runs in onCreate and
 * again in every onResume, and showDeleteDialog and deleteFile remove a file together with its
 * row. The broadcast receiver registered in onCreate is unregistered by clear(), which onDestroy
 * calls.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.FileTypes;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.util.DownloadDbUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadFileList extends CMActivity
{
	private String downloadPath;
	private ListView fileListView;
	private RelativeLayout emptyLayout;

	SimpleAdapter fileAdapter;
	private AdapterView.OnItemLongClickListener longClickListener = new FileLongClickListener(this);
	/**
	 * Holds the same qxt_ suffix to extension pairs as the first five entries of restoreExtension;
	 * it is package-visible to other classes here.
	 */
	Map<String, String> fileStyleMap;
	/**
	 * Backing rows for fileAdapter; code that changes it must call notifyDataSetChanged and update
	 * emptyLayout, as deleteFile and onResume do.
	 */
	List<Map<String, Object>> fileItems = new ArrayList<Map<String, Object>>();
	ImageView backButton = null;
	private String currentPath = "";

	@Override
	protected void onCreate(Bundle bundle)
	{
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		downloadPath = AppConfig.getDownloadDir();
		setContentView(R.layout.download_filelist_title_style);

		fileStyleMap = new HashMap<String, String>();
		fileStyleMap.put("qxt_3", "png");
		fileStyleMap.put("qxt_4", "bmp");
		fileStyleMap.put("qxt_5", "gif");
		fileStyleMap.put("qxt_6", "jpg");
		fileStyleMap.put("qxt_7", "apk");

		fileListView = (ListView)findViewById(R.id.downloadfile_list);
		emptyLayout = (RelativeLayout)findViewById(R.id.empty_layout);

		// Cleared first so the scan fills an empty list instead of appending after old rows.
		fileItems.clear();
		scanDownloadDir(StorageUtil.getExternalStoragePath() + "/com.bysf.client/Files/");

		Logger.e("tester", "download files stored in path:" + AppConfig.getDownloadDir());

		setTitleBarText(getResources().getString(R.string.download_filelist));
		setTitleBarBookStoreVisibility(View.VISIBLE);
		// 返回按钮监听
		((ImageView) findViewById(R.id.titlebar_level_2_back_button)).setOnClickListener(new BackButtonListener(this));

		// Only filestyle_img, filename and fileinfo are bound to views; time, filePath and
		// fileType stay in each row map with no view.
		fileAdapter = new FileListAdapter(this, this, fileItems, new String[] {
				"filestyle_img", "filename", "fileinfo" }, new int[] {
				R.id.file_style_img, R.id.file_name, R.id.file_info });

		fileListView.setAdapter(fileAdapter);

		fileListView.setOnItemClickListener(new FileItemClickListener(this));

		fileListView.setOnItemLongClickListener(longClickListener);
		if (fileItems.size() == 0)
		{
			emptyLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyLayout.setVisibility(View.GONE);
		}
		IntentFilter intentFilter = new IntentFilter();
		// The action is the two strings joined with no separator, so a sender must use the same
		// combined string.
		intentFilter.addAction("notify_download_list_complete"+"com.bysf.client");

		registerReceiver(downloadCompleteReceiver, intentFilter);
	}

	private BroadcastReceiver downloadCompleteReceiver = new FileDownloadReceiver(this);

	// maps the encoded qxt_ suffixes back to the real file extensions
	static String restoreExtension(String fileName)
	{
		// Only the text after the last dot counts, lowercased: "a.qxt_16" becomes "a.pdf" and
		// "a.TXT" becomes "a.txt". A name with no dot comes back unchanged, and "a." keeps its
		// trailing dot because an empty extension skips the rebuild.
		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex >= 0)
		{
			String baseName = fileName.substring(0, dotIndex);
			dotIndex++;
			String extension = fileName.substring(dotIndex, fileName.length()).toLowerCase();
			if (!TextUtils.isEmpty(extension))
			{
				// The map is rebuilt on every call, and an extension not in it is kept,
				// lowercased.
				Map extensionMap = new HashMap();
				extensionMap.put("qxt_3", "png");
				extensionMap.put("qxt_4", "bmp");
				extensionMap.put("qxt_5", "gif");
				extensionMap.put("qxt_6", "jpg");
				extensionMap.put("qxt_7", "apk");
				extensionMap.put("qxt_8", "txt");
				extensionMap.put("qxt_9", "log");
				extensionMap.put("qxt_10", "doc");
				extensionMap.put("qxt_11", "docx");
				extensionMap.put("qxt_12", "xls");
				extensionMap.put("qxt_13", "xlsx");
				extensionMap.put("qxt_14", "ppt");
				extensionMap.put("qxt_15", "pptx");
				extensionMap.put("qxt_16", "pdf");
				if (extensionMap.containsKey(extension))
				{
					extension = extensionMap.get(extension).toString();
				}
				if (!TextUtils.isEmpty(extension))
				{
					fileName = baseName + "." + extension;
				}
			}
		}
		return fileName;
	}

	static void showDeleteDialog(DownloadFileList list, int position)
	{
		ReaderAlertDialog dialog = new ReaderAlertDialog(list, 2);
		dialog.setTitleText(list.getResources().getString(R.string.dialog_delete_title));
		int paddingY = (int) list.getResources().getDimension(R.dimen.wlan_login_padding_y);
		int paddingX = (int) list.getResources().getDimension(R.dimen.wlan_login_padding_x_common);
		dialog.setTitlePadding(paddingX, paddingY / 2, paddingY);
		dialog.setContentPadding(paddingX, 35, paddingX, 35);
		dialog.setMessage(R.string.delete_current_downloading);
		// The row map is captured now rather than the index, so the confirm listener is handed the
		// long-pressed row even if positions shift while the dialog is open.
		Map<String, Object> item = list.fileItems.get(position);
		dialog.setPositiveButton(R.string.confirm_button, new DeleteConfirmListener(list, item, dialog))
			.setNegativeButton(R.string.boutique_reserve_cancel, new DeleteCancelListener(list, dialog));
		dialog.setCancelable(false);
		dialog.show();
	}

	static void deleteFile(DownloadFileList list, String path, Map item)
	{
		// A null or empty path does nothing and shows no message.
		if (!StringUtil.isEmpty(path))
		{
			File file = new File(path);
			// A missing file counts as a failed delete: the row stays and a toast is shown.
			if (file.exists() ? file.delete() : false)
			{
				list.fileItems.remove(item);
				list.fileAdapter.notifyDataSetChanged();
				// Visibility is reset after each removal, so deleting the last row shows the empty
				// layout.
				list.emptyLayout.setVisibility(list.fileItems.isEmpty() ? View.VISIBLE : View.GONE);
			}
			else
			{
				Toast.makeText(list, "\u5220\u9664\u6587\u4ef6\u5931\u8d25\uff0c\u8bf7\u67e5\u770b", 500).show();
			}
		}
	}

	private void scanDownloadDir(String path)
	{
		File dir = new File(path);
		// listFiles returns null when the path is not a readable directory, and the list is then
		// left unchanged.
		File[] files = dir.listFiles(new FileDirFilter(this));
		if (files != null)
		{
			Arrays.sort(files, new FileTimeComparator(this));
			for (File file : files)
			{
				// Each file is looked up in DownloadDbUtil by its name; a null status skips it.
				String fileId = DownloadDbUtil.getInstance().getIdByFileName(file.getName());

				String status = DownloadDbUtil.getInstance().getValue(fileId, "download_status");
				// The status is parsed only after the null check and must be numeric, or
				// Integer.valueOf throws; it is compared with the DOWNLOAD_FINISH ordinal.
				if ((file.isFile()) && (status != null) && (DownloadStatus.DOWNLOAD_FINISH.ordinal() == Integer.valueOf(status).intValue()))
				{
					// Rows are appended, so the list keeps the order FileTimeComparator gave the
					// array.
					addFileItem(file, false);
				}
			}
		}

			
	}

	static boolean endsWithAny(String name, String[] endings)
	{
		// A plain case-sensitive suffix test: "A.PDF" does not match ".pdf", and an empty array
		// gives false.
		boolean found = false;
		for (String ending : endings)
		{
			if (name.endsWith(ending))
			{
				found = true;
				break;
			}
		}
		return found;
	}

	@Override
	protected void onResume()
	{
		// Android also calls onResume right after onCreate, so the directory is rescanned on every
		// return to the foreground, the first display included.
		fileItems.clear();
		scanDownloadDir(StorageUtil.getExternalStoragePath() + "/com.bysf.client/Files/");
		fileAdapter.notifyDataSetChanged();
		emptyLayout.setVisibility(fileItems.isEmpty() ? View.VISIBLE : View.GONE);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// clear() runs after super.onDestroy and nulls fileItems, fileListView, emptyLayout and
		// fileAdapter, so no other method here may run afterwards.
		clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	static boolean isEncodedOrArchive(String name)
	{
		// True for a name containing ".qxt_" anywhere, such as "a.qxt_3", or ending in .zip or
		// .rar; every check is case-sensitive.
		return name.contains(".qxt_") || name.endsWith(".zip") || name.endsWith(".rar");
	}

	static void addFileToTop(DownloadFileList list, File file)
	{
		// Inserts the row at index 0, then sets the empty layout from the new row count.
		list.addFileItem(file, true);
		list.emptyLayout.setVisibility(list.fileItems.isEmpty() ? View.VISIBLE : View.GONE);
	}
	
	final void addFileItem(File file, boolean addToTop)
	{
		long lastModifyTime = file.lastModified();
		// The timestamp is formatted in the default locale and time zone, with two spaces between
		// date and time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		String timeText = dateFormat.format(new Date(lastModifyTime));
		FileTypes.getFileSize(file);
		// Display name and type come from DownloadDbUtil by file name, falling back to the file
		// name and to an empty string.
		String articleName = DownloadDbUtil.getInstance().getArticleName(file.getName());
		if (StringUtil.isEmpty(articleName))
		{
			articleName = file.getName();
		}
		String articleType = DownloadDbUtil.getInstance().getArticleType(file.getName());
		if (StringUtil.isEmpty(articleType))
		{
			articleType = "";
		}
		// Suffix groups are tried in the order pdf, excel, package, apk, ppt, word, text, image,
		// and the first group that matches builds the row. A file matching no group gets no row,
		// even after scanDownloadDir accepted it.
		if (endsWithAny(file.getName(), getResources().getStringArray(R.array.fileEndingPdf)))
		{
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("filestyle_img", Integer.valueOf(R.drawable.pdf));
			item.put("filename", articleName);
			item.put("fileinfo", timeText + "    " + FileTypes.getFileSize(file));
			item.put("time", Long.valueOf(lastModifyTime));
			// filePath holds a File, not a String; time is a Long in every branch, boxed
			// explicitly here and by autoboxing in the others.
			item.put("filePath", file.getAbsoluteFile());
			item.put("fileType", articleType);
			// addToTop is true when called from addFileToTop; the scan passes false and appends.
			if (addToTop) {
				fileItems.add(0,item);
			}else{
				fileItems.add(item);
			}
		}
		else if (endsWithAny(file.getName(),
				getResources().getStringArray(R.array.fileEndingExcel)))
		{

			Map<String, Object> item = new HashMap<String, Object>();
			item.put("filestyle_img", R.drawable.xls);
			item.put("filename", articleName);
			item.put("fileinfo", timeText + "    " + FileTypes.getFileSize(file));
			item.put("time", lastModifyTime);
			item.put("filePath", file.getAbsoluteFile());
			item.put("fileType", articleType);
			if (addToTop) {
				fileItems.add(0,item);
			}
			else{
				fileItems.add(item);
			}
		}
		else if (endsWithAny(file.getName(),
				getResources().getStringArray(R.array.fileEndingPackage)))
		{
			Map<String, Object> item = new HashMap<String, Object>();
			if (file.getName().endsWith(".rar"))
			{
				item.put("filestyle_img", R.drawable.rar);
			}
			else if (file.getName().endsWith(".zip"))
			{
				item.put("filestyle_img", R.drawable.zip);
			}
			item.put("filename", articleName);
			item.put("fileinfo", timeText + "    " + FileTypes.getFileSize(file));
			item.put("time", lastModifyTime);
			item.put("filePath", file.getAbsoluteFile());
			item.put("fileType", articleType);
			if (addToTop) {
				fileItems.add(0,item);
			}
			else{
				fileItems.add(item);
			}
		}
		else if (endsWithAny(file.getName(), getResources().getStringArray(R.array.fileEndingApk)))
		{
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("filestyle_img", R.drawable.rar);
			item.put("filename", articleName);
			item.put("fileinfo", timeText + "    " + FileTypes.getFileSize(file));
			item.put("time", lastModifyTime);
			item.put("filePath", file.getAbsoluteFile());
			item.put("fileType", articleType);
			
			if (addToTop) {
				fileItems.add(0,item);
			}
			else{
				fileItems.add(item);
			}
		}
		else if (endsWithAny(file.getName(), getResources().getStringArray(R.array.fileEndingPPT)))
		{
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("filestyle_img", R.drawable.ppt);
			item.put("filename", articleName);
			item.put("fileinfo", timeText + "    " + FileTypes.getFileSize(file));
			item.put("time", lastModifyTime);
			item.put("filePath", file.getAbsoluteFile());
			item.put("fileType", articleType);
			if (addToTop) {
				fileItems.add(0,item);
			}
			else{
				fileItems.add(item);
			}
		}
		else if (endsWithAny(file.getName(), getResources().getStringArray(R.array.fileEndingWord)))
		{
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("filestyle_img", R.drawable.doc);
			item.put("filename", articleName);
			item.put("fileinfo", timeText + "    " + FileTypes.getFileSize(file));
			item.put("time", lastModifyTime);
			item.put("filePath", file.getAbsoluteFile());
			item.put("fileType", articleType);
			if (addToTop) {
				fileItems.add(0,item);
			}
			else{
				fileItems.add(item);
			}
		}
		else if (endsWithAny(file.getName(), getResources().getStringArray(R.array.fileEndingText)))
		{
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("filestyle_img", R.drawable.txt);
			item.put("filename", articleName);
			item.put("fileinfo", timeText + "    " + FileTypes.getFileSize(file));
			item.put("time", lastModifyTime);
			item.put("filePath", file.getAbsoluteFile());
			item.put("fileType", articleType);
			if (addToTop) {
				fileItems.add(0,item);
			}
			else{
				fileItems.add(item);
			}
		}
		else if (endsWithAny(file.getName(), getResources().getStringArray(R.array.fileEndingImg)))
		{
			Map<String, Object> item = new HashMap<String, Object>();
			// A plain extension and its encoded qxt_ suffix pick the same icon, so "a.qxt_5" gets
			// the gif icon; an image name matching none of the four gets default_file_icon.
			if ((file.getName().endsWith(".png"))
					|| (file.getName().endsWith(".qxt_3")))
			{
				item.put("filestyle_img", R.drawable.png);
			}
			else if ((file.getName().endsWith(".bmp"))
					|| (file.getName().endsWith(".qxt_4")))
			{
				item.put("filestyle_img", R.drawable.bmp);
			}
			else if ((file.getName().endsWith(".gif"))
					|| (file.getName().endsWith(".qxt_5")))
			{
				item.put("filestyle_img", R.drawable.gif);
			}
			else
			{
				if ((file.getName().endsWith(".jpg"))
						|| (file.getName().endsWith(".qxt_6")))
				{
					item.put("filestyle_img", R.drawable.jpg);
				}
				else
				{
					item.put("filestyle_img",
							R.drawable.default_file_icon);
				}
			}
			item.put("filename", articleName);
			item.put("fileinfo", timeText + "    " + FileTypes.getFileSize(file));
			item.put("time", lastModifyTime);
			item.put("filePath", file.getAbsoluteFile());
			item.put("fileType", articleType);
			if (addToTop) {
				fileItems.add(0,item);
			}
			else{
				fileItems.add(item);
			}
		}

	}


	@Override
	public void clear()
	{
		// 清理广播
		if (downloadCompleteReceiver != null)
		{
			// The receiver field is set at construction and never reassigned, so this check always
			// passes; unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered at this point.
			unregisterReceiver(downloadCompleteReceiver);
		}
		// 清理文件内容
		if (fileItems != null)
		{
			fileItems.clear();
			fileItems = null;
		}
		if (fileListView != null)
		{
			fileListView = null;
		}
		// 布局
		if (emptyLayout != null)
		{
			emptyLayout.removeAllViews();
			// Also drops the layout's background drawable along with its child views.
			emptyLayout.setBackgroundDrawable(null);
			emptyLayout = null;
		}

		fileAdapter = null;

	}

}
