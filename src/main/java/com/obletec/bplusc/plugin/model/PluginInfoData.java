/*
 * Plain data holder for one plugin, filled by PluginLoader from ClientInfo, with every value kept
 * as a string.
 */
package com.obletec.bplusc.plugin.model;

/**
 * 插件信息
 */
public class PluginInfoData {

	/** 插件安装包的类型 */
	public enum FileType {
		ZIP_PLUG_IN, APK_PLUG_IN
	}

	public String pluginId;
	public FileType type;
	public String downloadUrl;
	public String version;
	public String name;
	/** 安装包大小（字节） */
	public String size;
	/** 插件说明 */
	public String description;
}
