/*
 * Click handler for the download button on the plugin page. It reads the saved info of the plugin
 * PluginInfo is showing and marks that plugin as downloading in ClientInfo. It then queues the
 * package in ThirdFileDownloadQueue, as apk or zip by its file type, and disables the button.
 */
package com.obletec.bplusc.plugin;

import android.view.View;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.common.ClientInfo;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.ThirdFileDownloadQueue;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.nativerequest.FileDownLoadContent;

/**
 * 插件介绍页的下载按钮：插件包交给下载队列（下载完由 PluginInstaller 解压），插件记为下载中
 */
final class PluginDownloadListener implements View.OnClickListener {

	@Override
	public void onClick(View view) {
		PluginInfoData data = PluginChecker.getPluginInfo(view.getContext(), PluginInfo.getCurrentPluginId());
		DownloadData downloadData = new DownloadData();
		downloadData.contentId = data.pluginId;
		downloadData.downloadUrl = data.downloadUrl;
		ClientInfo.setPluginValue(data.pluginId, "status", PluginInstaller.STATUS_DOWNLOADING);
		ThirdFileDownloadQueue.getInstance().enqueue(new FileDownLoadContent(DownloadAction.DOWNLOAD_PLUGIN,
				downloadData, data.type == PluginInfoData.FileType.APK_PLUG_IN ? "apk" : "zip"), null);
		// Disabled so a second click cannot queue the same package again.
		view.setEnabled(false);
	}
}
