/*
 * Sends push-click reports by packing the task and message ids of a GexinItemData into a Bundle
 * and sending that Bundle with a fresh PushClickPresenter.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;
import android.os.Bundle;

/**
 * 推送消息的点击上报：从通知打开的页面第一次加载完成时，把任务编号和消息编号报给服务器
 */
public class GexinReporter {

	private static GexinReporter instance;

	private GexinReporter() {
	}

	/**
	 * Lazily creates one shared reporter; the context argument is not stored.
	 */
	public static synchronized GexinReporter getInstance(Context context) {
		if (instance == null) {
			instance = new GexinReporter();
		}
		return instance;
	}

	/** 上报一次点击，每次用新的请求，互不取消 */
	public void reportClicked(GexinItemData data) {
		// Null data sends nothing.
		if (data == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("taskid", data.taskId);
		bundle.putString("messageid", data.messageId);
		new PushClickPresenter().sendRequest(bundle);
	}
}
