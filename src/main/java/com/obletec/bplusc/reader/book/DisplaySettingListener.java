package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * 显示设置变化交给阅读器（字号加减、版式）
 * Hands the display setting changes (font size, layout) to the reader.
 */
final class DisplaySettingListener implements ReaderDisplaySettingView.OnSettingChangeListener {

	private final BookReader reader;

	DisplaySettingListener(BookReader bookReader) {
		this.reader = bookReader;
	}

	@Override
	public void onSettingChanged(ReaderAction action) {
		reader.applyDisplaySetting(action);
	}
}
