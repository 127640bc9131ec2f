/*
 * Routes clicks in the contents view to BookContentsView: the three tab ids and the add-bookmark
 * id each call their own method, and a list item tap passes its position to openItem.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.AdapterView;

import com.bysf.client.R;

/**
 * 目录与书签界面的点击：切换目录/书签/简介、添加书签、关闭，点选一项打开
 * Clicks in the contents view: the tabs, add bookmark, close, and choosing a list item.
 */
final class ContentsClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {

	private final BookContentsView view;

	ContentsClickListener(BookContentsView contentsView) {
		this.view = contentsView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.contents_tab_chapters) {
			view.showChapters();
		} else if (id == R.id.contents_tab_bookmarks) {
			view.showBookmarks();
		} else if (id == R.id.contents_tab_abstract) {
			view.showAbstract();
		} else if (id == R.id.contents_add_bookmark) {
			view.addBookmark();
		} else {
			view.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
		view.openItem(position);
	}
}
