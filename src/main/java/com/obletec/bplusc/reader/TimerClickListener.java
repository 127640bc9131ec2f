package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 播放、定时与退出朗读按钮点击监听：把 TTSPLAYBUTTON / TTSTIMER / TTSFINISHBUTTON 交给朗读监听
 * Reports the play area (TTSPLAYBUTTON), the timer button (TTSTIMER) and the finish button
 * (TTSFINISHBUTTON) to the panel's listener.
 */
final class TimerClickListener implements View.OnClickListener {

	private final TtsMoreView view;

	TimerClickListener(TtsMoreView ttsMoreView) {
		this.view = ttsMoreView;
	}

	@Override
	public void onClick(View v) {
		ReaderAction action = (ReaderAction) v.getTag();
		TtsMoreView.logEvent(view, "tts_control", action.toString());
		if (view.ttsListener != null) {
			view.ttsListener.onTtsTypeChanged(action);
		}
	}
}
