package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 更多面板按钮点击监听：把按钮的 ReaderAction 标签交给回调
 * Reports the tapped button's ReaderAction tag to the panel's MoreViewCallback.
 */
final class MoreClickListener implements View.OnClickListener {

	private final MoreView moreView;

	MoreClickListener(MoreView view) {
		this.moreView = view;
	}

	@Override
	public void onClick(View v) {
		if (moreView.callback != null) {
			moreView.callback.onMoreAction((ReaderAction) v.getTag());
		}
	}
}
