package com.obletec.bplusc.reader.book;

/**
 * 朗读位置换算：引擎报告的是所给文字中的位置，换算成当前页中的位置
 * Maps a position in the text handed to the engine to a position in the current page.
 */
final class TtsTextParser {

	/** 交给引擎的文字在当前页中的起始位置 */
	int offset;

	int getStartIndex(String pageContent, int percent, int beginPos, boolean vertical) {
		return Math.min(offset + beginPos, pageContent.length());
	}
}
