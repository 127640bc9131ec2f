package com.obletec.bplusc.plugin;

/**
 * 插件的种类及其编号前缀：显示插件（字体）为 03
 * Plugin kinds with their id prefix.
 */
public enum PluginType {
	DISPLAY("03");

	/** 插件解压在 files/plugins/ 下的目录名 */
	public final String pluginId;

	PluginType(String id) {
		this.pluginId = id;
	}
}
