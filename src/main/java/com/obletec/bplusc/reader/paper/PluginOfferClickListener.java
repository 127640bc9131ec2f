/*
 * Handles both buttons of a plugin download offer. Both close the dialog. Only the button built
 * with a plugin id also opens PluginInfo for that plugin.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.plugin.PluginDialog;
import com.obletec.bplusc.plugin.PluginInfo;

/**
 * 插件下载提示的按钮：关闭提示；确定时打开该插件的介绍页（在那里下载）
 */
final class PluginOfferClickListener implements View.OnClickListener {

	private final MnPaperReader reader;
	private final PluginDialog dialog;
	/** 取消按钮为 null */
	private final String pluginId;

	PluginOfferClickListener(MnPaperReader paperReader, PluginDialog pluginDialog, String id) {
		reader = paperReader;
		dialog = pluginDialog;
		pluginId = id;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		if (pluginId != null) {
			// The id goes to PluginInfo under the PLUGIN_ID_TAG extra.
			reader.startActivity(new Intent(reader, PluginInfo.class).putExtra("PLUGIN_ID_TAG", pluginId));
		}
	}
}
