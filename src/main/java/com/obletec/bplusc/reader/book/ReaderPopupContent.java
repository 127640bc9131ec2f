package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.widget.TextView;

import com.bysf.client.R;

/**
 * “在线朗读需要网络”提示框的内容
 * The message of the "online reading aloud needs the network" retry dialog.
 */
public class ReaderPopupContent extends TextView {

	public ReaderPopupContent(Context context) {
		super(context);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		setText(R.string.tts_online_need_network);
	}
}
