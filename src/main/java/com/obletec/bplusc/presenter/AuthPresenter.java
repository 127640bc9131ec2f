/*
 * Authentication request to the auth path: adds LoginModel's current user id to the bundle and
 * posts the ResultData to the handler as what=101.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.result.ResultData;

/**
 * 鉴权（登录）请求，应答以what=101发出，obj为ResultData（应答正文为files中的文件）
 */
public class AuthPresenter extends AbsPresenter {

	public AuthPresenter(Handler handler) {
		super(handler);
	}

	@Override
	protected String getRequestName() {
		return "auth";
	}

	/** 请求带上当前用户（未登录"00000"，游客"00001"） */
	@Override
	public void sendRequest(Bundle bundle) {
		// Unlike the base sendRequest, this needs a non-null bundle, since putString is called on
		// it.
		bundle.putString("userId", LoginModel.getUserId());
		super.sendRequest(bundle);
	}

	@Override
	protected void onResult(ResultData result) {
		handler.sendMessage(handler.obtainMessage(101, result));
	}
}
