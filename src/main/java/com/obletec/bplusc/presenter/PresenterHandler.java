/*
 * Delivers response-task messages to its presenter on the given looper's thread. It drops any
 * message from a task that is no longer the presenter's current one, and any message after
 * AbsPresenter.enabled is cleared.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.HttpResponseTask;

/**
 * 在主线程接收HttpResponseTask的消息，交给发出请求的Presenter
 */
final class PresenterHandler extends Handler {

	private final AbsPresenter presenter;
	/**
	 * The task whose messages this handler accepts, compared by identity with presenter.task.
	 */
	HttpResponseTask task;

	PresenterHandler(AbsPresenter presenter, Looper looper) {
		super(looper);
		this.presenter = presenter;
	}

	@Override
	public void handleMessage(Message msg) {
		// 已取消或被新请求替换的任务，以及程序退出后的应答，不再交付
		if (presenter.task != task || !AbsPresenter.enabled) {
			return;
		}
		// Other what values are ignored.
		switch (msg.what) {
		case HttpResponseTask.MSG_PART:
			presenter.onPart((Bundle) msg.obj);
			break;
		case HttpResponseTask.MSG_DONE:
		case HttpResponseTask.MSG_FAIL:
			presenter.onFinish((String) msg.obj);
			break;
		}
	}
}
