package com.obletec.bplusc.plugin;

import android.content.Context;
import android.view.View;

import com.bysf.client.R;

/**
 * 视频插件下载完成后询问是否播放页面中的视频
 * Asks, once the video plugin is in, whether to play the page's video.
 */
public class PluginPlayDialog extends PluginDialog {

	public PluginPlayDialog(Context context) {
		super(context);
	}

	@Override
	public void setPluginName(String pluginName) {
		setMessage(getContext().getString(R.string.plug_in_play_prompt, pluginName));
	}

	@Override
	public PluginPlayDialog setConfirmClickListener(View.OnClickListener listener) {
		setPositiveButton(R.string.bottom_play, listener);
		return this;
	}
}
