/*
 * A login callback task that, when executed, calls refreshFragments on the NewsView it was built
 * with.
 */
package com.neusoft.qixuetong.ui;

import com.obletec.bplusc.login.LoginCallbackTask;

/**
 * 菜单登录成功后刷新栏目页面
 */
final class NewsLoginTask extends LoginCallbackTask
{
	private final NewsView view;

	NewsLoginTask(NewsView view)
	{
		this.view = view;
	}

	@Override
	public void execute()
	{
		view.refreshFragments();
	}
}
