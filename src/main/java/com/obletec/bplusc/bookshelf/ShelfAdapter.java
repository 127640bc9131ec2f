/*
 * Adapter that renders ShelfBlock.books, a list mixing DownloadData download records with
 * ImageInfo bookmarks. getView branches on the type. Downloads show a status string derived from
 * their status code and take their cover from BookCoverHelper. Bookmarks show their chapter name
 * and a cached cover image. When no cover file is found, a default cover is chosen from the
 * download's file extension, and the checkbox mirrors ShelfBlock's edit mode and selection.
 */
package com.obletec.bplusc.bookshelf;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.util.StringUtil;

/**
 * 书架列表的一行：封面（本地没有时按文件类型显示默认封面）、书名、下载或阅读状态，编辑状态下的选择框
 */
final class ShelfAdapter extends BaseAdapter {
	final ShelfBlock block;

	ShelfAdapter(ShelfBlock block) {
		this.block = block;
	}

	@Override
	public int getCount() {
		// The block's current list is read on each call, so when refreshList replaces books the
		// change shows at the next notifyDataSetChanged.
		return block.books.size();
	}

	@Override
	public Object getItem(int position) {
		return block.books.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so items have no stable ids.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as it is, so the name, state, cover and checkbox below are all
		// set on each call to overwrite stale values.
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelf_item, parent, false);
		}
		Object book = getItem(position);
		ImageView cover = (ImageView) view.findViewById(R.id.shelf_item_cover);
		TextView name = (TextView) view.findViewById(R.id.shelf_item_name);
		TextView state = (TextView) view.findViewById(R.id.shelf_item_state);
		String coverPath;
		String extension = null;
		if (book instanceof DownloadData) {
			DownloadData data = (DownloadData) book;
			name.setText(data.contentName);
			state.setText(stateText(data));
			coverPath = BookCoverHelper.getCoverPath(data);
			// An extension is taken only when a dot appears after the first character:
			// /sdcard/a.epub gives epub, and a path with no dot leaves it null.
			if (data.localPath != null && data.localPath.lastIndexOf('.') > 0) {
				extension = data.localPath.substring(data.localPath.lastIndexOf('.') + 1);
			}
		} else {
			ImageInfo info = (ImageInfo) book;
			name.setText(info.contentName);
			// A null chapter name is shown as empty text rather than as null.
			state.setText(block.activity.getString(R.string.shelf_state_bookmark,
					info.chapterInfo.chapterName == null ? "" : info.chapterInfo.chapterName));
			// A bookmark uses coverUrl, and falls back to backupCoverUrl when coverUrl is empty.
			coverPath = BookImageCache.getLocalImagePath(StringUtil.isEmpty(info.coverUrl) ? info.backupCoverUrl : info.coverUrl);
		}
		if (coverPath != null) {
			// The cover file is decoded synchronously each time the row is bound.
			cover.setImageBitmap(BitmapFactory.decodeFile(coverPath));
		} else {
			// With neither a cover nor a detectable extension, the txt default cover is used.
			cover.setImageDrawable(BookCoverHelper.getDefaultCover(extension == null ? "txt" : extension));
		}
		CheckBox check = (CheckBox) view.findViewById(R.id.shelf_item_check);
		check.setVisibility(block.isEditMode() ? View.VISIBLE : View.GONE);
		// Selection is tested by list membership, so it depends on equals of the book objects.
		check.setChecked(block.selected.contains(book));
		return view;
	}

	private String stateText(DownloadData data) {
		// Status is compared with DownloadStatus ordinals, and any status other than finished,
		// paused or failed is shown as downloading.
		if (data.status == DownloadStatus.DOWNLOAD_FINISH.ordinal()) {
			return block.activity.getString(R.string.shelf_state_finished);
		} else if (data.status == DownloadStatus.DOWNLOAD_PAUSE.ordinal()) {
			// A null progress is shown as 0.
			return block.activity.getString(R.string.shelf_state_paused, data.progress == null ? "0" : data.progress);
		} else if (data.status == DownloadStatus.DOWNLOAD_FAIL.ordinal()) {
			return block.activity.getString(R.string.shelf_state_failed);
		}
		return block.activity.getString(R.string.shelf_state_downloading, data.progress == null ? "0" : data.progress);
	}
}
