/*
 * Holds the previous, current and next page bitmaps in one process-wide instance. PageFlipWidget
 * supplies the size in onSizeChanged, and prepare then allocates three full-size bitmaps. A
 * finished flip calls resetFlip, which rotates the bitmaps without copying pixels.
 */
package com.neusoft.reader.ui.pageflip;

import android.graphics.Bitmap;

/**
 * 翻页用的三张页面位图：上一页、当前页、下一页。翻页完成后三张轮换，目标页成为当前页。
 * The page bitmaps of the flip widget; a finished flip rotates them.
 */
public final class PageFlipManager {

	private static PageFlipManager instance;

	private int width;
	private int height;
	private Bitmap prePage;
	private Bitmap curPage;
	private Bitmap nextPage;

	public static synchronized PageFlipManager getInstance() {
		if (instance == null) {
			instance = new PageFlipManager();
		}
		return instance;
	}

	void setSize(int w, int h) {
		width = w;
		height = h;
	}

	/**
	 * 按翻页控件的大小重新建立位图
	 */
	public void prepare() {
		// With no size yet, or a zero size, the old bitmaps stay as they were.
		if (width > 0 && height > 0) {
			prePage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			curPage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			nextPage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
	}

	/**
	 * page 位置的位图，prepare 之前为 null
	 */
	public Bitmap getBitmap(FlipPage page) {
		return page == FlipPage.NEXT_PAGE ? nextPage : page == FlipPage.PRE_PAGE ? prePage : curPage;
	}

	/**
	 * 翻页完成：翻向下一页（isNextPage）或上一页的位图成为当前页
	 */
	public void resetFlip(boolean isNextPage) {
		Bitmap old = curPage;
		if (isNextPage) {
			curPage = nextPage;
			// Example: pre A, cur B, next C become pre B, cur C, next A.
			nextPage = prePage;
			prePage = old;
		} else {
			curPage = prePage;
			prePage = nextPage;
			nextPage = old;
		}
	}
}
