/*
 * Shows one of three things for the open book: its chapter names, its saved bookmarks or its
 * summary, all read from the BookReader set through setReader. Bookmarks live in a private
 * SharedPreferences file keyed by content id. Each bookmark is one line: chapter index, tab,
 * chapter offset, tab, label. showingBookmarks records which list is on screen, so openItem can
 * map a tapped row to a chapter start or to a bookmark's saved position.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bysf.client.R;

import java.util.ArrayList;

/**
 * 目录与书签：章节目录、本书的书签（可添加）和书籍简介；点选章节或书签即打开该处
 * The contents: the chapter list, the book's bookmarks (a bookmark can be added here) and the
 * summary. Choosing a chapter or a bookmark opens the book there.
 */
public class BookContentsView extends LinearLayout {

	private static final String PREFS = "book_bookmarks";

	/**
	 * Must be set before open or any list call, because every method reads the book state from it.
	 */
	BookReader reader;
	final ListView listView;
	final TextView abstractView;
	/**
	 * Decides how openItem and refresh read list positions.
	 */
	boolean showingBookmarks;
	/** 书签 {章节, 章内位置} 及其说明 */
	final ArrayList<int[]> bookmarks = new ArrayList<int[]>();
	final ArrayList<String> bookmarkLabels = new ArrayList<String>();

	public BookContentsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.book_contents, this);
		listView = (ListView) findViewById(R.id.contents_list);
		abstractView = (TextView) findViewById(R.id.contents_abstract);
		ContentsClickListener listener = new ContentsClickListener(this);
		findViewById(R.id.contents_tab_chapters).setOnClickListener(listener);
		findViewById(R.id.contents_tab_bookmarks).setOnClickListener(listener);
		findViewById(R.id.contents_tab_abstract).setOnClickListener(listener);
		findViewById(R.id.contents_add_bookmark).setOnClickListener(listener);
		findViewById(R.id.contents_close).setOnClickListener(listener);
		listView.setOnItemClickListener(listener);
	}

	void setReader(BookReader bookReader) {
		reader = bookReader;
	}

	/**
	 * 打开目录
	 */
	void open() {
		setVisibility(View.VISIBLE);
		showChapters();
	}

	boolean isClosed() {
		return getVisibility() != View.VISIBLE;
	}

	void close() {
		setVisibility(View.GONE);
	}

	void showAbstract() {
		setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		abstractView.setVisibility(View.VISIBLE);
		abstractView.setText(reader.bookAbstract != null ? reader.bookAbstract : getContext().getString(R.string.bookreader_no_abstract));
	}

	void showChapters() {
		showingBookmarks = false;
		ArrayList<String> names = new ArrayList<String>();
		for (String[] chapter : reader.chapters) {
			names.add(chapter[1]);
		}
		showList(names);
		// Scrolls the list so the chapter being read is in view.
		listView.setSelection(reader.chapterIndex);
	}

	void showBookmarks() {
		showingBookmarks = true;
		loadBookmarks();
		showList(bookmarkLabels);
	}

	private void showList(ArrayList<String> items) {
		abstractView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.book_contents_item, items));
	}

	/**
	 * 书籍信息到达后刷新显示着的目录
	 */
	void refresh() {
		// Rebuilds the chapter list only when it is the visible content, so an open bookmark list
		// or summary is left alone.
		if (!isClosed() && !showingBookmarks && listView.getVisibility() == View.VISIBLE) {
			showChapters();
		}
	}

	/**
	 * 在当前页加书签，说明为章节名和页首文字
	 */
	void addBookmark() {
		// Without chapter text there are no pages and no page offset to save.
		if (reader.chapterText == null) {
			return;
		}
		loadBookmarks();
		String chapterName = reader.chapters.get(reader.chapterIndex)[1];
		String start = reader.pageContent.trim();
		// Example: chapter 'Ch 3' with page text '  Hello\nworld' trims to 'Hello\nworld' and
		// gives the label 'Ch 3  Hello world'; at most 16 characters of the page are kept.
		String label = chapterName + "  " + start.substring(0, Math.min(16, start.length())).replace('\n', ' ');
		StringBuilder stored = new StringBuilder(getPrefs().getString(reader.contentId, ""));
		// The label goes last, so it may hold tabs: loadBookmarks splits each line into at most
		// three fields.
		stored.append(reader.chapterIndex).append('\t').append(reader.pageStarts.get(reader.pageIndex)).append('\t')
				.append(label).append('\n');
		getPrefs().edit().putString(reader.contentId, stored.toString()).commit();
		Toast.makeText(getContext(), R.string.bookreader_bookmark_added, Toast.LENGTH_SHORT).show();
		showBookmarks();
	}

	private void loadBookmarks() {
		bookmarks.clear();
		bookmarkLabels.clear();
		// An empty or missing entry splits into one empty line, which fails the three-field check
		// and yields no bookmarks.
		for (String line : getPrefs().getString(reader.contentId, "").split("\n")) {
			String[] fields = line.split("\t", 3);
			if (fields.length == 3) {
				bookmarks.add(new int[] { Integer.parseInt(fields[0]), Integer.parseInt(fields[1]) });
				bookmarkLabels.add(fields[2]);
			}
		}
	}

	private SharedPreferences getPrefs() {
		return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 打开列表中的第 position 项（章节或书签）
	 */
	void openItem(int position) {
		// Closes first, so the page view shows while openChapter loads the chapter.
		close();
		if (showingBookmarks) {
			reader.openChapter(bookmarks.get(position)[0], bookmarks.get(position)[1]);
		} else {
			reader.openChapter(position, 0);
		}
	}
}
