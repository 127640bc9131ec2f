/*
 * Requests the paper's text through the reader's content presenter, but only when the last known
 * network state says a network is available. The reader's request flags record that a request is
 * outstanding, so it can be retried later. Network state is read once at construction and then
 * only when refreshNetworkState is called.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Bundle;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;

/**
 * 报纸文字的请求：没有网络时不发出，记为待重试，联网后 PaperReaderReceiver 先刷新网络状态再重试
 */
final class PaperRequestWorker {

	private final MnPaperReader reader;
	/**
	 * A snapshot; it changes only through refreshNetworkState.
	 */
	private boolean networkAvailable;

	PaperRequestWorker(MnPaperReader paperReader) {
		reader = paperReader;
		refreshNetworkState();
	}

	void refreshNetworkState() {
		NetworkStateManager.refresh();
		networkAvailable = NetworkStateManager.getInstance().isNetworkAvailable();
	}

	void request() {
		// Marked pending before the network check, so a request skipped for lack of network still
		// counts as outstanding.
		reader.requestPending = true;
		if (!networkAvailable) {
			reader.retryOnConnect = true;
			Toast.makeText(reader, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		reader.requestRunning = true;
		Bundle bundle = new Bundle();
		bundle.putString("contentId", reader.contentId);
		// The paper's text is always requested as chapter 0.
		bundle.putInt("chapterNum", 0);
		bundle.putBoolean("withContent", true);
		reader.contentPresenter.sendRequest(bundle);
	}
}
