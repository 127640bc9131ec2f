package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 收起朗读面板：向下滑出，结束后隐藏
 * Slides the panel down by its height; it is hidden when the slide ends.
 */
final class DismissMoreRunnable implements Runnable {

	private final TtsMoreView view;

	DismissMoreRunnable(TtsMoreView ttsMoreView) {
		this.view = ttsMoreView;
	}

	@Override
	public void run() {
		AnimationEndListener.expect(view, view, View.GONE);
		view.startAnimation(TtsMoreView.slideAnimation(view, 0, view.moreViewHeight));
	}
}
