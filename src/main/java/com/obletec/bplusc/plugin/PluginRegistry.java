/*
 * Holds the ids of the plugins the client supports, as a public static array.
 */
package com.obletec.bplusc.plugin;

/**
 * 客户端支持的插件：0202 视频播放，0203 PDF阅读
 */
public class PluginRegistry {

	public static final String[] pluginIds = { "0202", "0203" };
}
