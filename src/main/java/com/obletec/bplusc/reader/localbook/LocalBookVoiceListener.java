/*
 * Serves as both the speech engine's listener and the voice panel's listener. onCompleted drives
 * continuous reading: a finished page turns, is redrawn and the next page is spoken, and the last
 * page stops reading. A no-network error leaves the reader waiting, and any other error stops
 * reading with a toast. The panel's buttons start, pause or resume, stop, or restart reading after
 * a voice change.
 */
package com.obletec.bplusc.reader.localbook;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bysf.client.R;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderEventListener;

/**
 * 本地阅读器的语音朗读：朗读引擎的回调（读完一页接着读下一页），以及朗读面板的按钮
 * Read aloud in the local reader: the engine's callbacks (a finished page goes on to the next) and
 * the voice panel's buttons.
 */
final class LocalBookVoiceListener implements SynthesizerListener, ReaderEventListener {

	/** 没有网络（在线发音人） */
	private static final int ERROR_NO_NETWORK = 20001;

	final LocalBookReader reader;

	LocalBookVoiceListener(LocalBookReader localBookReader) {
		this.reader = localBookReader;
	}

	@Override
	public void onSpeakBegin() {
		// The engine starting to speak always switches the panel to the playing state with no
		// network wait.
		reader.voicePanel.setPlayState(true, false);
	}

	@Override
	public void onSpeakPaused() {
	}

	@Override
	public void onSpeakResumed() {
	}

	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {
	}

	@Override
	public void onCompleted(SpeechError error) {
		// Completions that arrive after onDestroy or after stopVoice are ignored, so they cannot
		// turn a page.
		if (reader.isClosed || !reader.isVoiceMode) {
			return;
		}
		if (error == null) {
			// On the last page reading stops; otherwise the reader turns, redraws and speaks the
			// next page, in that order.
			if (reader.pageController.isAtEnd()) {
				reader.stopVoice();
			} else {
				reader.turnPageForward();
				reader.redrawPages();
				reader.speakPage();
			}
		} else if (error.getErrorCode() == ERROR_NO_NETWORK) {
			// 网络恢复后由 LocalBookReceiver 接着读
			reader.isWaitingForNetwork = true;
			reader.voicePanel.setPlayState(true, true);
			Toast.makeText(reader, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
		} else {
			// Any other engine error ends read-aloud mode entirely.
			reader.stopVoice();
			Toast.makeText(reader, R.string.localbook_voice_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
	}

	@Override
	public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
	}

	@Override
	public void onTtsTypeChanged(ReaderAction action) {
		switch (action) {
		case TTSPLAYBUTTON:
			// Outside voice mode the play button starts reading from the current page; inside it,
			// the button toggles pause.
			if (reader.isVoiceMode) {
				reader.pauseOrResumeVoice();
			} else {
				reader.startVoice();
			}
			break;
		case TTSFINISHBUTTON:
			reader.stopVoice();
			break;
		case TTS_LOCAL:
		case TTS_ONLINE:
			// 换了发音人：从本页开头重新读
			if (!reader.isVoicePaused) {
				// When paused, reading stays paused; the new voice is used the next time speakPage
				// runs.
				reader.speakPage();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onViewClicked(View view) {
		// A click on any view that reports here shows or hides the voice panel.
		reader.voicePanel.toggleVisibility();
	}
}
