package com.obletec.bplusc.reader.pdf.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * PDF 阅读器的底部工具栏：放进度条，拖动进度条时页码提示显示在它上方
 * The PDF reader's bottom bar; it holds the progress view and the page popup shows above it.
 */
public class BottomBar extends FrameLayout {

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
