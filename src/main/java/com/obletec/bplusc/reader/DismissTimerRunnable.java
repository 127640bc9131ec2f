package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 收起定时选项：向下滑出，结束后隐藏
 * Slides the timer options down; they are hidden when the slide ends.
 */
final class DismissTimerRunnable implements Runnable {

	private final TtsMoreView view;

	DismissTimerRunnable(TtsMoreView ttsMoreView) {
		this.view = ttsMoreView;
	}

	@Override
	public void run() {
		AnimationEndListener.expect(view, view.timerView, View.GONE);
		view.timerView.startAnimation(TtsMoreView.slideAnimation(view, 0, view.timerLayoutHeight));
	}
}
