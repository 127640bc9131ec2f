/*
 * Handles both buttons of the wakeup prompt held by LocalLoginUtil: a click dismisses and clears
 * the dialog, and when open is set it first starts CommonWebPage with the wakeup intent's data
 * string as the URL extra.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.web.CommonWebPage;

/**
 * 短信唤醒提示的按钮：打开链接或放弃，提示只出现一次
 */
final class WakeupClickListener implements View.OnClickListener {

	WakeupClickListener(LocalLoginUtil loginUtil, Context context, boolean open) {
		this.loginUtil = loginUtil;
		this.context = context;
		this.open = open;
	}

	@Override
	public void onClick(View view) {
		loginUtil.wakeupDialog.dismiss();
		loginUtil.wakeupDialog = null;
		if (open) {
			Intent intent = new Intent(context, CommonWebPage.class);
			intent.putExtra("URL", loginUtil.wakeupIntent.getDataString());
			context.startActivity(intent);
		}
		// Cleared only after the open branch has read its data string, so the URL is taken before
		// the intent is dropped.
		loginUtil.wakeupIntent = null;
	}

	final LocalLoginUtil loginUtil;
	final Context context;
	final boolean open;
}
