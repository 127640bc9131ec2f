/*
 * Carries out the magazine reader's top-bar actions by reading and changing the MagazineReader's
 * package fields. Adding to the bookshelf writes a bookmark-database record built from the
 * reader's id, name and current article. Bookmark toggling and the info dialog delegate to the
 * reader. The download action passes the first article's id. Bottom-toolbar, visibility and
 * playback callbacks are ignored.
 */
package com.obletec.bplusc.reader.mag;

import android.widget.TextView;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderToolbarListener;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 杂志阅读器顶部操作条的操作：返回、加入书架、书签、杂志信息、下载
 */
final class MagazineActionHandler implements ReaderToolbarListener {

	private final MagazineReader reader;

	MagazineActionHandler(MagazineReader magazineReader) {
		reader = magazineReader;
	}

	@Override
	public void onMenuAction(ReaderAction action, boolean fromTop) {
		switch (action) {
		case LEAVEREADERPAGE:
			reader.finish();
			break;
		case ADDTOBOOKSHELF:
			// 书架上的杂志是书签表中的一条记录（类型"3"），带当前的文章
			if (!BookmarkDatabase.getInstance().contains(reader.contentId)) {
				// The record is written only once per content id, so a second press leaves the
				// stored article unchanged.
				ImageInfo info = new ImageInfo();
				info.contentId = reader.contentId;
				info.contentName = reader.magazineName;
				info.contentType = "3";
				// Before the content arrives, articles is empty, so the record is saved with no
				// chapter id or name.
				if (reader.articleIndex < reader.articles.length) {
					info.chapterInfo.chapterId = reader.articles[reader.articleIndex][0];
					info.chapterInfo.chapterName = reader.articles[reader.articleIndex][1];
				}
				info.chapterInfo.readTime = String.valueOf(System.currentTimeMillis());
				BookmarkDatabase.getInstance().insert(info);
			}
			// The button and toast update even when the magazine was already on the shelf.
			reader.titleBar.updateBookshelfButton(true);
			Toast.makeText(reader, R.string.bookreader_added_to_bookshelf, Toast.LENGTH_SHORT).show();
			break;
		case BOOKMARKBUTTON:
			// toggleBookmark returns true when it added the bookmark, so the message matches the
			// new state.
			Toast.makeText(reader, reader.toggleBookmark() ? R.string.bookreader_bookmark_added
					: R.string.mag_bookmark_removed, Toast.LENGTH_SHORT).show();
			break;
		case BOOKINFOBUTTON:
			TextView text = new TextView(reader);
			// 16 dp as pixels: a density of 2.0 gives 32 px on each side.
			int padding = (int) (16 * reader.getResources().getDisplayMetrics().density);
			text.setPadding(padding, padding, padding, padding);
			if (reader.description != null) {
				text.setText(reader.description);
			} else {
				text.setText(R.string.bookreader_no_abstract);
			}
			ReaderAlertDialog dialog = new ReaderAlertDialog(reader, 2);
			dialog.setTitleText(reader.magazineName).setContent(text);
			dialog.setCancelable(true);
			dialog.show();
			break;
		case TOPBAR_DOWNLOAD:
			// With no articles loaded yet, null is passed as the first article id.
			DownloadManager.download(reader, reader.contentId, reader.magazineName, "3",
					reader.articles.length == 0 ? null : reader.articles[0][0]);
			break;
		default:
			break;
		}
	}

	@Override
	public void onReaderAction(ReaderAction action) {
		// 杂志阅读器没有底部工具栏
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// 操作条一直显示
	}

	@Override
	public void onPlayStateChanged(boolean play, int change_type) {
		// 杂志没有朗读
	}
}
