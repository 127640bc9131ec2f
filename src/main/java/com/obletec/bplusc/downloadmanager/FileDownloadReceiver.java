/*
 * Receives finished-file broadcasts, adds the reported file to the top of the file list and
 * redraws it.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * 文件下载完成的广播（extra "local_path"）：把该文件加到列表最上面
 */
final class FileDownloadReceiver extends BroadcastReceiver
{
	final DownloadFileList list;

	FileDownloadReceiver(DownloadFileList list)
	{
		this.list = list;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		File file = new File(intent.getStringExtra("local_path"));
		// A path that does not name an existing regular file, such as a directory or a missing
		// file, is ignored.
		if (file.isFile())
		{
			DownloadFileList.addFileToTop(list, file);
			list.fileAdapter.notifyDataSetChanged();
		}
	}
}
