/*
 * Tab click that switches to the finished list. It sets the view state and the current list before
 * redrawing, because the row click handler reads both.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.View;

/**
 * “已完成”标签：显示下载完成列表（没有内容时显示空视图）
 */
final class DMViewFinishedClickListener implements View.OnClickListener
{
	final DMView view;

	DMViewFinishedClickListener(DMView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(View v)
	{
		view.viewState = ViewState.COMPLETED_VIEW;
		view.currentList = view.finishedAdapter.list;
		DMView.showCurrentView(view);
		view.refreshCurrentView();
	}
}
