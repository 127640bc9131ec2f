/*
 * Requests the logged-in user's profile and forwards the unparsed ResultData as what 104.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.result.ResultData;

/**
 * 取当前用户信息，应答以what=104发出，obj为ResultData
 */
public class UserInfoPresenter extends AbsPresenter {

	public UserInfoPresenter(Handler handler) {
		super(handler);
	}

	@Override
	protected String getRequestName() {
		return "userinfo";
	}

	/** 请求带上当前用户 */
	@Override
	public void sendRequest(Bundle bundle) {
		// The bundle must be non-null. The user id comes from LoginModel, not AppConfig.
		bundle.putString("userId", LoginModel.getUserId());
		super.sendRequest(bundle);
	}

	@Override
	protected void onResult(ResultData result) {
		handler.sendMessage(handler.obtainMessage(104, result));
	}
}
