/*
 * Reads the page-flip animation switch from the private "reader_settings" preferences each time it
 * is asked, using the app-wide context.
 */
package com.obletec.bplusc.settings;

import android.content.Context;

import com.obletec.bplusc.util.AppContext;

/**
 * 阅读设置
 * Reading settings.
 */
public final class ReaderSettings {

	/**
	 * 翻页动画是否打开（默认打开）
	 */
	public static boolean isFlipOptionEnabled() {
		return AppContext.getContext().getSharedPreferences("reader_settings", Context.MODE_PRIVATE)
				.getBoolean("flip_animation", true);
	}
}
