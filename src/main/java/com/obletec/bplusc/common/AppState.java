/*
 * Sets up process-wide state from whichever activity CMActivity reports as current. The
 * application context goes to AppContext first, then to settings, the colour resolver and the
 * storage-card receiver. processId is only recorded for the log line.
 */
package com.obletec.bplusc.common;

import android.app.Activity;
import android.content.Context;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ui.ColorResolver;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;

/**
 * 进程状态：从外部直接打开阅读（不经过主界面）时，建立主界面启动时建立的应用状态
 */
public final class AppState {

	private static int processId;

	private AppState() {
	}

	public static void setProcessId(int pid) {
		processId = pid;
	}

	/**
	 * 用当前 Activity 建立应用上下文、设置、主题资源和存储卡监听
	 */
	public static void initialize() {
		Logger.info("AppState", "initialize, pid=" + processId);
		Activity activity = CMActivity.getCurrentActivity();
		// Needs a current activity; if there is none, this line throws.
		Context context = activity.getApplicationContext();
		AppContext.setup(context);
		AppConfig.init(context);
		ColorResolver.init(context);
		StorageUtil.registerMediaReceiver(context);
	}
}
