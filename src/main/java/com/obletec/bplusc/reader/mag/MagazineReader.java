/*
 * Activity that requests one magazine article from BookContentPresenter and shows its text. When
 * the reply arrives through MagazineContentHandler, it fills the fields that MagazineActionHandler
 * reads for the title bar. Bookmarks live in private SharedPreferences with one entry per
 * magazine, holding the index of the bookmarked article. A static instance lets outside code reach
 * the open reader, and it is cleared on destroy. Storage-card callbacks only hide, show or close
 * the content view.
 */
package com.obletec.bplusc.reader.mag;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.presenter.BookContentPresenter;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.TitleBarForMag;

/**
 * 杂志阅读器：打开CONTENT_ID_TAG指定的杂志（名称BOOKNAME_TAG），显示CHAPTER_ID_TAG（或第CHAPTER_NUM_TAG篇）文章；
 * 顶部操作条：返回、加入书架、书签、杂志信息、下载
 */
public class MagazineReader extends CMActivity {

	/**
	 * Cleared in onDestroy only if it still points to this activity, so a newer reader that took
	 * its place stays reachable.
	 */
	private static MagazineReader instance;

	/** 书签：每本杂志记下加了书签的文章序号 */
	private static final String BOOKMARK_PREFS = "mag_bookmarks";

	private TextView contentText;
	/** 存储卡被电脑（USB）占用 */
	boolean sdcardShared;

	String contentId;
	String magazineName;
	String description;
	/** 文章 {id, 名称} */
	String[][] articles = new String[0][];
	int articleIndex;
	TitleBarForMag titleBar;
	BookContentPresenter contentPresenter;

	public static MagazineReader getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.magazine_reader);
		contentText = (TextView) findViewById(R.id.mag_content);
		contentId = getIntent().getStringExtra("CONTENT_ID_TAG");
		magazineName = getIntent().getStringExtra("BOOKNAME_TAG");
		// Defaults to the first article (index 0) when the intent has no number.
		articleIndex = getIntent().getIntExtra("CHAPTER_NUM_TAG", 0);
		contentText.setText(R.string.bookreader_loading);

		titleBar = (TitleBarForMag) findViewById(R.id.mag_title_bar);
		titleBar.setCallback(new MagazineActionHandler(this));
		titleBar.showAction(ReaderAction.BOOKMARKBUTTON);
		// A null id is never looked up, so the bookshelf button starts off.
		titleBar.updateBookshelfButton(contentId != null && BookmarkDatabase.getInstance().contains(contentId));
		// Checked with the intent's article index, then checked again in onMagazineContent once
		// the server gives the real index.
		titleBar.setBookmarked(isBookmarked());

		Bundle bundle = new Bundle();
		bundle.putString("contentId", contentId);
		// 书架上的杂志带着读到的文章
		String articleId = getIntent().getStringExtra("CHAPTER_ID_TAG");
		// An article id from the bookshelf wins over the article number.
		if (articleId != null) {
			bundle.putString("chapterId", articleId);
		} else {
			bundle.putInt("chapterNum", articleIndex);
		}
		bundle.putBoolean("withContent", true);
		contentPresenter = new BookContentPresenter(new MagazineContentHandler(this));
		contentPresenter.sendRequest(bundle);
	}

	/** 服务器给出的杂志信息和文章，失败时为 null */
	void onMagazineContent(BookContentPresenter.BookContent content) {
		if (content == null) {
			contentText.setText(R.string.network_error_hint);
			return;
		}
		if (content.name != null) {
			magazineName = content.name;
		}
		description = content.description;
		// The server's article list and index replace the intent's values, so the bookmark state
		// is re-evaluated below.
		articles = content.chapters.toArray(new String[0][]);
		articleIndex = content.chapterIndex;
		contentText.setText(content.text);
		titleBar.setBookmarked(isBookmarked());
	}

	private SharedPreferences bookmarks() {
		return getSharedPreferences(BOOKMARK_PREFS, MODE_PRIVATE);
	}

	/** 当前文章有书签 */
	boolean isBookmarked() {
		// A stored value of -1 means no bookmark. A stored 2 matches only while article 2 is open.
		return bookmarks().getInt(String.valueOf(contentId), -1) == articleIndex;
	}

	/** 给当前文章加书签，已有时删除 */
	boolean toggleBookmark() {
		boolean add = !isBookmarked();
		if (add) {
			// Only one bookmark per magazine: adding on another article overwrites the earlier
			// one.
			bookmarks().edit().putInt(String.valueOf(contentId), articleIndex).commit();
		} else {
			bookmarks().edit().remove(String.valueOf(contentId)).commit();
		}
		titleBar.setBookmarked(add);
		return add;
	}

	@Override
	protected void onDestroy() {
		// The presenter is stopped before the static instance is released.
		contentPresenter.destroy();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** 存储卡移除：杂志文件已不可读，关闭阅读 */
	public void onSdcardRemoved() {
		finish();
	}

	/** 存储卡被占用：暂停显示 */
	public void onSdcardShared() {
		contentText.setVisibility(View.INVISIBLE);
	}

	/** 存储卡重新挂载：恢复显示 */
	public void onSdcardMounted() {
		contentText.setVisibility(View.VISIBLE);
	}

	/** 恢复阅读状态 */
	public void restoreReadingState() {
		contentText.setVisibility(View.VISIBLE);
	}

	public void setSdcardShared(boolean shared) {
		sdcardShared = shared;
	}
}
