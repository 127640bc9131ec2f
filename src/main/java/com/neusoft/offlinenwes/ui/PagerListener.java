package com.neusoft.offlinenwes.ui;

/**
 * 翻页到头后继续滑动的回调
 */
public interface PagerListener {

	/** 在第一页继续右滑 */
	void onSlideRight();

	/** 在最后一页继续左滑 */
	void onSlideLeft();
}
