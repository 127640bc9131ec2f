/*
 * Receives the plugin info answer on the activity's side. For each PluginInfoRsp node, the first
 * child of each of the five KEYS is copied into ClientInfo under the current plugin id, and then
 * the activity is refreshed. A result code other than "0" or a missing node leaves everything
 * untouched.
 */
package com.obletec.bplusc.plugin;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.common.ClientInfo;
import com.obletec.bplusc.presenter.result.ResultData;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;

/**
 * 服务器的插件信息到达：保存为该插件的信息（ClientInfo），再显示
 */
final class PluginInfoHandler extends Handler {

	private static final String[] KEYS = { "name", "size", "description", "version", "url" };

	private final PluginInfo activity;

	PluginInfoHandler(PluginInfo pluginInfo) {
		super();
		activity = pluginInfo;
	}

	@Override
	public void handleMessage(Message msg) {
		ResultData result = (ResultData) msg.obj;
		if (!"0".equals(result.resultCode) || result.node == null) {
			return;
		}
		for (XmlNode info : result.node.getNodes("Response.PluginInfoRsp")) {
			for (String key : KEYS) {
				ArrayList<XmlNode> values = info.getChildren(key);
				if (!values.isEmpty()) {
					ClientInfo.setPluginValue(PluginInfo.getCurrentPluginId(), key, values.get(0).getValue());
				}
			}
		}
		activity.showInfo();
	}
}
