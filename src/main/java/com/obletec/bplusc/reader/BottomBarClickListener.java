package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 底部工具栏点击监听：切换按钮选中状态并把动作交给监听者
 * Toggles the tapped button's selection and reports its ReaderAction tag to the bar's listener.
 */
final class BottomBarClickListener implements View.OnClickListener {

	private final BottomBar bar;

	BottomBarClickListener(BottomBar bottomBar) {
		this.bar = bottomBar;
	}

	@Override
	public void onClick(View v) {
		ReaderAction action = (ReaderAction) v.getTag();
		bar.toggleButton(action);
		if (bar.listener != null) {
			bar.listener.onReaderAction(action);
		}
	}
}
