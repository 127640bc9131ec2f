package com.obletec.bplusc.reader.localbook;

/**
 * 阅读位置：当前页第一个字在文件文字中的位置
 * The reading position: where the current page starts in the text.
 */
final class ReadPosition {
	int offset;
}
