/*
 * Click handler for the title-bar back button; it finishes the DownloadFileList activity passed
 * in.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.View;

/**
 * 标题栏返回按钮：关闭下载文件列表
 */
final class BackButtonListener implements View.OnClickListener
{
	final DownloadFileList list;

	BackButtonListener(DownloadFileList list)
	{
		this.list = list;
	}

	@Override
	public void onClick(View v)
	{
		list.finish();
	}
}
