/*
 * Adds no members; its behaviour comes from PressedTouchListener.
 */
package com.obletec.bplusc.reader;

/**
 * 底部工具栏的按下效果
 */
final class BottomBarTouchListener extends PressedTouchListener {

	BottomBarTouchListener(BottomBar view) {
	}
}
