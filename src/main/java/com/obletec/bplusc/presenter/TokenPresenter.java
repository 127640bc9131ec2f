/*
 * Requests an SMS login token and forwards the unparsed ResultData to the handler as what 103;
 * reading its fields is left to the receiver.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.result.ResultData;

/**
 * 取短信登录令牌（参数random、simsi），应答以what=103发出，obj为ResultData
 */
public class TokenPresenter extends AbsPresenter {

	public TokenPresenter(Handler handler) {
		super(handler);
	}

	@Override
	protected String getRequestName() {
		return "token";
	}

	@Override
	protected void onResult(ResultData result) {
		Message msg = handler.obtainMessage(103, result);
		handler.sendMessage(msg);
	}
}
