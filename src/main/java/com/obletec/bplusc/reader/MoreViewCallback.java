package com.obletec.bplusc.reader;

/**
 * 更多面板按钮回调
 * Receives the action of the button pressed in the more panel (MoreView).
 */
public interface MoreViewCallback {

	void onMoreAction(ReaderAction action);
}
