/*
 * Receives what-105 bookmark sync replies and only logs the result code; obj must be a ResultData.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.result.ResultData;
import com.obletec.bplusc.util.Logger;

/**
 * 书签同步的结果(what=105)：记日志
 */
final class BookmarkSyncHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		Logger.info("BookmarkSyncHelper", "bookmark sync result=" + ((ResultData) msg.obj).resultCode);
	}
}
