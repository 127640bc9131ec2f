/*
 * Stops reading when the sleep timer fires, and does nothing if reading has already ended.
 */
package com.obletec.bplusc.reader.paper;

/**
 * 定时关闭朗读
 */
final class TtsTimerRunnable implements Runnable {

	private final MnPaperReader reader;

	TtsTimerRunnable(MnPaperReader paperReader) {
		reader = paperReader;
	}

	@Override
	public void run() {
		if (reader.ttsPlaying) {
			reader.stopTts();
		}
	}
}
