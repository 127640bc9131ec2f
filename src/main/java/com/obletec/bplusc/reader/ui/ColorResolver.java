/*
 * Serves colors, drawables and bitmaps from a Context whose configuration forces night or day
 * mode, so the platform's -night resource qualifiers pick the variant. That themed context is
 * built lazily and cached; init and setNightMode both drop the cache, so the next lookup rebuilds
 * it from the current base context and night flag.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.obletec.bplusc.util.AppContext;

/**
 * 按当前主题（日间/夜间）取颜色、图片：夜间取 values-night / drawable-night 中的资源
 */
public final class ColorResolver {

	private static Context baseContext;
	private static Context themedContext;
	private static boolean night;

	private ColorResolver() {
	}

	public static void init(Context context) {
		// Falls back to the given context itself when it has no application context.
		baseContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		themedContext = null;
	}

	/**
	 * 切换日间/夜间资源
	 */
	public static void setNightMode(boolean nightMode) {
		night = nightMode;
		themedContext = null;
	}

	/**
	 * Synchronized so that two threads cannot both build the themed context at the same time.
	 */
	private static synchronized Context context() {
		if (themedContext == null) {
			// Without a prior init, the app-wide context from AppContext is used as the base.
			Context base = baseContext != null ? baseContext : AppContext.getContext();
			Configuration config = new Configuration(base.getResources().getConfiguration());
			// Clears the night bits of uiMode and sets YES or NO while keeping the other bits; for
			// example, a normal-type uiMode with night on becomes UI_MODE_TYPE_NORMAL |
			// UI_MODE_NIGHT_YES.
			config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
					| (night ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
			themedContext = base.createConfigurationContext(config);
		}
		return themedContext;
	}

	public static int getColor(int resId) {
		return context().getResources().getColor(resId, null);
	}

	public static Drawable getDrawable(int resId) {
		return context().getResources().getDrawable(resId, null);
	}

	public static Bitmap getBitmap(int resId) {
		return BitmapFactory.decodeResource(context().getResources(), resId);
	}

	/**
	 * 按名称取图片资源，没有该名称的资源时为null
	 */
	public static Drawable getDrawable(String name) {
		// getIdentifier returns 0 when the package has no drawable of that name, which is the case
		// mapped to null.
		int resId = context().getResources().getIdentifier(name, "drawable", context().getPackageName());
		return resId == 0 ? null : getDrawable(resId);
	}

	public static Bitmap getBitmap(String name) {
		int resId = context().getResources().getIdentifier(name, "drawable", context().getPackageName());
		return resId == 0 ? null : getBitmap(resId);
	}
}
