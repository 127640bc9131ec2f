/*
 * Shows the new-feature reminder text in a plain TextView. A static flag is true from onCreate
 * until onDestroy, and isShowing lets other code check whether the page is open.
 */
package com.obletec.bplusc.httpservice.block;

import android.os.Bundle;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;

/**
 * 新功能提醒页面
 */
public class NewFunctionRemindPageActivity extends CMActivity {

	private static boolean showing = false;

	public static boolean isShowing() {
		return showing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showing = true;
		TextView text = new TextView(this);
		text.setText(R.string.new_function_remind);
		setContentView(text);
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy, so the flag reads false as soon as destruction starts.
		showing = false;
		super.onDestroy();
	}
}
