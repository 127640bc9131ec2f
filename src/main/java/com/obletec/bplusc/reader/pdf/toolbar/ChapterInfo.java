package com.obletec.bplusc.reader.pdf.toolbar;

/**
 * 进度条显示的内容：标题、当前页（从 1 起）和总页数
 * What the progress view shows: the title, the current page (from 1) and the page count.
 */
public class ChapterInfo {

	private final String title;
	private final int page;
	private final int pageCount;

	public ChapterInfo(String title, int page, int pageCount) {
		this.title = title;
		this.page = page;
		this.pageCount = pageCount;
	}

	public String getTitle() {
		return title;
	}

	public int getPage() {
		return page;
	}

	public int getPageCount() {
		return pageCount;
	}
}
