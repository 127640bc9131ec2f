package com.obletec.bplusc.reader.book;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 阅读器底部弹出窗口（显示设置）；关闭时记下设置面板已关闭
 * The bottom popup that holds the display settings. Closing it, by any path, marks the settings
 * panel as dismissed for the bottom bar.
 */
final class ReaderPopupManager extends PopupWindow {

	private final BookReader reader;

	ReaderPopupManager(BookReader bookReader) {
		super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.reader = bookReader;
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	void show(View content) {
		setContentView(content);
		showAtLocation(reader.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		ReaderDisplaySettingView.dismissed = true;
	}
}
