/*
 * Runs as a LoginCallbackTask and starts the downloaded-file list screen, using the settings
 * activity as the starting context.
 */
package com.obletec.bplusc.settings;

import android.content.Intent;

import com.obletec.bplusc.downloadmanager.DownloadFileList;
import com.obletec.bplusc.login.LoginCallbackTask;

/**
 * 登录后打开下载的文件列表
 */
final class DownloadFilesTask extends LoginCallbackTask {
	final SettingCustomer customer;

	DownloadFilesTask(final SettingCustomer customer) {
		this.customer = customer;
	}

	@Override
	public void execute() {
		customer.startActivity(new Intent(customer, DownloadFileList.class));
	}
}
