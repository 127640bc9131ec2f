/*
 * Gives the read-aloud mode buttons the shared pressed-dimming touch behavior.
 */
package com.obletec.bplusc.reader;

/**
 * 朗读模式按钮的按下效果
 */
final class ModeTouchListener extends PressedTouchListener {

	ModeTouchListener(TtsMoreView view) {
	}
}
