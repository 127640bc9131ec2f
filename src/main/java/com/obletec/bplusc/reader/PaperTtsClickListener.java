/*
 * Forwards a tapped panel button's ReaderAction tag to the panel's listener. The listener is read
 * at click time, so later setListener calls apply, and a null listener skips the call.
 */
package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 朗读面板按钮：把按钮的 ReaderAction 交给面板的监听
 */
final class PaperTtsClickListener implements View.OnClickListener {

	private final PaperTTSMoreView panel;

	PaperTtsClickListener(PaperTTSMoreView view) {
		panel = view;
	}

	@Override
	public void onClick(View view) {
		if (panel.listener != null) {
			panel.listener.onTtsAction((ReaderAction) view.getTag());
		}
	}
}
