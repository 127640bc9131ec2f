/*
 * Text view used as the restore-defaults dialog body, showing the hint string with 24 px padding
 * on every side.
 */
package com.obletec.bplusc.settings;

import android.content.Context;
import android.widget.TextView;

import com.bysf.client.R;

/**
 * 恢复默认对话框的内容：说明将恢复的默认设置
 */
final class RecommendSettingView extends TextView {

	RecommendSettingView(final Context context) {
		super(context);
		setText(R.string.setting_rec_default_hint);
		setPadding(24, 24, 24, 24);
	}
}
