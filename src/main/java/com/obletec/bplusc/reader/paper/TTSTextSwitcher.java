package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 朗读面板上的文字行
 * The text line of the read-aloud panel.
 */
public class TTSTextSwitcher extends TextView {

	public TTSTextSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void release() {
		setText(null);
	}
}
