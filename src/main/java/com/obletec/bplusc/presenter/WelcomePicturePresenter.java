/*
 * Requests the welcome picture for a channel and enterprise and sends the ResultData to the
 * handler as what 0 through sendToTarget.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

import com.obletec.bplusc.presenter.result.ResultData;

/**
 * 获取欢迎页图片：参数channelid、enterpriseid，应答为WelcomeRsp；结果以ResultData交给handler
 */
public class WelcomePicturePresenter extends AbsPresenter {

	public WelcomePicturePresenter(Handler handler) {
		super(handler);
	}

	@Override
	protected String getRequestName() {
		return "welcome";
	}

	@Override
	protected void onResult(ResultData result) {
		handler.obtainMessage(0, result).sendToTarget();
	}
}
