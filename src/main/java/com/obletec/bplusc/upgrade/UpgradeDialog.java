/*
 * Upgrade prompt activity built in code. onCreate reads the upgrade type and the download address
 * from the intent. It adds a message, an upgrade button that opens the address, and a "later"
 * button only for optional upgrades. The static isShowing flag is true from onCreate to onDestroy,
 * so other code can check whether the prompt is up.
 */
package com.obletec.bplusc.upgrade;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;

/**
 * 升级提示：type 2 为强制升级（不能取消），3 为可选升级；"update_url"为新版本的下载地址
 */
public class UpgradeDialog extends CMActivity {

	/**
	 * Intent extra key for the type; the value is read with getIntExtra.
	 */
	public static final String EXTRA_UPGRADE_TYPE = "upgrade_type";

	/** 升级提示是否正在显示 */
	public static boolean isShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShowing = true;
		// A missing extra defaults to 3, so the prompt is optional unless type 2 is passed.
		int type = getIntent().getIntExtra(EXTRA_UPGRADE_TYPE, 3);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(this);
		// Only type 2 gets the forced-upgrade message; any other value gets the optional one.
		message.setText(type == 2 ? R.string.upgrade_message_force : R.string.upgrade_message);
		layout.addView(message);
		Button upgrade = new Button(this);
		upgrade.setText(R.string.upgrade_now);
		// update_url may be absent; the listener then only closes the prompt.
		upgrade.setOnClickListener(new UpgradeClickListener(this, getIntent().getStringExtra("update_url")));
		layout.addView(upgrade);
		// A forced upgrade gets no "later" button, so its only button is the upgrade one.
		if (type != 2) {
			Button later = new Button(this);
			later.setText(R.string.upgrade_later);
			later.setOnClickListener(new UpgradeClickListener(this, null));
			layout.addView(later);
		}
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy, matching the flag set in onCreate.
		isShowing = false;
		super.onDestroy();
	}
}
