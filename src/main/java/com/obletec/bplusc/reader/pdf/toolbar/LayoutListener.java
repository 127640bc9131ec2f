package com.obletec.bplusc.reader.pdf.toolbar;

import android.view.ViewTreeObserver;

/**
 * 进度条有了大小后，标题上方留出进度条一半高的空白（只做一次）
 * Once the seek bar has its size, gives the title a top margin of half its height (once).
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final PDFReaderProgressView view;

	LayoutListener(PDFReaderProgressView progressView) {
		this.view = progressView;
	}

	@Override
	public void onGlobalLayout() {
		if (view.seekBar.getHeight() > 0) {
			view.seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			view.setTitleMargin(view.seekBar.getHeight());
		}
	}
}
