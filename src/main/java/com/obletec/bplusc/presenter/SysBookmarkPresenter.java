/*
 * Fetches the user's server-side reading records and reuses BookmarkListPresenter.sendBookmarks.
 * The result therefore has the same arg1 codes and ItemList format as the cloud bookmark list,
 * under what 121 and key "sys".
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.result.ResultData;

/**
 * 取用户在服务器上的阅读记录（系统书签），结果以what=121发出，data的"sys"为ImageInfo的ItemList
 */
public class SysBookmarkPresenter extends AbsPresenter {

	public SysBookmarkPresenter(Handler handler) {
		super(handler);
	}

	@Override
	protected String getRequestName() {
		return "sysbookmark";
	}

	/** 请求带上当前用户 */
	@Override
	public void sendRequest(Bundle bundle) {
		// The bundle must be non-null.
		bundle.putString("userId", LoginModel.getUserId());
		super.sendRequest(bundle);
	}

	@Override
	protected void onResult(ResultData result) {
		BookmarkListPresenter.sendBookmarks(handler, 121, "sys", result, "Response.SysBookmarkRsp.Bookmark");
	}
}
