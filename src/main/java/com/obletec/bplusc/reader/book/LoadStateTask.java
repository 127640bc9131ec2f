package com.obletec.bplusc.reader.book;

/**
 * 播放状态变化后按阅读器的朗读状态刷新朗读面板
 * Refreshes the TTS panel from the reader's state after a play-state change.
 */
final class LoadStateTask implements Runnable {

	private final BookReaderActionHandler handler;

	LoadStateTask(BookReaderActionHandler actionHandler) {
		this.handler = actionHandler;
	}

	@Override
	public void run() {
		handler.bookReader.updateTtsState();
	}
}
