/*
 * Contract that DMActivity uses to drive its download view: start and pause for a single item,
 * plus the four activity callbacks it forwards.
 */
package com.obletec.bplusc.downloadmanager;

import com.obletec.bplusc.database.form.DownloadData;

/**
 * 下载管理界面随宿主的生命周期：开始、暂停一项下载，以及 onResume/onRestart/onStop/onDestroy
 */
public interface DownloadLifecycle
{
	void pauseDownload(DownloadData downloadData);

	void startDownload(DownloadData downloadData);

	void onResume();

	void onRestart();

	void onStop();

	void onDestroy();
}
