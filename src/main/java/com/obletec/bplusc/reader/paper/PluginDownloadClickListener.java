/*
 * Confirm-button listener for the plugin dialog: a click closes the dialog and asks the receiver's
 * reader to launch the plugin whose id came with the unzip broadcast.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.plugin.PluginDialog;

final class PluginDownloadClickListener implements View.OnClickListener {
	final PaperReaderReceiver receiver;
	private final PluginDialog dialog;
	private final String pluginId;

	PluginDownloadClickListener(PaperReaderReceiver receiver , PluginDialog dialog,String pluginId) {
		super();
		this.receiver = receiver;
		this.dialog = dialog;
	    this.pluginId = pluginId;
	}

	@Override
	public final void onClick(View view) {
		// Dismissed first, so the dialog closes even when no launch follows.
		dialog.dismiss();
		// The plugin is launched only while the current reader is still a MnPaperReader.
		if(MnPaperReader.currentReader instanceof MnPaperReader){
			receiver.reader.launchPlugin(pluginId);
		}
	}
}
