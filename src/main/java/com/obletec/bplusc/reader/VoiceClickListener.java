package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 发音人点击监听：选中发音人，并按本地/在线通知朗读监听切换引擎
 * Selects the tapped voice. When the selection took (a local voice needs its plugin), the
 * listener is told to switch to the local or the online engine.
 */
final class VoiceClickListener implements View.OnClickListener {

	private final TtsMoreView view;

	VoiceClickListener(TtsMoreView ttsMoreView) {
		this.view = ttsMoreView;
	}

	@Override
	public void onClick(View v) {
		ReaderAction voice = (ReaderAction) v.getTag();
		view.selectVoiceType(voice);
		if (view.voiceType != voice) {
			return;
		}
		TtsMoreView.logEvent(view, "tts_voice", voice.toString());
		if (view.ttsListener != null) {
			boolean local = voice == ReaderAction.LOC_VOICE_MALE || voice == ReaderAction.LOC_VOICE_FEMALE;
			view.ttsListener.onTtsTypeChanged(local ? ReaderAction.TTS_LOCAL : ReaderAction.TTS_ONLINE);
		}
	}
}
