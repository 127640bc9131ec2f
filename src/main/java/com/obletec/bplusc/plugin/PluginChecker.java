package com.obletec.bplusc.plugin;

import android.content.Context;

import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.util.AppContext;

import java.io.File;

/**
 * 插件是否可用：本地语音插件（04）解压在 files/plugins/04 下，每个本地发音人一个资源文件
 * Whether plugins are there: the local voice plugin (04) is unpacked under files/plugins/04,
 * one resource file for each local voice.
 */
public final class PluginChecker {

	/** 本地语音插件的编号 */
	static final String VOICE_PLUGIN_ID = "04";

	private static File voiceFile(String name) {
		return new File(new File(AppContext.getContext().getFilesDir(), "plugins/" + VOICE_PLUGIN_ID), name);
	}

	public static boolean isLocalFemaleVoiceAvailable() {
		return voiceFile("female").exists();
	}

	public static boolean isLocalMaleVoiceAvailable() {
		return voiceFile("male").exists();
	}

	public static boolean isLocalVoiceInstalled() {
		return isLocalFemaleVoiceAvailable() || isLocalMaleVoiceAvailable();
	}

	/** 本地朗读可用：装有本地语音插件 */
	public static boolean isLocalTtsAvailable() {
		return isLocalVoiceInstalled();
	}

	/** 插件已解压在 files/plugins/编号 下（如视频插件 0202） */
	public static boolean isPluginInstalled(String pluginId) {
		return new File(AppContext.getContext().getFilesDir(), "plugins/" + pluginId).isDirectory();
	}

	/** 保存的插件信息（名称、版本、下载地址），没有时为 null */
	public static PluginInfoData getPluginInfo(Context context, String pluginId) {
		return PluginLoader.forId(pluginId).getPluginInfo(context);
	}
}
