/*
 * Handles "Retry" in the online-speech network dialog. It closes the dialog, re-reads the network
 * state, and resumes speech from the saved position only when a network is available.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.httpservice.network.NetworkStateManager;

/**
 * 在线朗读需要网络提示框的“重试”：联网时从读到的句子接着读，并关闭提示框
 */
final class RetryClickListener implements View.OnClickListener {

	private final TtsActionListener listener;

	RetryClickListener(TtsActionListener ttsActionListener) {
		listener = ttsActionListener;
	}

	@Override
	public void onClick(View view) {
		listener.reader.ttsAlertDialog.dismiss();
		// Refreshed first so the availability check reflects the current connection.
		NetworkStateManager.refresh();
		if (NetworkStateManager.getInstance().isNetworkAvailable()) {
			listener.reader.ttsPaused = false;
			listener.reader.retryTts();
			MnPaperReader.notifyTtsStateChanged();
		}
		// Runs even without a network, so the panel shows that reading is not playing.
		listener.reader.refreshTtsViews();
	}
}
