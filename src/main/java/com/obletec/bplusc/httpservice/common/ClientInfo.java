/*
 * Keeps static client details and a cached copy of the plugin_info shared preferences. Plugin
 * values are stored under keys made of the plugin id, a dot and the key name. Reads go through the
 * cache, which loads on first use, and each write commits to preferences and then reloads the
 * cache. All plugin methods are synchronized on the class, so reads and reloads do not interleave.
 */
package com.obletec.bplusc.httpservice.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletec.bplusc.util.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端信息：渠道号、屏幕尺寸，以及已保存的插件信息（键为 "插件编号.名称"）
 */
public final class ClientInfo {

	static final String PLUGIN_PREFS = "plugin_info";

	private static String channelId;
	private static int screenWidth;
	private static int screenHeight;
	private static Map<String, ?> pluginValues;

	private ClientInfo() {
	}

	public static void setChannelId(String id) {
		channelId = id;
	}

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * 重新读取保存的插件信息
	 */
	public static synchronized void refresh() {
		SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PLUGIN_PREFS,
				Context.MODE_PRIVATE);
		// Copies the map from getAll into a new HashMap, so later preference changes reach the
		// cache only through refresh.
		pluginValues = new HashMap<String, Object>(prefs.getAll());
	}

	/**
	 * 插件的某项信息（如 "status"），没有时为 null
	 */
	public static synchronized String getPluginValue(String pluginId, String key) {
		if (pluginValues == null) {
			refresh();
		}
		// For example, plugin "p1" with key "status" reads the entry "p1.status"; a missing entry
		// returns null, and values of other types are turned into text.
		Object value = pluginValues.get(pluginId + "." + key);
		return value == null ? null : value.toString();
	}

	/**
	 * 保存插件的某项信息
	 */
	public static synchronized void setPluginValue(String pluginId, String key, String value) {
		AppContext.getContext().getSharedPreferences(PLUGIN_PREFS, Context.MODE_PRIVATE).edit()
				.putString(pluginId + "." + key, value).commit();
		// commit writes synchronously before the reload, so the next read sees the new value.
		refresh();
	}
}
