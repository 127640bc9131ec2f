package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 顶部操作条点击监听：按视图的 ReaderAction 标签选中按钮并通知回调
 * Shared by TitleBar and TitleBarForMag: marks the tapped action and reports it to the bar's
 * callback.
 */
final class TitleBarClickListener implements View.OnClickListener {

	private final TitleBar titleBar;
	private final TitleBarForMag magTitleBar;

	TitleBarClickListener(TitleBar bar) {
		this.titleBar = bar;
		this.magTitleBar = null;
	}

	TitleBarClickListener(TitleBarForMag bar) {
		this.titleBar = null;
		this.magTitleBar = bar;
	}

	@Override
	public void onClick(View v) {
		ReaderAction action = (ReaderAction) v.getTag();
		ReaderToolbarListener callback;
		if (titleBar != null) {
			titleBar.setSelectedAction(action);
			callback = titleBar.callback;
		} else {
			magTitleBar.setSelectedAction(action);
			callback = magTitleBar.callback;
		}
		if (callback != null) {
			callback.onMenuAction(action, true);
		}
	}
}
