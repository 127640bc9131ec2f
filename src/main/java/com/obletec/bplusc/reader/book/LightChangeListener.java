/*
 * Turns brightness button taps and bar releases into one onBrightnessChanged call with the bar's
 * progress; dragging alone reports nothing.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.SeekBar;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * 亮度调节：按钮每次调一步，拖动亮度条直接设定；新亮度交给监听者
 * The buttons move the brightness one step, the bar sets it; the listener gets the new value.
 */
final class LightChangeListener implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private final ReaderLightSettingView view;

	LightChangeListener(ReaderLightSettingView lightView) {
		this.view = lightView;
	}

	@Override
	public void onClick(View v) {
		// Any tag other than LIGHTUP steps down; setProgress clamps the result to the bar's range.
		int step = v.getTag() == ReaderAction.LIGHTUP ? ReaderLightSettingView.STEP : -ReaderLightSettingView.STEP;
		view.seekBar.setProgress(view.seekBar.getProgress() + step);
		// setProgress does not fire the tracking callbacks, so the new value is reported here.
		onStopTrackingTouch(view.seekBar);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (view.listener != null) {
			view.listener.onBrightnessChanged(seekBar.getProgress());
		}
	}
}
