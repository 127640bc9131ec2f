/*
 * SimpleAdapter over the file row maps using the download_file_item layout; each key in from fills
 * the view whose id sits at the same index in to.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.bysf.client.R;

import java.util.List;
import java.util.Map;

/**
 * 下载文件列表：每行为类型图标、名称、时间与大小（R.layout.download_file_item）
 */
final class FileListAdapter extends SimpleAdapter
{
	final DownloadFileList list;

	FileListAdapter(DownloadFileList list, Context context, List<? extends Map<String, ?>> data, String[] from, int[] to)
	{
		super(context, data, R.layout.download_file_item, from, to);
		this.list = list;
	}
}
