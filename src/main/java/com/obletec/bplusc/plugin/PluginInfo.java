/*
 * Activity that shows one plugin's saved details and asks the server for fresh ones. onCreate and
 * onNewIntent both read PLUGIN_ID_TAG into the static currentPluginId, show what ClientInfo
 * already holds, and send a PluginInfoPresenter request. PluginInfoHandler stores the answer and
 * calls showInfo again. The static id is shared with PluginDownloadListener and PluginInfoHandler
 * and is reset in onDestroy.
 */
package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.PluginInfoPresenter;

/**
 * 插件介绍页：显示 PLUGIN_ID_TAG 所指插件的名称、大小和说明（信息向服务器取），并可下载该插件
 * Shows the name, size and description of the plugin given in PLUGIN_ID_TAG, as the server gives them, and
 * offers its download.
 */
public class PluginInfo extends CMActivity {

	/** 正在显示的插件编号，没有打开时为 null */
	private static String currentPluginId;

	TextView infoText;

	Button downloadButton;

	private PluginInfoPresenter presenter;

	public static String getCurrentPluginId() {
		return currentPluginId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		infoText = new TextView(this);
		downloadButton = new Button(this);
		downloadButton.setText(R.string.button_download);
		downloadButton.setOnClickListener(new PluginDownloadListener());
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(infoText);
		layout.addView(downloadButton);
		setContentView(layout);
		// Created before showPlugin, which sends its request through this presenter.
		presenter = new PluginInfoPresenter(new PluginInfoHandler(this));
		showPlugin(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showPlugin(intent);
	}

	private void showPlugin(Intent intent) {
		// Set before showInfo and the request so both, and the handler storing the answer, work on
		// this plugin's id.
		currentPluginId = intent.getStringExtra("PLUGIN_ID_TAG");
		showInfo();
		Bundle bundle = new Bundle();
		bundle.putString("pluginId", currentPluginId);
		presenter.sendRequest(bundle);
	}

	/** 显示保存的插件信息；有信息时才可下载 */
	void showInfo() {
		PluginInfoData data = PluginChecker.getPluginInfo(this, currentPluginId);
		if (data == null) {
			infoText.setText(R.string.plugin_info_empty);
			// Without a saved url getPluginInfo returns null; the button is hidden because the
			// download listener reads that same info.
			downloadButton.setVisibility(View.GONE);
		} else {
			infoText.setText(getString(R.string.plugin_info_text, data.name, data.size, data.description));
			downloadButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// The pending request is cancelled before the id is cleared, so its answer is no longer
		// delivered to the handler.
		presenter.destroy();
		currentPluginId = null;
		super.onDestroy();
	}
}
