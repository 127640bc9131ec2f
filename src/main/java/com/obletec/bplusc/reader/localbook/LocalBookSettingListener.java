/*
 * Applies one choice from the settings panel to the shared DisplaySettingsManager, saves it, and
 * refreshes the panel from the stored values. It then lays the pages out again at once if the flip
 * widget is idle. Otherwise it leaves hasPendingUpdate set so the layout can be redone later.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.book.DisplaySettingsManager;
import com.obletec.bplusc.reader.book.ReaderDisplaySettingView;

/**
 * 显示设置面板的选择：字号加减、版式；保存后重新分页（翻页进行中时等翻页结束）
 * Font size and layout choices of the settings panel; the pages are laid out again once no flip
 * is in progress.
 */
final class LocalBookSettingListener implements ReaderDisplaySettingView.OnSettingChangeListener {

	private static final int MIN_FONT = 12;
	private static final int MAX_FONT = 36;

	final LocalBookReader reader;

	LocalBookSettingListener(LocalBookReader localBookReader) {
		this.reader = localBookReader;
	}

	@Override
	public void onSettingChanged(ReaderAction action) {
		DisplaySettingsManager settings = DisplaySettingsManager.getInstance();
		if (action == ReaderAction.FONTDECREASE) {
			// Font size moves in steps of 2 and is clamped to 12–36. For example, 13 decreases to
			// 12 rather than 11, and 36 stays 36 on an increase.
			settings.fontSize = Math.max(MIN_FONT, settings.fontSize - 2);
		} else if (action == ReaderAction.FONTINCREASE) {
			settings.fontSize = Math.min(MAX_FONT, settings.fontSize + 2);
		} else {
			// Any action other than the two font steps is stored as the layout mode.
			settings.layoutMode = action;
		}
		settings.saveSettings();
		reader.displaySettingView.init(settings.fontSize, settings.getLineSpacing(), settings.layoutMode);
		// The flag is set before the idle check, so when a flip is running it stays set until the
		// layout is applied.
		reader.hasPendingUpdate = true;
		if (reader.pageFlipWidget.isIdle()) {
			reader.applyPendingUpdate();
		}
	}
}
