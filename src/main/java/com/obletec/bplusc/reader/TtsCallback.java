package com.obletec.bplusc.reader;

/**
 * 朗读面板宿主回调（面板本身不调用任何方法）
 * The TTS panel's host callback type; the panel only stores it.
 */
public interface TtsCallback {
}
