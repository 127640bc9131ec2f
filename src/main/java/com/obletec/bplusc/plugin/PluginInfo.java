package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * 插件介绍页：显示 PLUGIN_ID_TAG 所指插件的名称、大小和说明
 * Shows the name, size and description of the plugin given in PLUGIN_ID_TAG.
 */
public class PluginInfo extends CMActivity {

	/** 正在显示的插件编号，没有打开时为 null */
	private static String currentPluginId;

	private TextView infoText;

	public static String getCurrentPluginId() {
		return currentPluginId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		infoText = new TextView(this);
		setContentView(infoText);
		showPlugin(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showPlugin(intent);
	}

	private void showPlugin(Intent intent) {
		currentPluginId = intent.getStringExtra("PLUGIN_ID_TAG");
		PluginInfoData data = PluginChecker.getPluginInfo(this, currentPluginId);
		if (data == null) {
			infoText.setText(R.string.plugin_info_empty);
		} else {
			infoText.setText(getString(R.string.plugin_info_text, data.name, data.size, data.description));
		}
	}

	@Override
	protected void onDestroy() {
		currentPluginId = null;
		super.onDestroy();
	}
}
