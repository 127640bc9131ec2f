/*
 * Uploads a local bookmark list for the user named by AppConfig rather than LoginModel, and hands
 * the raw ResultData to the caller's handler as what 105.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.presenter.result.ResultData;

/**
 * 把本地书签上传到其用户的云端（参数bookmarkList），应答以what=105发出，obj为ResultData
 */
public class BookmarkSyncPresenter extends AbsPresenter {

	public BookmarkSyncPresenter(Handler handler) {
		super(handler);
	}

	@Override
	protected String getRequestName() {
		return "bookmarksync";
	}

	/** 请求带上书签所属的用户（换用户时为上一个用户） */
	@Override
	public void sendRequest(Bundle bundle) {
		// The bundle must be non-null.
		bundle.putString("userId", AppConfig.getUserId());
		super.sendRequest(bundle);
	}

	@Override
	protected void onResult(ResultData result) {
		handler.sendMessage(handler.obtainMessage(105, result));
	}
}
