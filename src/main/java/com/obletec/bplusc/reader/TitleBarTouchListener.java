/*
 * Gives both title bar variants' buttons the shared pressed-dimming behavior.
 */
package com.obletec.bplusc.reader;

/**
 * 顶部操作条的按下效果
 */
final class TitleBarTouchListener extends PressedTouchListener {

	TitleBarTouchListener(TitleBar bar) {
	}

	TitleBarTouchListener(TitleBarForMag bar) {
	}
}
