package com.obletec.bplusc.reader.widget;

/**
 * 进度条和翻页按钮通知阅读器翻页
 * Lets a reader's progress bar and page buttons turn the reader's page.
 */
public interface PageCallback {

	/**
	 * 翻到第 page 页（从 1 起）
	 */
	void gotoPage(int page);

	/**
	 * 拖动进度条时显示（show）或收起页码提示
	 */
	void showPagePopup(boolean show);
}
