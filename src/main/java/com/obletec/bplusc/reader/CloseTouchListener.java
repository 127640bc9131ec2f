package com.obletec.bplusc.reader;

import android.view.MotionEvent;
import android.view.View;

/**
 * 面板外围触摸监听：在面板以外的区域抬起时交给朗读监听（收起面板）
 * A tap on the panel's surround (outside its content) is reported to the panel's listener,
 * which closes the panel.
 */
final class CloseTouchListener implements View.OnTouchListener {

	private final TtsMoreView view;

	CloseTouchListener(TtsMoreView ttsMoreView) {
		this.view = ttsMoreView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && view.ttsListener != null) {
			view.ttsListener.onViewClicked(v);
		}
		return true;
	}
}
