/*
 * Cancel-button listener for the plugin confirm dialog; a click only dismisses the dialog and
 * launches nothing.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.plugin.PluginDialog;

final class PluginCancelClickListener implements View.OnClickListener {
	private final PluginDialog dialog;

	PluginCancelClickListener(PaperReaderReceiver receiver, PluginDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
