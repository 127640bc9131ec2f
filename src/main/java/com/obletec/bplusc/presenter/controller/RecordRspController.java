/*
 * Turns a reading-record reply into a Message for the given handler, adding the XML document only
 * on success.
 */
package com.obletec.bplusc.presenter.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.result.ResultData;
import com.obletec.bplusc.presenter.xml.PlayUrlResponse;

/**
 * 阅读记录应答：成功时把应答文档作为PlayUrlResponse放进消息data的"doc"
 */
public class RecordRspController {

	public Message obtainMessage(Handler handler, ResultData result) {
		Message msg = handler.obtainMessage();
		// This is an exact string match, so "0" succeeds while "00" or null leaves the message
		// without data.
		if ("0".equals(result.resultCode) && result.node != null) {
			Bundle data = new Bundle();
			data.putSerializable("doc", new PlayUrlResponse(result.node.getRoot()));
			msg.setData(data);
		}
		return msg;
	}
}
