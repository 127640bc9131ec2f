/*
 * Full-screen translucent dialog showing the bookshelf guide text; a tap anywhere on it dismisses
 * it.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bysf.client.R;

/**
 * 首次使用的全屏引导层，点击后关闭。type "2" 为书架的引导（目前只有书架使用）
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String type) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		TextView guide = new TextView(context);
		guide.setText(R.string.loading_guide_bookshelf);
		guide.setGravity(Gravity.CENTER);
		guide.setTextColor(context.getResources().getColor(R.color.white));
		guide.setBackgroundResource(R.color.loading_guide_bg);
		guide.setOnClickListener(new LoadingDismissListener(this));
		// Window features must be requested before content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Checks isShowing first, so calling this or release more than once is harmless.
	 */
	public void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}

	public void release() {
		dismissDialog();
	}
}
