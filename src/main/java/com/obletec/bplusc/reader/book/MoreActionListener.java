package com.obletec.bplusc.reader.book;

import com.bysf.client.R;
import com.obletec.bplusc.reader.MoreViewCallback;
import com.obletec.bplusc.reader.ReaderAction;

/**
 * 更多面板的按钮：简介显示书籍简介，下载与评论同顶部操作条，赠送、月票、评分打开网站上本书的页面
 * The more panel's buttons: details shows the summary, download and comment work as on the title
 * bar, present, monthly ticket and rate open the book's page for them on the site.
 */
final class MoreActionListener implements MoreViewCallback {

	private final BookReader reader;

	MoreActionListener(BookReader bookReader) {
		this.reader = bookReader;
	}

	@Override
	public void onMoreAction(ReaderAction action) {
		reader.menuManager.dismiss();
		switch (action) {
			case DETAILBUTTON:
				reader.contentsView.showAbstract();
				break;
			case DOWNLOAD:
			case COMMENTBUTTON:
				reader.actionHandler.onMenuAction(action, false);
				break;
			case PRESENTBUTTON:
				reader.openWapPage(R.string.bookreader_present, "present");
				break;
			case TICKETBUTTON:
				reader.openWapPage(R.string.bookreader_ticket, "ticket");
				break;
			case SCOREBUTTON:
				reader.openWapPage(R.string.bookreader_score, "score");
				break;
			default:
				break;
		}
	}
}
