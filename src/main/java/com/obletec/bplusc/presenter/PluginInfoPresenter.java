/*
 * Requests information about one plugin and sends the unparsed ResultData to the handler with what
 * 0, through sendToTarget on that same handler.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

import com.obletec.bplusc.presenter.result.ResultData;

/**
 * 插件信息（参数pluginId）：应答Response.PluginInfoRsp含name、size、description、version、url，
 * 以what=0、obj=ResultData发给handler
 */
public class PluginInfoPresenter extends AbsPresenter {

	public PluginInfoPresenter(Handler handler) {
		super(handler);
	}

	@Override
	protected String getRequestName() {
		return "plugininfo";
	}

	@Override
	protected void onResult(ResultData result) {
		handler.obtainMessage(0, result).sendToTarget();
	}
}
