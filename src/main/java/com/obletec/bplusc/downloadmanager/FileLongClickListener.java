/*
 * Long-press handler that asks DownloadFileList to show the delete dialog for the pressed row.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.View;
import android.widget.AdapterView;

/**
 * 长按一个文件：确认后删除
 */
final class FileLongClickListener implements AdapterView.OnItemLongClickListener
{
	final DownloadFileList list;

	FileLongClickListener(DownloadFileList list)
	{
		this.list = list;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		DownloadFileList.showDeleteDialog(list, position);
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}
