/*
 * Rebuilds the recently-read list on each refresh: it queries at most three records from the
 * recently-read table, newest first, and adds one clickable text row per record that reopens that
 * book. The empty hint is shown only when no records come back.
 */
package com.obletec.bplusc.recentlyread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.database.form.ItemList;

/**
 * 书架顶部的“最近阅读”区域，显示最近阅读的几本书，点击继续阅读
 */
public class RecentlyReadBlock extends LinearLayout {
	/** 显示的记录数 */
	private static final int COUNT = 3;

	public RecentlyReadBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 从最近阅读记录重新生成列表
	 */
	public void refresh() {
		// The inflated layout must contain recently_read_items and recently_read_empty, or these
		// lookups give null.
		LinearLayout items = (LinearLayout) findViewById(R.id.recently_read_items);
		items.removeAllViews();
		RecentlyReadDao dao = new RecentlyReadDao(getContext());
		ItemList records = dao.queryRecent(COUNT);
		dao.close();
		for (int i = 0; i < records.size(); i++) {
			ImageInfo info = (ImageInfo) records.get(i);
			TextView item = new TextView(getContext());
			item.setText(getContext().getString(R.string.recently_read_item, info.contentName,
					info.chapterInfo.chapterName == null ? "" : info.chapterInfo.chapterName));
			// These padding values are raw pixels, not dp.
			item.setPadding(0, 8, 0, 8);
			item.setOnClickListener(new RecentlyReadClickListener(info));
			items.addView(item);
		}
		findViewById(R.id.recently_read_empty).setVisibility(records.size() == 0 ? View.VISIBLE : View.GONE);
	}
}
