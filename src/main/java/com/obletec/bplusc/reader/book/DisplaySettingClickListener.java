package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * 显示设置按钮点击：把按钮的 ReaderAction 标签交给设置监听
 * Reports the tapped setting's ReaderAction tag to the settings listener.
 */
final class DisplaySettingClickListener implements View.OnClickListener {

	private final ReaderDisplaySettingView view;

	DisplaySettingClickListener(ReaderDisplaySettingView settingView) {
		this.view = settingView;
	}

	@Override
	public void onClick(View v) {
		if (view.listener != null) {
			view.listener.onSettingChanged((ReaderAction) v.getTag());
		}
	}
}
