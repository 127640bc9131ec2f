package com.obletec.bplusc.reader;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下效果：按下时变暗，抬起或取消时恢复；事件继续交给点击监听
 * Pressed look: dims the touched view while it is held down; the touch is not consumed.
 */
abstract class PressedTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			v.setAlpha(0.6f);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			v.setAlpha(1.0f);
		}
		return false;
	}
}
