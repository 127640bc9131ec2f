/*
 * Base for one tab's content block on the main screen. The host activity calls its lifecycle, key,
 * data-request and activity-result methods. The constructor keeps neither argument, so subclasses
 * store what they need.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * 主画面中一个标签页的内容块（如书架），由主画面转发生命周期、按键和返回结果
 */
public abstract class AbstractMainBlock {

	/**
	 * @param context 环境
	 * @param activity 所在的主画面
	 */
	public AbstractMainBlock(Context context, Activity activity) {
	}

	public abstract void onResume();

	public abstract void onStop();

	public abstract void onPause();

	public abstract void onDestroy();

	/** 处理按键，返回true表示已处理 */
	public abstract boolean dispatchKeyEvent(KeyEvent event);

	/** 请求内容块的数据 */
	public abstract void sendRequest();

	/**
	 * Gets the request code, result code and returned intent from results that reach the host
	 * activity.
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent intent);
}
