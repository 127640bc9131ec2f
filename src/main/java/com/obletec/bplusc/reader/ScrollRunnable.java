package com.obletec.bplusc.reader;

/**
 * 发音人列表滚动：把选中的发音人滚到距左边约两格的位置
 * Scrolls the voice row so the chosen voice sits about two slots from the left edge.
 */
final class ScrollRunnable implements Runnable {

	private final TtsMoreView view;
	private final int targetX;
	private final int currentScrollX;

	ScrollRunnable(TtsMoreView ttsMoreView, int targetX, int currentScrollX) {
		this.view = ttsMoreView;
		this.targetX = targetX;
		this.currentScrollX = currentScrollX;
	}

	@Override
	public void run() {
		if (view.voiceScrollView != null) {
			view.voiceScrollView.smoothScrollBy(Math.max(0, targetX) - currentScrollX, 0);
		}
	}
}
