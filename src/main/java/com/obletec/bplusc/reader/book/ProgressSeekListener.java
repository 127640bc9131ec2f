package com.obletec.bplusc.reader.book;

import android.widget.SeekBar;

/**
 * 阅读进度条拖动：拖动中显示目标进度，松手时交给监听者跳转
 * While the bar is dragged the target is shown; on release the listener jumps there.
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	private final ReaderProgressView view;

	ProgressSeekListener(ReaderProgressView progressView) {
		this.view = progressView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			view.update(progress / 10f, false, true);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		ReaderProgressView.tracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		ReaderProgressView.tracking = false;
		if (view.listener != null) {
			view.listener.onProgressChanged(seekBar.getProgress() / 10f);
		}
	}
}
