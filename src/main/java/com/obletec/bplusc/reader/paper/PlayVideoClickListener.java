/*
 * Confirm-button listener for the video play dialog: it closes the dialog, then plays the video
 * from the parameters JSWebView holds statically, if any.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.plugin.PluginPlayDialog;
import com.obletec.bplusc.web.JSWebView;

final class PlayVideoClickListener implements View.OnClickListener {
	final PaperReaderReceiver receiver;
	private final PluginPlayDialog dialog;

	PlayVideoClickListener(PaperReaderReceiver receiver, PluginPlayDialog dialog) {
		super();
		this.receiver = receiver;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		// Without stored parameters the click only closes the dialog.
		if(JSWebView.playViedoparams != null){
			receiver.reader.playVideo(JSWebView.playViedoparams);
		}
	}
}
