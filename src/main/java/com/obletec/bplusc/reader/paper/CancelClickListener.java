/*
 * The "Cancel" button closes the dialog and then stops reading through the reader held by the TTS
 * action listener.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

/**
 * 在线朗读需要网络提示框的“取消”：结束朗读，关闭提示框
 */
final class CancelClickListener implements View.OnClickListener {

	private final TtsActionListener listener;

	CancelClickListener(TtsActionListener ttsActionListener) {
		listener = ttsActionListener;
	}

	@Override
	public void onClick(View view) {
		listener.reader.ttsAlertDialog.dismiss();
		listener.reader.stopTts();
	}
}
