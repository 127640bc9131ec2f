package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * 书页点击：左三分之一上一页，右三分之一下一页，中间打开菜单（阅读进度），朗读中再次显示朗读面板；
 * 菜单或目录打开时点击收起它们
 * A tap on the left third turns back, on the right third forward, in the middle opens the menu
 * with the progress panel, or while reading aloud shows the read-aloud panel again (hidden 5 s
 * later). While the menu or the contents show, a tap closes them.
 */
final class PageTouchListener implements View.OnTouchListener {

	private final BookReader reader;

	PageTouchListener(BookReader bookReader) {
		this.reader = bookReader;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		if (reader.menuManager.isShowing()) {
			reader.menuManager.dismiss();
		} else if (event.getX() < v.getWidth() / 3f) {
			reader.turnPage(false);
		} else if (event.getX() > v.getWidth() * 2 / 3f) {
			reader.turnPage(true);
		} else if (reader.ttsActive) {
			reader.ttsMoreView.showAgain();
			reader.onTtsPanelTouchEnd();
		} else {
			reader.performAction(ReaderAction.PROGRESSBUTTON);
		}
		return true;
	}
}
