/*
 * Handles clicks in the news and bookstore popup menu, choosing the action from the clicked item's
 * tag. The popup is dismissed first for every item, including tags that match nothing. Login opens
 * the login dialog with a NewsLoginTask. Logout resets login state in four places and then commits
 * the config.
 */
package com.neusoft.qixuetong.ui;

import android.view.View;

import com.obletec.bplusc.bookshelf.LocalLoginUtil;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.login.LoginDialogHelper;
import com.obletec.bplusc.login.LoginModel;

/**
 * 资讯/书城菜单项：0刷新 7登录 8注销 6退出
 */
final class MenuClickListener implements View.OnClickListener
{
	private final NewsView view;

	MenuClickListener(NewsView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(View v)
	{
		view.popup.dismiss();
		// The tag must be a String, since it is cast directly.
		String tag = (String) v.getTag();
		if ("0".equals(tag))
		{
			view.refreshFragments();
		}
		else if ("7".equals(tag))
		{
			LoginDialogHelper.showLoginDialog(view.context, new NewsLoginTask(view));
		}
		else if ("8".equals(tag))
		{
			// 注销：下次启动也不再自动登录这个用户，如同首次启动
			LoginModel.getInstance(view.context).reset();
			LocalLoginUtil.getInstance().clearLogin();
			AppConfig.setAnonymous(true);
			AppConfig.setLastLoginType(-1);
			AppConfig.commit();
		}
		else if ("6".equals(tag))
		{
			LocalMainActivity.getInstance().exitApp();
		}
	}
}
