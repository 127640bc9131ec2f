/*
 * Runs LoginModel.runLoginTask for the model given at construction on an AsyncTask worker thread,
 * returning null without publishing progress.
 */
package com.obletec.bplusc.login;

import android.os.AsyncTask;

/**
 * 登录线程管理类
 * 
 */
final class BackgroundTask extends AsyncTask
{
	@Override
	protected final Object doInBackground(Object params[])
    {
        LoginModel.runLoginTask(model);
        return null;
    }

    BackgroundTask(LoginModel loginModel)
    {
        model = loginModel;
    }

    final LoginModel model;
}
