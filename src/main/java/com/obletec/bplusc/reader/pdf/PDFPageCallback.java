package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.reader.widget.PageCallback;

/**
 * PDF 进度条的翻页与页码提示
 * Page turns and the page popup asked for by the PDF progress view.
 */
final class PDFPageCallback implements PageCallback {

	private final PDFMainActivity activity;

	PDFPageCallback(PDFMainActivity pdfActivity) {
		this.activity = pdfActivity;
	}

	@Override
	public void gotoPage(int page) {
		activity.showPage(page);
	}

	@Override
	public void showPagePopup(boolean show) {
		// 提示显示在底部工具栏上方
		activity.progressView.showPopup(activity.bottomBar, activity.bottomBar.getHeight(), show);
	}
}
