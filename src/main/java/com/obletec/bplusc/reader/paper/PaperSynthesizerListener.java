/*
 * Listens to the speech engine. It resets the retry counter when sound starts, and tracks the
 * current sentence as an offset into the whole paper text. Normal completion ends reading. An
 * error is posted to the reader's TTS handler as a what-1 message with the error code.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Bundle;
import android.os.Message;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 报纸朗读的引擎回调：记下读到的句子；读完时结束朗读，出错时交给 TtsMessageHandler 重试
 */
final class PaperSynthesizerListener implements SynthesizerListener {

	private final MnPaperReader reader;

	PaperSynthesizerListener(MnPaperReader paperReader) {
		reader = paperReader;
	}

	@Override
	public void onSpeakBegin() {
		// 开始出声，一轮失败结束
		reader.ttsRetryCount = 0;
		reader.refreshTtsViews();
	}

	@Override
	public void onSpeakPaused() {
		// 暂停由朗读面板的操作处理
	}

	@Override
	public void onSpeakResumed() {
		// 继续由朗读面板的操作处理
	}

	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {
		// beginPos is relative to the substring passed to the engine, so ttsOffset is added back
		// to give a whole-text position.
		reader.ttsPosition = reader.ttsOffset + beginPos;
	}

	@Override
	public void onCompleted(SpeechError error) {
		// A null error means the text was read to the end.
		if (error == null) {
			reader.stopTts();
			return;
		}
		// The error is handled on the handler's thread, not in this callback.
		Message message = reader.ttsHandler.obtainMessage(1);
		Bundle data = new Bundle();
		data.putInt("errorCode", error.getErrorCode());
		message.setData(data);
		reader.ttsHandler.sendMessage(message);
	}

	@Override
	public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		// 不使用引擎的其它事件
	}

	@Override
	public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		// 不显示缓冲进度
	}
}
