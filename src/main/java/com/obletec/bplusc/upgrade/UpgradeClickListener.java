/*
 * Button listener for the upgrade prompt. It may open the download address in a viewer, and it
 * always closes the prompt activity.
 */
package com.obletec.bplusc.upgrade;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 升级提示的按钮：url不为空时打开下载地址，然后关闭提示
 */
final class UpgradeClickListener implements View.OnClickListener {

	private final UpgradeDialog dialog;
	private final String url;

	UpgradeClickListener(UpgradeDialog dialog, String url) {
		this.dialog = dialog;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		// A null or empty url only closes the prompt; this is how the "later" button works.
		if (url != null && url.length() > 0) {
			dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		// Runs after the viewer is started, so the prompt closes in either case.
		dialog.finish();
	}
}
