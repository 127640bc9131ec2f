package com.obletec.bplusc.reader;

import android.view.MotionEvent;
import android.view.View;

/**
 * 面板内容触摸监听：吃掉落在内容空白处的触摸，使其不被当作面板外的点击
 * Consumes touches on the panel body that no control took, so they never count as a tap outside.
 */
final class ContentTouchListener implements View.OnTouchListener {

	ContentTouchListener(TtsMoreView ttsMoreView) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
