/*
 * Sends a login check built from the saved long token and returns the raw ResultData to the
 * handler as what 106.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AccountPrefs;
import com.obletec.bplusc.presenter.result.ResultData;

/**
 * 用保存的长令牌向服务器验证登录并取回云端书签，应答以what=106发出，obj为ResultData。
 * 请求带一次性nonce和长令牌与nonce的摘要，令牌本身不外传。
 */
public class LongTokenPresenter extends AbsPresenter {

	public LongTokenPresenter(Handler handler) {
		super(handler);
	}

	@Override
	protected String getRequestName() {
		return "longtoken";
	}

	@Override
	public void sendRequest(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		// A four-digit nonce from 1000 to 9999. For example, a random value of 0.5 gives 4500 +
		// 1000 = 5500.
		String nonce = String.valueOf((int) (Math.random() * 9000.0) + 1000);
		bundle.putString("userId", LoginModel.getUserId());
		bundle.putString("nonce", nonce);
		// getLongToken receives the same nonce that is sent alongside it in this request.
		bundle.putString("longToken", AccountPrefs.getLongToken(nonce));
		super.sendRequest(bundle);
	}

	@Override
	protected void onResult(ResultData result) {
		handler.sendMessage(handler.obtainMessage(106, result));
	}
}
