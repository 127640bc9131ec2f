package com.obletec.bplusc.reader.book;

/**
 * 朗读面板无人触摸 5 秒后自动收起
 * Closes the read-aloud panel when nobody touched it for 5 seconds.
 */
final class TtsPanelHideTask implements Runnable {

	private final BookReader reader;

	TtsPanelHideTask(BookReader bookReader) {
		this.reader = bookReader;
	}

	@Override
	public void run() {
		if (reader.ttsMoreView.isShown()) {
			reader.ttsMoreView.toggleVisibility();
		}
	}
}
