package com.obletec.bplusc.reader.pdf.toolbar;

import android.widget.SeekBar;

/**
 * 拖动进度条：页码提示跟着显示约第几页，松手后翻到那一页
 * Dragging the seek bar shows the page it points at in the popup; letting go turns to that page.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	private final PDFReaderProgressView view;

	SeekBarListener(PDFReaderProgressView progressView) {
		this.view = progressView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// 进度 0 为第 pageOffset 页，每一格 pageRatio 页
			view.lastProgress = progress;
			view.currentPage = view.pageOffset + Math.round(progress * view.pageRatio);
			view.updatePagePopup();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (view.pageCallback != null) {
			view.pageCallback.showPagePopup(true);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (view.pageCallback != null) {
			view.pageCallback.showPagePopup(false);
			view.pageCallback.gotoPage(view.currentPage);
		}
	}
}
