package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * 定时选项点击：标出并收起选项，把选择交给定时监听
 * Marks the chosen option, closes the options and reports the choice.
 */
final class TimerOptionClickListener implements View.OnClickListener {

	private final TTSTimerView view;

	TimerOptionClickListener(TTSTimerView timerView) {
		this.view = timerView;
	}

	@Override
	public void onClick(View v) {
		ReaderAction action = (ReaderAction) v.getTag();
		view.setAction(action);
		view.setVisibility(View.GONE);
		if (view.listener != null) {
			view.listener.onTimerSelected(action);
		}
	}
}
