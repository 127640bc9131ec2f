package com.obletec.bplusc.reader;

import android.widget.SeekBar;

import com.obletec.bplusc.config.AppConfig;

/**
 * 语速拖动监听：松手时保存语速（进度 + 1）并交给阅读器的朗读控制
 * On release the speed (progress + 1, so 1 to 9) is saved and handed to the reader's TTS
 * controller.
 */
final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {

	private final TtsMoreView view;

	SeekChangeListener(TtsMoreView ttsMoreView) {
		this.view = ttsMoreView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int speed = seekBar.getProgress() + 1;
		AppConfig.setTtsSpeed(speed);
		AppConfig.commit();
		TtsMoreView.logEvent(view, "tts_speed", String.valueOf(speed));
		if (view.readerController != null) {
			view.readerController.onSpeedChanged(speed);
		}
	}
}
