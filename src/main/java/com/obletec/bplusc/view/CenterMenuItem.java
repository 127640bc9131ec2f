/*
 * Builds the bottom menu for one style number. getItemTags, getItemNames and getItemIcons return
 * arrays of the same length that line up by index. Any style that is not a web or news style gets
 * the nine-item shelf menu. Across all menus, tag "0" is refresh, "46" is the day/night switch and
 * "6" is exit.
 */
package com.obletec.bplusc.view;

import com.bysf.client.R;

/**
 * 底部菜单的配置：按样式给出各项的图标、名称和标签（标签为数字，点击时据此区分）
 */
public class CenterMenuItem {
	/** 书架菜单的下载项：true显示“全部下载”，false显示“全部暂停” */
	public static boolean showDownloadAll = true;

	/** 书架菜单，夜间模式（白天模式为31） */
	private static final int STYLE_SHELF_NIGHT = 48;

	/** 网页菜单（刷新、夜间/日间），夜间模式为91 */
	private static final int STYLE_WEB = 77;
	/**
	 * This night style shows the "day" label and the night icon.
	 */
	private static final int STYLE_WEB_NIGHT = 91;

	/** 资讯/书城菜单（刷新、登录或注销、退出）：75、76为未登录，79、80为已登录 */
	private static final int STYLE_NEWS_LOGIN = 75;
	private static final int STYLE_NEWS_LOGIN2 = 76;
	private static final int STYLE_NEWS_LOGOUT = 79;
	private static final int STYLE_NEWS_LOGOUT2 = 80;

	/**
	 * Starts at 0, which gives the shelf menu with the day icon until setStyle is called.
	 */
	private int style;

	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * 书架菜单：前三项依次为管理、全部下载/暂停、云同步（按下标启用或禁用）
	 */
	public String[] getItemTags() {
		// Refresh and the day/night switch, matching getItemNames for the same styles.
		if (style == STYLE_WEB || style == STYLE_WEB_NIGHT) {
			return new String[] { "0", "46" };
		}
		// Refresh, login and exit; the logout styles below use "8" in place of "7".
		if (style == STYLE_NEWS_LOGIN || style == STYLE_NEWS_LOGIN2) {
			return new String[] { "0", "7", "6" };
		}
		if (style == STYLE_NEWS_LOGOUT || style == STYLE_NEWS_LOGOUT2) {
			return new String[] { "0", "8", "6" };
		}
		// In the same order as the shelf names: manage 83, download/pause 86, cloud sync 82,
		// refresh 0, import 39, day/night 46, check update 85, settings 4, exit 6.
		return new String[] { "83", "86", "82", "0", "39", "46", "85", "4", "6" };
	}

	public int[] getItemNames() {
		if (style == STYLE_NEWS_LOGIN || style == STYLE_NEWS_LOGIN2 || style == STYLE_NEWS_LOGOUT
				|| style == STYLE_NEWS_LOGOUT2) {
			// The middle item shows "login" for 75 and 76 and "logout" for 79 and 80.
			return new int[] { R.string.shelf_menu_refresh,
					style == STYLE_NEWS_LOGIN || style == STYLE_NEWS_LOGIN2 ? R.string.login_title : R.string.news_menu_logout,
					R.string.shelf_menu_exit };
		}
		if (style == STYLE_WEB || style == STYLE_WEB_NIGHT) {
			return new int[] { R.string.shelf_menu_refresh,
					style == STYLE_WEB_NIGHT ? R.string.shelf_menu_day : R.string.shelf_menu_night };
		}
		return new int[] { R.string.shelf_menu_manage,
				showDownloadAll ? R.string.shelf_menu_download_all : R.string.shelf_menu_pause_all,
				R.string.shelf_menu_cloud_sync, R.string.shelf_menu_refresh, R.string.shelf_menu_import,
				style == STYLE_SHELF_NIGHT ? R.string.shelf_menu_day : R.string.shelf_menu_night,
				R.string.shelf_menu_check_update, R.string.shelf_menu_settings, R.string.shelf_menu_exit };
	}

	public int[] getItemIcons() {
		int[] icons = new int[getItemTags().length];
		for (int i = 0; i < icons.length; i++) {
			// Every item gets the same icon; only 48 and 91 get the night version.
			icons[i] = style == STYLE_SHELF_NIGHT || style == STYLE_WEB_NIGHT ? R.drawable.center_menu_icon_night : R.drawable.center_menu_icon;
		}
		return icons;
	}
}
