package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 面板拉手点击监听：收起或展开朗读面板
 * Tapping the panel's slider closes the timer view or the panel.
 */
final class SliderClickListener implements View.OnClickListener {

	private final TtsMoreView view;

	SliderClickListener(TtsMoreView ttsMoreView) {
		this.view = ttsMoreView;
	}

	@Override
	public void onClick(View v) {
		view.toggleVisibility();
	}
}
