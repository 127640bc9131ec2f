/*
 * Reads one plugin's saved details from ClientInfo under keys of the form <id>.<field>.
 * getPluginInfo needs the url: without it null is returned. Otherwise every field is filled from
 * ClientInfo as it returns it.
 */
package com.obletec.bplusc.plugin;

import android.content.Context;

import com.obletec.bplusc.httpservice.common.ClientInfo;
import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * 按插件编号读取保存的插件信息（ClientInfo中的 "编号.url"、"编号.version"、"编号.name"、"编号.size"、"编号.description"）
 */
public class PluginLoader {

	private final String pluginId;

	private PluginLoader(String pluginId) {
		this.pluginId = pluginId;
	}

	public static PluginLoader forId(String pluginId) {
		return new PluginLoader(pluginId);
	}

	/**
	 * 插件信息，没有保存下载地址时为null
	 */
	public PluginInfoData getPluginInfo(Context context) {
		String url = ClientInfo.getPluginValue(pluginId, "url");
		if (url == null) {
			return null;
		}
		PluginInfoData data = new PluginInfoData();
		data.pluginId = pluginId;
		data.downloadUrl = url;
		// apk插件需要安装，其它为zip包
		data.type = url.endsWith(".apk") ? PluginInfoData.FileType.APK_PLUG_IN : PluginInfoData.FileType.ZIP_PLUG_IN;
		data.version = ClientInfo.getPluginValue(pluginId, "version");
		data.name = ClientInfo.getPluginValue(pluginId, "name");
		data.size = ClientInfo.getPluginValue(pluginId, "size");
		data.description = ClientInfo.getPluginValue(pluginId, "description");
		return data;
	}
}
