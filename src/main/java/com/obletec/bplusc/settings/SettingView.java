/*
 * Personal tab view. The constructor inflates the layout, builds one SettingItem and one row per
 * entry of three parallel resource arrays, and gives the login button and every row the same
 * SettingItemClickListener. The static helpers take this view as owner and do the work that
 * listener and LoginThenOpenItem ask for: refreshing the account line, logging in, opening an item
 * page, or launching another app or its download page. The account line is refreshed once after
 * construction and again each time the view becomes shown.
 */
package com.obletec.bplusc.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.SettingItem;
import com.obletec.bplusc.login.LoginDialogHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.web.CommonWebPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人tab页面：当前账号（未登录时有登录按钮）、设置项列表和个人主页入口
 */
public class SettingView extends LinearLayout {

	final Activity activity;
	/** 设置项，行的tag为其下标 */
	final List<SettingItem> items = new ArrayList<SettingItem>();
	/**
	 * Shows either the logged-in user name or the not-logged-in text; set only by refreshItems.
	 */
	private final TextView account;
	private final View loginButton;

	public SettingView(LocalMainActivity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		inflate(activity, R.layout.setting_view, this);
		account = (TextView) findViewById(R.id.setting_account);
		loginButton = findViewById(R.id.user_login_btn);
		// One listener serves the login button and every item row.
		final SettingItemClickListener listener = new SettingItemClickListener(this);
		loginButton.setOnClickListener(listener);
		findViewById(R.id.setting_personal_page).setOnClickListener(new PersonalEntry(this));

		// The arrays are read by the same index. types and urls must have at least as many entries
		// as names, or the loop throws ArrayIndexOutOfBoundsException.
		final String[] names = getResources().getStringArray(R.array.setting_item_names);
		final int[] types = getResources().getIntArray(R.array.setting_item_types);
		final String[] urls = getResources().getStringArray(R.array.setting_item_urls);
		final LinearLayout list = (LinearLayout) findViewById(R.id.setting_item_list);
		for (int i = 0; i < names.length; i++) {
			final SettingItem item = new SettingItem();
			item.itemName = names[i];
			item.itemType = types[i];
			item.itemUrl = urls[i];
			items.add(item);
			// The row is inflated against list only to get its layout params, then added
			// explicitly below.
			final TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.setting_item, list, false);
			row.setText(item.itemName);
			row.setTag(i);
			row.setOnClickListener(listener);
			list.addView(row);
		}
		// Sets the account line for the login state at construction time.
		refreshItems(this);
	}

	/** 显示时（切换到个人tab、回到主界面）按当前登录状态刷新 */
	@Override
	protected void onVisibilityChanged(final View changedView, final int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// isShown is true only when this view and all its ancestors are visible. A tab switch that
		// hides or shows a parent also arrives here, but only the showing case refreshes.
		if (isShown()) {
			refreshItems(this);
		}
	}

	/** 登录按钮：登录后刷新 */
	static void loginFromSettings(final SettingView owner) {
		LoginDialogHelper.showLoginDialog(owner.activity,
				new LoginThenOpenItem(owner, null));
	}

	/** 按登录状态显示账号或登录按钮 */
	static void refreshItems(final SettingView owner) {
		if (LoginModel.isValidLogin()) {
			// The account string resource gets AppConfig's stored user name as its format
			// argument.
			owner.account.setText(owner.activity.getString(R.string.setting_account, AppConfig.getUserName()));
			owner.loginButton.setVisibility(GONE);
		} else {
			owner.account.setText(R.string.setting_not_login);
			owner.loginButton.setVisibility(VISIBLE);
		}
	}

	/** 在通用页面中打开设置项的页面 */
	static void openItem(final SettingView owner, final SettingItem item) {
		final Intent intent = new Intent(owner.activity, CommonWebPage.class);
		// These extras are for CommonWebPage. PERSONAL_INT_TITLE is the same key SettingActivity
		// reads for its title.
		intent.putExtra("URL", item.itemUrl);
		intent.putExtra("isFromPersonal", true);
		intent.putExtra("PERSONAL_INT_TITLE", item.itemName);
		owner.activity.startActivity(intent);
	}

	/** 已安装的客户端直接打开，否则打开其下载页 */
	static void openDownloadPage(final SettingView owner, final String packageName, final String url) {
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity.
		Intent intent = owner.activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			// Falls back to viewing url; startActivity throws ActivityNotFoundException if nothing
			// can handle it.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		owner.activity.startActivity(intent);
	}

	public void release() {
		removeAllViews();
	}
}
