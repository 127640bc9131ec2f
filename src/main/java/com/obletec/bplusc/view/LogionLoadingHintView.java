/*
 * A LinearLayout inflated from XML attributes; hide takes it out of layout with GONE, while
 * release drops all of its child views.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 加载提示：页面第一次显示出来之前盖在内容上的"正在加载"
 */
public class LogionLoadingHintView extends LinearLayout {

	public LogionLoadingHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void release() {
		removeAllViews();
	}
}
