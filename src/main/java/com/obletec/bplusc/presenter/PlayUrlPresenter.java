/*
 * Requests the play URLs of a video for the AppConfig user. The handler gets a message with the
 * parsed result code, and its obj wraps the XML root in a PlayUrlResponse for PlayUrlParser.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.presenter.result.ResultData;
import com.obletec.bplusc.presenter.xml.PlayUrlResponse;

/**
 * 视频的播放地址（各码率的地址）。参数为页面给出的视频参数（videoId 等）。
 * 结果以 what=106、arg1=结果码（无法识别的为 -1）、obj=PlayUrlResponse（没有应答时为 null）发给 handler。
 */
public class PlayUrlPresenter extends AbsPresenter {

	public PlayUrlPresenter(Handler handler) {
		super(handler);
	}

	@Override
	protected String getRequestName() {
		return "playurl";
	}

	/** 请求带上当前用户 */
	@Override
	public void sendRequest(Bundle bundle) {
		// The bundle must be non-null.
		bundle.putString("userId", AppConfig.getUserId());
		super.sendRequest(bundle);
	}

	@Override
	protected void onResult(ResultData result) {
		int code;
		try {
			// Null or non-numeric codes become -1; for example, "0" gives 0 while "ok" gives -1.
			code = Integer.parseInt(result.resultCode);
		} catch (NumberFormatException e) {
			code = -1;
		}
		Message msg = handler.obtainMessage(106, code, 0,
				result.node == null ? null : new PlayUrlResponse(result.node.getRoot()));
		handler.sendMessage(msg);
	}
}
