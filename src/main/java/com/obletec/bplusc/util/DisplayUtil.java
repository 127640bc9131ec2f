/*
 * Reads the screen width from the system resources, so no Context is needed.
 */
package com.obletec.bplusc.util;

import android.content.res.Resources;

/**
 * 屏幕尺寸
 * Screen size.
 */
public final class DisplayUtil {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
