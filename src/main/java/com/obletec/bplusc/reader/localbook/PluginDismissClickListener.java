/*
 * Closes the plugin dialog built by LocalBookReceiver when its cancel listener fires; onClick only
 * dismisses the dialog and does not use the stored receiver.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.plugin.PluginDialog;

final class PluginDismissClickListener implements android.view.View.OnClickListener {
	final LocalBookReceiver receiver;
	private final PluginDialog dialog;

	PluginDismissClickListener(LocalBookReceiver localBookReceiver,
			PluginDialog pluginDialog) {
		super();
		receiver = localBookReceiver;
		dialog = pluginDialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
