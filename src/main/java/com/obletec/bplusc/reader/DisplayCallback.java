package com.obletec.bplusc.reader;

/**
 * 显示模式面板回调
 * Receives the format and page-mode choices of DisplayView.
 */
public interface DisplayCallback {

	void onDisplayModeChanged(ReaderAction action);
}
