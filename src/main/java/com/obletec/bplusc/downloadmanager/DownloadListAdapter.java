/*
 * List adapter over DownloadData rows that draws each row as a two-line system item showing the
 * name and a status label. removeItem and update both find a row through indexOf, which matches by
 * contentId. update changes the stored object in place without notifying, so the caller has to
 * refresh afterwards; release drops the list, after which getCount reports zero.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadStatus;

import java.util.List;

/**
 * 下载管理的列表：每行为名称，以及下载状态和进度
 */
final class DownloadListAdapter extends BaseAdapter
{
	final Context context;
	/**
	 * The list is held, not copied: the tab listeners and the download receiver read and change
	 * this same list object directly.
	 */
	List<DownloadData> list;

	DownloadListAdapter(Context context, List<DownloadData> list)
	{
		this.context = context;
		this.list = list;
	}

	/**
	 * Only swaps the reference; call refresh to redraw.
	 */
	void setData(List<DownloadData> list)
	{
		this.list = list;
	}

	void refresh()
	{
		notifyDataSetChanged();
	}

	/**
	 * 去掉内容编号相同的项，返回它的位置，没有时为 -1
	 */
	int removeItem(DownloadData downloadData)
	{
		int position = indexOf(downloadData);
		if (position >= 0)
		{
			list.remove(position);
			notifyDataSetChanged();
		}
		return position;
	}

	/**
	 * 把广播带来的状态与进度写到内容编号相同的项上，返回该项，没有时为 null
	 */
	DownloadData update(DownloadData downloadData)
	{
		int position = indexOf(downloadData);
		if (position < 0)
		{
			return null;
		}
		// Changes the existing row object instead of replacing it, so any other list holding that
		// object sees the new status; no redraw happens here.
		DownloadData item = list.get(position);
		item.status = downloadData.status;
		item.progress = downloadData.progress;
		item.localPath = downloadData.localPath;
		return item;
	}

	private int indexOf(DownloadData downloadData)
	{
		for (int i = 0; i < list.size(); i++)
		{
			// Calls equals on the incoming contentId, so that id must not be null; if two rows
			// share an id, the first one wins.
			if (downloadData.contentId.equals(list.get(i).contentId))
			{
				return i;
			}
		}
		return -1;
	}

	void release()
	{
		list = null;
	}

	@Override
	public int getCount()
	{
		// After release the list is null, and the adapter then reports no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// A row view passed in by the list view is reused; a new one is inflated only when
			// none is given.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		DownloadData downloadData = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(downloadData.contentName);
		// The status ordinal indexes the dm_download_status string array, so that array must
		// follow the DownloadStatus order; for example, status 1 (DOWNLOAD_PAUSE) takes the second
		// entry.
		String state = context.getResources().getStringArray(R.array.dm_download_status)[downloadData.status];
		// Progress is appended only before completion: a paused item with progress "42" shows its
		// label, two spaces, then "42%".
		if (downloadData.status != DownloadStatus.DOWNLOAD_FINISH.ordinal() && downloadData.progress != null)
		{
			state = state + "  " + downloadData.progress + "%";
		}
		((TextView) convertView.findViewById(android.R.id.text2)).setText(state);
		return convertView;
	}
}
