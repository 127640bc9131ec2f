package com.obletec.bplusc.reader;

/**
 * 阅读器工具栏事件监听：顶部操作条经 onMenuAction，底部工具栏经 onReaderAction
 * Toolbar events: the top bars report through onMenuAction, the bottom bar through onReaderAction.
 */
public interface ReaderToolbarListener {

	void onVisibilityChanged(boolean visible);

	void onMenuAction(ReaderAction action, boolean fromTop);

	void onReaderAction(ReaderAction action);

	void onPlayStateChanged(boolean play, int change_type);
}
