package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 朗读模式按钮点击监听：默认朗读收起模式选择，二者都交给朗读监听
 * Default TTS hides the mode choice and marks the default button; both choices are reported to
 * the panel's ReaderEventListener (HQTTS opens the high-quality voice page there).
 */
final class TypeClickListener implements View.OnClickListener {

	private final TtsMoreView view;

	TypeClickListener(TtsMoreView ttsMoreView) {
		this.view = ttsMoreView;
	}

	@Override
	public void onClick(View v) {
		ReaderAction action = (ReaderAction) v.getTag();
		if (action == ReaderAction.DEFAULTTTS) {
			view.showDefaultReminder();
			view.highlightDefaultVoice();
		}
		TtsMoreView.logEvent(view, "tts_mode", action.toString());
		if (view.ttsListener != null) {
			view.ttsListener.onTtsTypeChanged(action);
		}
	}
}
