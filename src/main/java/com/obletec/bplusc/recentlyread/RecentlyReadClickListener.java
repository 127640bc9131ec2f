/*
 * Hands the stored record to ShelfBlock.openBook with request code 121; the clicked row's context
 * must be an Activity, or the cast fails.
 */
package com.obletec.bplusc.recentlyread;

import android.app.Activity;
import android.view.View;

import com.obletec.bplusc.bookshelf.ShelfBlock;
import com.obletec.bplusc.database.form.ImageInfo;

/**
 * 点击最近阅读的一项：在阅读器中打开，返回时（请求码121）书架刷新最近阅读
 */
final class RecentlyReadClickListener implements View.OnClickListener {
	private final ImageInfo record;

	RecentlyReadClickListener(ImageInfo record) {
		this.record = record;
	}

	@Override
	public void onClick(View v) {
		ShelfBlock.openBook((Activity) v.getContext(), record, 121);
	}
}
