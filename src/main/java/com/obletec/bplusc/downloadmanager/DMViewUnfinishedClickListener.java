/*
 * Tab click that switches to the downloading list. The view state and current list are set
 * together so that row taps go to pause and start.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.View;

/**
 * “下载中”标签：显示下载中列表（没有内容时显示空视图）
 */
final class DMViewUnfinishedClickListener implements View.OnClickListener
{
	final DMView view;

	DMViewUnfinishedClickListener(DMView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(View v)
	{
		view.viewState = ViewState.START_VIEW;
		view.currentList = view.downloadingAdapter.list;
		DMView.showCurrentView(view);
		view.refreshCurrentView();
	}
}
