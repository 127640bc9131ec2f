/*
 * Turns the reader one page back or forward from the page the progress view holds, after logging
 * which button was clicked.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.view.View;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * 上一页、下一页按钮：记下使用事件，并让阅读器翻页
 * The previous / next buttons: logs the use and turns the reader's page.
 */
final class ClickHandler implements View.OnClickListener {

	private final PDFReaderProgressView view;

	ClickHandler(PDFReaderProgressView progressView) {
		this.view = progressView;
	}

	@Override
	public void onClick(View v) {
		// The button's tag must be a ReaderAction; any value other than PREBUTTON counts as next,
		// so with currentPage 5 PREBUTTON asks for page 4 and anything else asks for page 6.
		ReaderAction action = (ReaderAction) v.getTag();
		PDFReaderProgressView.logEvent(view, "pdf_reader", action.toString());
		if (view.pageCallback != null) {
			view.pageCallback.gotoPage(action == ReaderAction.PREBUTTON ? view.currentPage - 1 : view.currentPage + 1);
		}
	}
}
