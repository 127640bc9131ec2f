/*
 * Commits AppConfig off the main thread, then back on the main thread clears session cookies when
 * the single Boolean argument passed to execute is true.
 */
package com.obletec.bplusc.client;

import android.os.AsyncTask;

import com.obletec.bplusc.config.AppConfig;

/**
 * 鉴权成功后的后台工作：保存登录得到的设置；用户变了时清除上一个用户的网页会话
 */
public final class AuthAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Boolean... userChanged) {
		AppConfig.commit();
		return userChanged[0];
	}

	@Override
	protected void onPostExecute(Boolean userChanged) {
		if (userChanged.booleanValue()) {
			AppConfig.clearCookies();
		}
	}
}
