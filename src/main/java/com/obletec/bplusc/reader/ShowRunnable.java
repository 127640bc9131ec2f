package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 显示带模式选择的朗读面板：滑入距离包括模式选择的高度
 * Shows the panel while the mode choice is showing: the slide covers both heights.
 */
final class ShowRunnable implements Runnable {

	private final TtsMoreView view;

	ShowRunnable(TtsMoreView ttsMoreView) {
		this.view = ttsMoreView;
	}

	@Override
	public void run() {
		view.setVisibility(View.VISIBLE);
		AnimationEndListener.expect(view, view, View.VISIBLE);
		view.startAnimation(TtsMoreView.slideAnimation(view, view.moreViewHeight + view.selectModeHeight, 0));
	}
}
