package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.config.AppConfig;

/**
 * 阅读亮度变化：保存并应用到当前窗口
 * Saves the chosen reading brightness and applies it to the current window.
 */
final class BrightnessChangeListener implements ReaderLightSettingView.OnBrightnessChangeListener {

	BrightnessChangeListener(BookReader bookReader) {
	}

	@Override
	public void onBrightnessChanged(int brightness) {
		AppConfig.setActivityBrightness(brightness);
		AppConfig.commit();
		DisplaySettingsManager.getInstance().apply();
	}
}
