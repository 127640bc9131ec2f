/*
 * Listening (text-to-speech) management screen that only shows one text view with the
 * tts_management_empty string.
 */
package com.obletec.bplusc.plugin;

import android.os.Bundle;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;

/**
 * 听书管理界面
 */
public class TTSManagement extends CMActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.tts_management_empty);
		setContentView(text);
	}
}
