/*
 * Holds one shared set of reading display values: font size and layout mode kept in the private
 * "book_reader" preferences, plus an optional plugin typeface. reloadSettings and saveSettings
 * move the two values between the fields and the preferences, ContentDisplayView reads the fields
 * when it paginates, and apply pushes the saved brightness onto whichever activity is current.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.WindowManager;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginType;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.util.AppContext;

import java.io.File;

/**
 * 阅读显示设置：保存的字号、版式，显示插件的字体；把保存的阅读亮度应用到当前窗口
 * The reading display settings: saved font size and layout, the display plugin's typeface, and the
 * saved brightness applied to the current window.
 */
public final class DisplaySettingsManager {

	private static DisplaySettingsManager instance;

	/** 字号、版式：与书籍阅读器共用保存的设置 */
	public int fontSize = 20;
	public ReaderAction layoutMode = ReaderAction.FORMATSTANDARD;
	/** 显示插件的字体，没有时为 null */
	public Typeface typeface;

	/**
	 * Created on the first call; synchronized so concurrent first calls still share one instance.
	 */
	public static synchronized DisplaySettingsManager getInstance() {
		if (instance == null) {
			instance = new DisplaySettingsManager();
		}
		return instance;
	}

	public void apply() {
		Activity activity = CMActivity.getCurrentActivity();
		if (activity != null) {
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			// Maps the saved 0 to 255 value onto the window's 0 to 1 range with a floor of 1/255;
			// for example 128 becomes about 0.502.
			params.screenBrightness = Math.max(1, AppConfig.getBrightness()) / 255f;
			activity.getWindow().setAttributes(params);
		}
	}

	/**
	 * 载入解压在 files/plugins/编号 下的显示插件：其中的字体文件
	 */
	public void loadPlugin(PluginType type) {
		File[] files = new File(AppContext.getContext().getFilesDir(), "plugins/" + type.pluginId).listFiles();
		if (files != null) {
			// Each .ttf file replaces the previous typeface, so with several the last one listed
			// wins; a missing folder leaves the typeface unchanged.
			for (File file : files) {
				if (file.getName().endsWith(".ttf")) {
					typeface = Typeface.createFromFile(file);
				}
			}
		}
	}

	/**
	 * 重新读取保存的字号和版式
	 */
	public void reloadSettings() {
		SharedPreferences prefs = preferences();
		fontSize = prefs.getInt("font_size", 20);
		// valueOf throws IllegalArgumentException if the stored name is not a ReaderAction
		// constant.
		layoutMode = ReaderAction.valueOf(prefs.getString("layout_mode", ReaderAction.FORMATSTANDARD.name()));
	}

	/**
	 * 版式的行距倍数
	 */
	public float getLineSpacing() {
		return BookReader.lineSpacing(layoutMode);
	}

	public void saveSettings() {
		preferences().edit().putInt("font_size", fontSize).putString("layout_mode", layoutMode.name()).commit();
	}

	private static SharedPreferences preferences() {
		return AppContext.getContext().getSharedPreferences("book_reader", Context.MODE_PRIVATE);
	}
}
