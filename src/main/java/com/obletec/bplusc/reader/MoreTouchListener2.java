package com.obletec.bplusc.reader;

/**
 * 朗读面板的按下效果
 */
final class MoreTouchListener2 extends PressedTouchListener {

	MoreTouchListener2(TtsMoreView view) {
	}
}
