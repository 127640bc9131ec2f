/*
 * Handles the office notice broadcast by only raising the activity's officeNoticePending flag. The
 * actual work is deferred until the activity next resumes.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 办公通知：下次onResume时打开办公阅读器
 */
final class OfficeStateReceiver extends BroadcastReceiver {

	private final LocalMainActivity activity;

	OfficeStateReceiver(LocalMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.officeNoticePending = true;
	}
}
