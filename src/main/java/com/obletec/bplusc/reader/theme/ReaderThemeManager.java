/*
 * Switches reader resources between day and night and stores the choice; the lazily built
 * singleton pushes the saved mode into ColorResolver when it is created, so themed lookups follow
 * the setting only after getInstance has run.
 */
package com.obletec.bplusc.reader.theme;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ui.ColorResolver;

/**
 * 日间/夜间主题：切换 ColorResolver 取资源的主题，并记入设置
 */
public final class ReaderThemeManager {

	private static ReaderThemeManager instance;

	private ReaderThemeManager() {
		// 启动时按保存的设置取主题
		ColorResolver.setNightMode(AppConfig.isNightMode());
	}

	public static synchronized ReaderThemeManager getInstance() {
		if (instance == null) {
			instance = new ReaderThemeManager();
		}
		return instance;
	}

	public void applyNightMode() {
		ColorResolver.setNightMode(true);
		AppConfig.setNightMode(true);
	}

	public void applyDayMode() {
		ColorResolver.setNightMode(false);
		AppConfig.setNightMode(false);
	}

	/**
	 * 退出时释放：下次取用时按设置重建
	 */
	public void release() {
		// Locks the same class monitor as the static synchronized getInstance, so clearing the
		// instance cannot interleave with its creation.
		synchronized (ReaderThemeManager.class) {
			instance = null;
		}
	}
}
