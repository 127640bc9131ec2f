package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 播放模式按钮点击监听：单选该模式并交给 DisplayCallback
 * Checks the tapped page-mode button alone (comfort, slow, close) and reports it.
 */
final class PageModeClickListener implements View.OnClickListener {

	private final DisplayView displayView;

	PageModeClickListener(DisplayView view) {
		this.displayView = view;
	}

	@Override
	public void onClick(View v) {
		ReaderAction mode = (ReaderAction) v.getTag();
		displayView.selectPageMode(mode);
		if (displayView.displayCallback != null) {
			displayView.displayCallback.onDisplayModeChanged(mode);
		}
	}
}
