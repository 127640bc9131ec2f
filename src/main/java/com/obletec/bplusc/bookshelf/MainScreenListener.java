package com.obletec.bplusc.bookshelf;

/**
 * 书架与主画面之间的横向滑动协调
 */
public interface MainScreenListener {
	/** 滑动书架，param为滑动参数 */
	void onSlide(SlideDirection direction, int[] param);

	/** 书架是否拦截该方向的滑动 */
	boolean shouldIntercept(SlideDirection direction);
}
