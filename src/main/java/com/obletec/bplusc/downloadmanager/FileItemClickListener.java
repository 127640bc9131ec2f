/*
 * Opens a tapped entry of the downloaded-file list. Depending on the file name it uses the in-app
 * local reader or a system viewer, and it shows a toast when starting the activity throws.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.reader.localbook.LocalBookReader;

import java.io.File;

/**
 * 点击一个文件：文本文件在本地阅读器中打开，其它文件按还原后的扩展名交给系统打开
 */
final class FileItemClickListener implements AdapterView.OnItemClickListener
{
	final DownloadFileList list;

	FileItemClickListener(DownloadFileList list)
	{
		this.list = list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Each row map holds its File under "filePath".
		File file = (File) list.fileItems.get(position).get("filePath");
		Intent intent;
		// Names ending with any suffix in the fileEndingText array go to LocalBookReader, which
		// opens them by file path.
		if (DownloadFileList.endsWithAny(file.getName(), list.getResources().getStringArray(R.array.fileEndingText)))
		{
			intent = new Intent(list, LocalBookReader.class);
			intent.putExtra(LocalBookReader.EXTRA_OPEN_TYPE, LocalBookReader.OPEN_TYPE_FILE);
			intent.putExtra(LocalBookReader.EXTRA_FILE_PATH, file.getPath());
		}
		else
		{
			// The name is first passed through restoreExtension, and the text after its last dot
			// is looked up in MimeTypeMap; with no dot, lastIndexOf gives -1 and the whole name is
			// looked up, and an unknown extension yields a null type.
			String name = DownloadFileList.restoreExtension(file.getName());
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), type);
		}
		try
		{
			list.startActivity(intent);
		}
		catch (RuntimeException e)
		{
			// 没有能打开该类型的应用
			Toast.makeText(list, R.string.download_file_open_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
