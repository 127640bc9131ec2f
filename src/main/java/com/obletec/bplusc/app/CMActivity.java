/*
 * Base activity that keeps each created instance in a shared list ordered by last resume. The last
 * entry is the current activity, and groups of activities can be finished at once. Once content is
 * set, a layout containing the cm_title_bar view gets its title buttons wired to one
 * TitleBarClickListener. That listener calls the on…ClickListener methods, which subclasses can
 * override. The setters skip buttons that were never found.
 */
package com.obletec.bplusc.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的 Activity 基类：记录打开的 Activity（可一次全部关闭），并管理公共标题栏
 * （R.layout.cm_title_bar：返回、标题、搜索、设置、书城、菜单、听书按钮）。
 */
public class CMActivity extends FragmentActivity {

	/** 打开中的 Activity，最后一个在最上面 */
	protected static final List<Activity> activityList = new ArrayList<Activity>();

	private View titleBar;
	private View backView;
	private TextView titleText;
	private View searchView;
	private View settingView;
	private View bookStoreView;
	private View menuView;
	private View leftMenuView;
	private View listeningView;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All reads and writes of the list lock the list itself.
		synchronized (activityList) {
			activityList.add(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到前台的 Activity 成为当前 Activity
		synchronized (activityList) {
			// Removing and re-adding moves this activity to the end, making it the current one
			// while keeping a single entry.
			activityList.remove(this);
			activityList.add(this);
		}
	}

	@Override
	protected void onDestroy() {
		synchronized (activityList) {
			activityList.remove(this);
		}
		super.onDestroy();
	}

	/**
	 * 当前（最上面）的 Activity，没有时为 null
	 */
	public static Activity getCurrentActivity() {
		synchronized (activityList) {
			return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
		}
	}

	/**
	 * 关闭全部 Activity
	 */
	public static void popAllActivity() {
		List<Activity> all;
		synchronized (activityList) {
			// The copy is finished outside the lock after the list is cleared. Later onDestroy
			// removals then find nothing to remove, and the loop never iterates the shared list.
			all = new ArrayList<Activity>(activityList);
			activityList.clear();
		}
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭除自己以外的全部 Activity
	 */
	public void popAllActivityExceptOne() {
		List<Activity> others;
		synchronized (activityList) {
			others = new ArrayList<Activity>(activityList);
			others.remove(this);
			// This activity stays in the list while every other entry is taken out and finished.
			activityList.removeAll(others);
		}
		for (Activity activity : others) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 应用是否在前台
	 */
	public boolean isAppOnForeground() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		// A null process list counts as background.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process whose name equals the package name counts.
			if (process.processName.equals(getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View root = findViewById(android.R.id.content);
		// Activities whose layout lacks cm_title_bar skip wiring, so the title setters do nothing
		// for them.
		if (root != null && root.findViewById(R.id.cm_title_bar) != null) {
			initTitleView(root);
		}
	}

	/**
	 * 在 root 中找到标题栏并接上各按钮
	 */
	public void initTitleView(View root) {
		titleBar = root.findViewById(R.id.cm_title_bar);
		backView = root.findViewById(R.id.cm_title_back);
		titleText = (TextView) root.findViewById(R.id.cm_title_text);
		searchView = root.findViewById(R.id.cm_title_search);
		settingView = root.findViewById(R.id.cm_title_setting);
		bookStoreView = root.findViewById(R.id.cm_title_bookstore);
		menuView = root.findViewById(R.id.cm_title_menu);
		leftMenuView = root.findViewById(R.id.cm_title_left_menu);
		listeningView = root.findViewById(R.id.cm_title_listening);
		// All seven buttons must exist in the layout, because each one gets this shared listener
		// without a null check.
		TitleBarClickListener listener = new TitleBarClickListener(this);
		backView.setOnClickListener(listener);
		searchView.setOnClickListener(listener);
		settingView.setOnClickListener(listener);
		bookStoreView.setOnClickListener(listener);
		menuView.setOnClickListener(listener);
		leftMenuView.setOnClickListener(listener);
		listeningView.setOnClickListener(listener);
	}

	public View getTitleBarView() {
		return titleBar;
	}

	public void setTitleBarVisibility(int visibility) {
		if (titleBar != null) {
			titleBar.setVisibility(visibility);
		}
	}

	public void setTitleBarText(String text) {
		if (titleText != null) {
			titleText.setText(text);
		}
	}

	public void setTitleBarText(int resId) {
		if (titleText != null) {
			titleText.setText(resId);
		}
	}

	public void setTitleBarSearchVisibility(int visibility) {
		setVisibility(searchView, visibility);
	}

	public void setTitleBarSettingVisibility(int visibility) {
		setVisibility(settingView, visibility);
	}

	public void setTitleBarBookStoreVisibility(int visibility) {
		setVisibility(bookStoreView, visibility);
	}

	public void setTitleBarMenuVisibility(int visibility) {
		setVisibility(menuView, visibility);
	}

	public void setTitleBarLeftMenuVisibility(int visibility) {
		setVisibility(leftMenuView, visibility);
	}

	public void setTitleBarListeningVisibility(int visibility) {
		setVisibility(listeningView, visibility);
	}

	/**
	 * 返回按钮样式：1 显示返回，其它（2 二级页、3 首页）不显示
	 */
	public void setTitleBarBackStyle(int style) {
		// Any style other than 1 removes the button from the layout with GONE rather than just
		// hiding it.
		setVisibility(backView, style == 1 ? View.VISIBLE : View.GONE);
	}

	private static void setVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/** 返回：关闭本页 */
	public void onBackClickListener() {
		finish();
	}

	/** 搜索：交给系统搜索 */
	public void onSearchClickListener() {
		onSearchRequested();
	}

	/** 设置：打开设置页 */
	public void onSettingClickListener() {
		// The settings page is started by class name and receives its title in the
		// PERSONAL_INT_TITLE extra.
		Intent intent = new Intent().setClassName(this, "com.obletec.bplusc.settings.SettingActivity");
		intent.putExtra("PERSONAL_INT_TITLE", getString(R.string.menu_setting));
		startActivity(intent);
	}

	/** 书城：关闭上面的页面，回到最底下的主界面 */
	public void onBookStoreClickListener() {
		List<Activity> above;
		synchronized (activityList) {
			// Every entry above index 0 is finished. Because onResume reorders the list, index 0
			// is the least recently resumed activity, not necessarily the first one created.
			above = activityList.size() > 1
					? new ArrayList<Activity>(activityList.subList(1, activityList.size()))
					: new ArrayList<Activity>();
		}
		for (Activity activity : above) {
			// Entries are not removed here; each activity leaves the list in its own onDestroy.
			activity.finish();
		}
	}

	/** 菜单：打开选项菜单 */
	public void onMenuClickListener() {
		openOptionsMenu();
	}

	/** 听书：显示听书按钮的子类处理 */
	public void onListeningClickListener() {
	}

	/**
	 * 释放标题栏（子类在 onDestroy 中调用）
	 */
	public void clear() {
		// Only the bar and the title are released. Afterwards getTitleBarView returns null and the
		// text setters do nothing, while the other button setters still act.
		titleBar = null;
		titleText = null;
	}

	public void startTrackOnEvent(String eventType, String content) {
		AppUtil.onEvent(this, eventType, content);
	}

	public void onKVEventStart(String eventType, String content) {
		// Passes null as AppUtil's fourth argument.
		AppUtil.onKVEventStart(this, eventType, content, null);
	}

	public void onKVEventEnd(String eventType, String content) {
		AppUtil.onKVEventEnd(this, eventType, content);
	}
}
