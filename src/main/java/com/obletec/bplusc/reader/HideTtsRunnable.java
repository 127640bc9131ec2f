package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 立即隐藏朗读面板（停止正在进行的滑动）
 * Hides the panel at once, ending any slide in progress.
 */
final class HideTtsRunnable implements Runnable {

	private final TtsMoreView view;

	HideTtsRunnable(TtsMoreView ttsMoreView) {
		this.view = ttsMoreView;
	}

	@Override
	public void run() {
		view.clearAnimation();
		view.setVisibility(View.GONE);
		view.clearTransition();
	}
}
