/*
 * Handles the settings screen's brightness controls: dragging the slider sets the window
 * brightness and saves it, and the follow-system check box saves that choice, switches the
 * brightness mode and disables the slider while it is checked.
 */
package com.obletec.bplusc.settings;

import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.obletec.bplusc.config.AppConfig;

/**
 * 亮度：拖动调节并保存亮度，勾选后跟随系统亮度
 */
final class BrightnessListener implements SeekBar.OnSeekBarChangeListener,
		CompoundButton.OnCheckedChangeListener {
	final SettingCustomer customer;

	BrightnessListener(final SettingCustomer customer) {
		this.customer = customer;
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Only user drags are applied and saved, so setting the progress from code writes no
		// settings.
		if (fromUser) {
			ScreenBrightnessUtil.setWindowBrightness(customer, progress);
			AppConfig.setActivityBrightness(progress);
			// Each change is committed at once, so every drag step is persisted.
			AppConfig.commit();
		}
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public void onCheckedChanged(final CompoundButton button, final boolean checked) {
		ScreenBrightnessUtil.saveAutoBrightness(checked);
		ScreenBrightnessUtil.applyBrightnessMode(customer, checked);
		customer.brightnessBar.setEnabled(!checked);
	}
}
