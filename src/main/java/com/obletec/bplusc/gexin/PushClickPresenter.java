/*
 * Request for the "pushclick" report. It is built with no handler and only logs the result code of
 * the reply.
 */
package com.obletec.bplusc.gexin;

import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.result.ResultData;
import com.obletec.bplusc.util.Logger;

/**
 * 推送点击上报请求：参数taskid、messageid，应答只记日志
 */
final class PushClickPresenter extends AbsPresenter {

	PushClickPresenter() {
		super(null);
	}

	@Override
	protected String getRequestName() {
		return "pushclick";
	}

	@Override
	protected void onResult(ResultData result) {
		Logger.debug("GexinReporter", "pushclick result=" + result.resultCode);
	}
}
