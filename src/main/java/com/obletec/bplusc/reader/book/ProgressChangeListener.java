package com.obletec.bplusc.reader.book;

/**
 * 阅读进度条拖动结束：跳到全书的该处
 * Moving the progress bar jumps to that place in the book.
 */
final class ProgressChangeListener implements ReaderProgressView.OnProgressChangeListener {

	private final BookReader reader;

	ProgressChangeListener(BookReader bookReader) {
		this.reader = bookReader;
	}

	@Override
	public void onProgressChanged(float percent) {
		reader.jumpTo(percent);
	}
}
