/*
 * Defines the calls a main-screen tab page must answer: lifecycle events, context menu creation
 * and selection, data requests, a resumed flag, and loading or saving its page variables through a
 * query map.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;

/**
 * 主界面tab页面的生命周期
 */
public interface MainScreenPage {

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	/**
	 * Returns whether the page handled the chosen context menu item.
	 */
	boolean onContextItemSelected(MenuItem item);

	void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo);

	/** 请求页面数据 */
	void sendRequest();

	void setResumed(boolean resumed);

	void updatePageVariables(HashMap queryMap);

	void savePageVariables();
}
