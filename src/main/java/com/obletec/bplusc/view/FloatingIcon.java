/*
 * Keeps the floating icon's view in a package-wide static field for other code to read.
 */
package com.obletec.bplusc.view;

import android.view.View;

/**
 * 悬浮图标
 */
public class FloatingIcon {

	/** 当前显示的悬浮图标，未显示时为null */
	static View view;

	public static View getView() {
		return view;
	}
}
