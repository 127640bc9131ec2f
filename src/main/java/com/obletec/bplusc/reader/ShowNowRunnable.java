package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 显示朗读面板：从面板高度处滑入
 * Shows the panel, sliding it up by its own height.
 */
final class ShowNowRunnable implements Runnable {

	private final TtsMoreView view;

	ShowNowRunnable(TtsMoreView ttsMoreView) {
		this.view = ttsMoreView;
	}

	@Override
	public void run() {
		view.setVisibility(View.VISIBLE);
		AnimationEndListener.expect(view, view, View.VISIBLE);
		view.startAnimation(TtsMoreView.slideAnimation(view, view.moreViewHeight, 0));
	}
}
