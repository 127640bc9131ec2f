/*
 * Requests server configuration items and passes the unparsed ResultData to the handler as what
 * 102; ConfigParser can turn its node into a key/value map.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.result.ResultData;

/**
 * 取服务器配置项（参数keys），应答以what=102发出，obj为ResultData
 */
public class ConfigPresenter extends AbsPresenter {

	public ConfigPresenter(Handler handler) {
		super(handler);
	}

	@Override
	protected String getRequestName() {
		return "config";
	}

	@Override
	protected void onResult(ResultData result) {
		Message msg = handler.obtainMessage(102, result);
		handler.sendMessage(msg);
	}
}
