package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bysf.client.R;

/**
 * 第一次打开本地阅读器时盖在书页上的操作说明（点两侧翻页、点中间出菜单），点一下关闭
 * The tap-zone guide shown over the page the first time the reader opens; a tap on it closes it.
 */
final class LocalBookGuideView extends TextView {

	static final String PREFS = "local_book_reader";
	static final String KEY_SHOWN = "guide_shown";

	LocalBookGuideView(Context context) {
		super(context);
		setText(R.string.localbook_guide);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.argb(192, 0, 0, 0));
		// 挡住下面的书页，点击不会翻页
		setClickable(true);
	}

	boolean hitTest(int x, int y) {
		Rect rect = new Rect();
		getHitRect(rect);
		return rect.contains(x, y);
	}

	void close() {
		setVisibility(View.GONE);
		getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SHOWN, true).commit();
	}
}
