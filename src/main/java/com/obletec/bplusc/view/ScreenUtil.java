/*
 * Static helper that reads the screen width in pixels from a context's display metrics; it cannot
 * be instantiated.
 */
package com.obletec.bplusc.view;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public final class ScreenUtil {

	private ScreenUtil() {
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
