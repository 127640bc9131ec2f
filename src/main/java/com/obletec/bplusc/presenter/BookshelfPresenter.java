/*
 * Fetches the current user's reading records. A null bundle is replaced so the user id can always
 * be added, and RecordRspController builds the reply message.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.controller.RecordRspController;
import com.obletec.bplusc.presenter.result.ResultData;

/**
 * 取当前用户最近的阅读记录（Response.RecordRsp），应答文档放在消息data的"doc"
 */
public class BookshelfPresenter extends AbsPresenter {

	public BookshelfPresenter(Handler handler) {
		super(handler);
	}

	@Override
	protected String getRequestName() {
		return "bookshelf";
	}

	/** 请求带上当前用户 */
	@Override
	public void sendRequest(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("userId", LoginModel.getUserId());
		super.sendRequest(bundle);
	}

	@Override
	protected void onResult(ResultData result) {
		// The message has what 0 and gets a "doc" entry only when resultCode is exactly "0" and
		// there is XML.
		handler.sendMessage(new RecordRspController().obtainMessage(handler, result));
	}
}
