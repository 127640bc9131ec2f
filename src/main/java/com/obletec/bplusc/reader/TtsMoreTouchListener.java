/*
 * Gives the read-aloud panel's buttons the shared pressed-dimming touch behavior.
 */
package com.obletec.bplusc.reader;

/**
 * 朗读面板的按下效果
 */
final class TtsMoreTouchListener extends PressedTouchListener {

	TtsMoreTouchListener(TtsMoreView view) {
	}
}
