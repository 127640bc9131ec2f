/*
 * Builds and manages the shelf list view. The constructor inflates the layout, can put the
 * recently-read block on top as a list header, wires the click listeners and loads the books;
 * attachViewGroup then places the root into the main view. Books come from BookListProvider
 * through refreshList, which is deferred while paused and replayed in onResume; refreshBooks also
 * requests missing covers. Edit mode toggles a selection list shared with ShelfAdapter,
 * ShelfItemClickListener and ShelfEditClickListener, and openBook picks the reader activity for a
 * DownloadData or ImageInfo entry.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.reader.LocalBookDistribution;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.recentlyread.RecentlyReadBlock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架列表组件：最近阅读在上，下面是书籍列表（封面、书名、状态），可进入编辑状态选择并删除
 */
public final class ShelfBlock {
	/** 书籍总数 */
	public View totalSize;
	/** 最近一次滑动的参数 */
	public int[] slideParams;

	/**
	 * The host activity supplies strings and launches readers from ShelfItemClickListener.
	 */
	final CMActivity activity;
	/** 主画面的环境，用于打开阅读器 */
	Context mainContext;
	private final BookListProvider provider;
	final RecentlyReadBlock recentlyReadBlock;
	final MainScreenListener mainScreenListener;

	private final View root;
	final ListView listView;
	private final View progress;
	private final View editBar;
	final ShelfAdapter adapter;

	/** 书架上的书 */
	List books = new ArrayList();
	/** 编辑状态下选中的书 */
	final List selected = new ArrayList();
	private boolean editMode;
	/** 暂停时列表有变化，恢复时再刷新 */
	private boolean paused;
	/**
	 * Set when refreshList is skipped during a pause, so that onResume knows to reload.
	 */
	private boolean changedWhilePaused;

	/**
	 * @param showRecentlyRead 是否在列表顶部显示最近阅读
	 */
	public ShelfBlock(CMActivity activity, BookListProvider provider, RecentlyReadBlock recentlyReadBlock,
			MainScreenListener mainScreenListener, boolean showRecentlyRead) {
		this.activity = activity;
		// mainContext starts as the activity and can be replaced through setMainContext; edit-mode
		// toasts and deletions use it.
		this.mainContext = activity;
		this.provider = provider;
		this.recentlyReadBlock = recentlyReadBlock;
		this.mainScreenListener = mainScreenListener;
		root = LayoutInflater.from(activity).inflate(R.layout.shelf_block, null);
		totalSize = root.findViewById(R.id.shelf_total_size);
		progress = root.findViewById(R.id.shelf_progress);
		editBar = root.findViewById(R.id.shelf_edit_bar);
		listView = (ListView) root.findViewById(R.id.shelf_list);
		// The header is added before setAdapter, which older Android versions require. It has no
		// item data, so a tap on it yields null.
		if (showRecentlyRead) {
			listView.addHeaderView(recentlyReadBlock);
			recentlyReadBlock.refresh();
		}
		adapter = new ShelfAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ShelfItemClickListener(this));
		View.OnClickListener editListener = new ShelfEditClickListener(this);
		root.findViewById(R.id.shelf_edit_select_all).setOnClickListener(editListener);
		root.findViewById(R.id.shelf_edit_delete).setOnClickListener(editListener);
		// The first load happens inside the constructor, so the provider must already be able to
		// return books.
		refreshBooks();
	}

	public void setMainContext(Context context) {
		this.mainContext = context;
	}

	public void attachViewGroup(ViewGroup mainView) {
		mainView.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void onResume() {
		paused = false;
		// A reload runs here only if one was skipped while paused.
		if (changedWhilePaused) {
			changedWhilePaused = false;
			refreshList();
		}
	}

	public void onPause() {
		paused = true;
	}

	public void onDestroy() {
		// Detaching the adapter keeps the list from reading the cleared books.
		listView.setAdapter(null);
		books.clear();
		selected.clear();
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void enterEditMode() {
		editMode = true;
		// Selection starts empty each time edit mode is entered.
		selected.clear();
		editBar.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	public void exitEditMode() {
		editMode = false;
		totalSize.setVisibility(View.VISIBLE);
		selected.clear();
		editBar.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	/** 退出编辑状态后重新读取书架 */
	public void restoreAfterEdit() {
		refresh();
	}

	/** 重新读取书架并取缺少的封面 */
	public void refresh() {
		refreshBooks();
	}

	public void reloadShelf() {
		// restoreAfterEdit, refresh, reloadShelf and refreshAfterUpdate all end in refreshBooks.
		refreshBooks();
	}

	public void refreshAfterUpdate() {
		refreshBooks();
	}

	/** 重新读取书架，并为没有本地封面的书下载封面 */
	public void refreshBooks() {
		// The list is refreshed first so the cover loop walks the new books; while paused,
		// refreshList returns early and the loop walks the old list instead.
		refreshList();
		for (Object book : books) {
			if (book instanceof DownloadData) {
				if (BookCoverHelper.getCoverPath((DownloadData) book) == null) {
					BookImageCache.fetchCover((DownloadData) book);
				}
			} else {
				ImageInfo info = (ImageInfo) book;
				// A bookmark falls back to backupCoverUrl only when coverUrl is null.
				info.imageUrl = info.coverUrl != null ? info.coverUrl : info.backupCoverUrl;
				// A bookmark's cover is requested on every refresh, while a download's is fetched
				// only when no local cover exists.
				BookImageCache.fetchCoverForItem(info);
			}
		}
	}

	/** 重新读取书架列表 */
	public void refreshList() {
		// While paused, only the change is noted, and onResume performs the reload.
		if (paused) {
			changedWhilePaused = true;
			return;
		}
		// books is replaced rather than changed in place, so selected can still hold objects from
		// the old list. totalSize is declared as a View, so it is cast to TextView to show the
		// count.
		books = provider.getBooks();
		((TextView) totalSize).setText(activity.getString(R.string.shelf_total_size, books.size()));
		adapter.notifyDataSetChanged();
	}

	/** 封面有更新时重画 */
	public void refreshImages() {
		adapter.notifyDataSetChanged();
	}

	/** 全部暂停前刷新各书的下载状态 */
	public void updateDownloadItems() {
		refreshList();
	}

	public void hideProgress() {
		progress.setVisibility(View.GONE);
	}

	/** 显示同步进度，同步结果到达时隐藏 */
	public void showProgress() {
		progress.setVisibility(View.VISIBLE);
	}

	/** 列表向左滑动为下翻，向右为上翻，每次count屏 */
	public void slide(SlideDirection direction, int count) {
		// The distance is count list heights: count 2 on a 600-pixel list scrolls 1200 pixels over
		// 300 ms.
		int distance = listView.getHeight() * count;
		// LEFT scrolls down with a positive distance, and any other direction scrolls up.
		listView.smoothScrollBy(direction == SlideDirection.LEFT ? distance : -distance, 300);
	}

	/** 列表还能向该方向翻动时由书架处理滑动 */
	public boolean shouldIntercept(SlideDirection direction) {
		// canScrollList takes 1 for down and -1 for up, which matches the mapping in slide.
		return listView.canScrollList(direction == SlideDirection.LEFT ? 1 : -1);
	}

	/**
	 * 在阅读器中打开书架上的书：文件（类型"7"）在本地阅读器中打开（PDF 与外部打开请求一样交给 LocalBookDistribution），其它在图书阅读器中
	 */
	public static void openBook(Activity activity, Object book, int requestCode) {
		Intent intent;
		// The first branch requires a type-7 entry whose localPath ends in pdf, in any letter
		// case.
		if (book instanceof DownloadData && "7".equals(((DownloadData) book).contentType)
				&& ((DownloadData) book).localPath.toLowerCase().endsWith("pdf")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(((DownloadData) book).localPath)),
					activity, LocalBookDistribution.class);
		} else if (book instanceof DownloadData && "7".equals(((DownloadData) book).contentType)) {
			intent = new Intent(activity, LocalBookReader.class);
			intent.putExtra(LocalBookReader.EXTRA_OPEN_TYPE, LocalBookReader.OPEN_TYPE_FILE);
			intent.putExtra(LocalBookReader.EXTRA_FILE_PATH, ((DownloadData) book).localPath);
		} else if (book instanceof DownloadData) {
			DownloadData data = (DownloadData) book;
			intent = new Intent(activity, BookReader.class);
			intent.putExtra("CONTENT_ID_TAG", data.contentId);
			intent.putExtra("BOOKNAME_TAG", data.contentName);
			intent.putExtra("CHAPTER_ID_TAG", data.chapterId);
			intent.putExtra("PATH", data.localPath);
			intent.putExtra("BIG_LOGO_TAG", data.coverUri);
			// DOWNLOAD_FLAG tells the reader whether the download has finished.
			intent.putExtra("DOWNLOAD_FLAG", data.status == com.obletec.bplusc.httpservice.download.DownloadStatus.DOWNLOAD_FINISH.ordinal());
		} else {
			ImageInfo info = (ImageInfo) book;
			intent = new Intent(activity, BookReader.class);
			intent.putExtra("CONTENT_ID_TAG", info.contentId);
			intent.putExtra("BOOKNAME_TAG", info.contentName);
			intent.putExtra("CHAPTER_ID_TAG", info.chapterInfo.chapterId);
			intent.putExtra("BIG_LOGO_TAG", info.coverUrl);
		}
		// 杂志（类型"3"）在杂志阅读器中打开，报纸（类型"2"）在报纸阅读器中打开
		String type = book instanceof DownloadData ? ((DownloadData) book).contentType : ((ImageInfo) book).contentType;
		// This override runs after the branches above, so a type 3 or type 2 entry opens in the
		// magazine or paper reader and keeps the extras already added.
		if ("3".equals(type)) {
			intent.setClass(activity, MagazineReader.class);
		} else if ("2".equals(type)) {
			intent.setClass(activity, MnPaperReader.class);
		}
		// The caller's requestCode routes the reader's result back to the activity that was passed
		// in.
		activity.startActivityForResult(intent, requestCode);
	}
}
