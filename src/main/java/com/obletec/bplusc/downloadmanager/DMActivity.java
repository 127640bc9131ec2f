/*
 * Hosts the download-manager screen and forwards its resume, restart, stop and destroy callbacks
 * to the DMView in its layout, each one after the superclass call.
 */
package com.obletec.bplusc.downloadmanager;

import android.os.Bundle;
import android.view.Window;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;

/**
 * 下载管理界面：布局里只有 DMView，宿主的 onResume/onRestart/onStop/onDestroy 经 DownloadLifecycle 交给它
 */
public class DMActivity extends CMActivity
{
	private DownloadLifecycle dmView;

	@Override
	protected void onCreate(Bundle bundle)
	{
		// The no-title feature has to be requested before any content is set, which is why it
		// comes before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		setContentView(R.layout.download_manager);
		// Kept only as a DownloadLifecycle; the download_manager layout must contain a DMView with
		// id dm_view, or this cast fails.
		dmView = (DMView) findViewById(R.id.dm_view);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		dmView.onResume();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		dmView.onRestart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		dmView.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		dmView.onDestroy();
	}
}
