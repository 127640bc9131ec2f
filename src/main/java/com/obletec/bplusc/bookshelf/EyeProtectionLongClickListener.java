/*
 * Long-pressing the eye-protection icon shows a hint toast describing its purpose.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.bysf.client.R;

/**
 * 长按护眼图标：提示图标的作用
 */
final class EyeProtectionLongClickListener implements View.OnLongClickListener {

	private final LocalMainActivity activity;

	EyeProtectionLongClickListener(LocalMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		Toast.makeText(activity, R.string.eye_protection_hint, Toast.LENGTH_SHORT).show();
		// Returning true consumes the long press, so no ordinary click fires after it.
		return true;
	}
}
