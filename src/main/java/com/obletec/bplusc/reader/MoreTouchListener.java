/*
 * Gives the more panel's buttons the shared pressed-dimming touch behavior.
 */
package com.obletec.bplusc.reader;

/**
 * 更多面板的按下效果
 */
final class MoreTouchListener extends PressedTouchListener {

	MoreTouchListener(MoreView view) {
	}
}
