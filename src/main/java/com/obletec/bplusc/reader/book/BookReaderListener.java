package com.obletec.bplusc.reader.book;

/**
 * 朗读面板的阅读器监听类型（面板本身不调用任何方法）
 * The reader listener type of the TTS panel; the panel only stores it.
 */
public interface BookReaderListener {
}
