/*
 * Handles the OK button of the plugin dialog built by LocalBookReceiver. It dismisses the dialog
 * first, then enables the plugin with the stored ID on the receiver's reader, but only while the
 * static activity context is a LocalBookReader.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.plugin.PluginDialog;

/**
 * 插件交互界面监听器
 * 
 */
final class PluginOpenClickListener implements android.view.View.OnClickListener {
	private final PluginDialog dialog;
	private final String pluginId;
	final LocalBookReceiver receiver;

	PluginOpenClickListener(LocalBookReceiver localBookReceiver,
			PluginDialog pluginDialog, String id) {
		super();
		receiver = localBookReceiver;
		dialog = pluginDialog;
		pluginId = id;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		if (LocalBookReader.activityContext != null
				&& (LocalBookReader.activityContext instanceof LocalBookReader))
			(receiver.reader).enablePlugin(pluginId);
	}
}
