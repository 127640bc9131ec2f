/*
 * Toggles eye protection: it flips the stored flag, persists it, then updates the clicked view's
 * background and shows a toast for the new state.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.config.AppConfig;

/**
 * 点击护眼图标：开启或关闭护眼模式
 */
final class EyeProtectionClickListener implements View.OnClickListener {

	private final LocalMainActivity activity;

	EyeProtectionClickListener(LocalMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The inverted value drives the stored flag, the icon and the toast below.
		boolean on = !AppConfig.isEyeProtectionOn();
		AppConfig.setEyeProtectionOn(on);
		// The flag is persisted before the UI changes, so the icon and toast show the committed
		// value.
		AppConfig.commit();
		v.setBackgroundResource(on ? R.drawable.eye_protection_open : R.drawable.eye_protection_close);
		Toast.makeText(activity, on ? R.string.eye_protection_on : R.string.eye_protection_off,
				Toast.LENGTH_SHORT).show();
	}
}
