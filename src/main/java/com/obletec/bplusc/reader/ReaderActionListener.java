package com.obletec.bplusc.reader;

/**
 * 报纸阅读器朗读操作监听
 * Read-aloud actions of the newspaper reader's TTS panel.
 */
public interface ReaderActionListener {

	void onTtsAction(ReaderAction action);

	void onTtsActionFinished(ReaderAction action);
}
