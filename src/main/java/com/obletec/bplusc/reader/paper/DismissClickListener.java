/*
 * Cancel-button listener for the video play dialog; a click only dismisses that dialog.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.plugin.PluginPlayDialog;

final class DismissClickListener implements android.view.View.OnClickListener {
	private final PluginPlayDialog dialog;

	DismissClickListener(PaperReaderReceiver receiver, PluginPlayDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
