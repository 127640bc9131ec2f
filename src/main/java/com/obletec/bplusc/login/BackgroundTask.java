package com.obletec.bplusc.login;

import android.os.AsyncTask;

/**
 * 登录线程管理类
 * 
 */
final class BackgroundTask extends AsyncTask
{
	@Override
	protected final Object doInBackground(Object aobj[])
    {
        // Runs the login off the UI thread. The result is always null.
        LoginModel.runLoginTask(model);
        return null;
    }

    private BackgroundTask(LoginModel loginModel)
    {
        model = loginModel;
    }

    /**
     * flag is ignored. This is the only constructor reachable outside the class.
     */
    BackgroundTask(LoginModel loginModel, byte flag)
    {
        this(loginModel);
    }

    final LoginModel model;
}
