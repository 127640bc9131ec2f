package com.neusoft.reader.ui.pageflip;

/**
 * 翻页控件的回调
 * Callbacks of PageFlipWidget.
 */
public interface PageFlipListener {

	/**
	 * 翻页结束；rollBack 为 true 时页面退回原处（翻页没有完成）
	 */
	void onFlipFinished(FlipPage page, boolean rollBack);

	/**
	 * 开始翻向 page；返回 false 拒绝这次翻页
	 */
	boolean onFlipStart(FlipPage page);

	/**
	 * 控件状态变化，如 PageFlipWidget.STATE_RESIZED
	 */
	void onFlipStateChanged(FlipPage page, int state);

	/**
	 * 翻页动画被新的触摸打断：动画停止，目标页直接成为当前页
	 */
	void onFlipCancel(FlipPage page);
}
