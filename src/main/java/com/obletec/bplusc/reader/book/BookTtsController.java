package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * 书籍阅读器的朗读控制：朗读面板的语速和定时选择交给阅读器
 * The book reader's TTS controller: the panel's speed change and sleep-timer choice reach the
 * reader through it.
 */
public final class BookTtsController implements TimerListener {

	private final BookReader reader;

	BookTtsController(BookReader bookReader) {
		this.reader = bookReader;
	}

	/**
	 * 语速已保存：朗读中从当前句起按新语速重读，暂停中继续时重读
	 */
	public void onSpeedChanged(int speed) {
		if (reader.ttsActive && reader.ttsPaused) {
			reader.ttsRestartPending = true;
		} else if (reader.ttsActive) {
			reader.restartTts();
		}
	}

	@Override
	public void onTimerSelected(ReaderAction action) {
		reader.controlListener.onTtsTypeChanged(action);
	}
}
