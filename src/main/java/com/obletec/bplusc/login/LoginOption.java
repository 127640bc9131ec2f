/*
 * The two states of the menu's login entry, chosen by LoginDialogHelper.getLoginOption from
 * whether the login is valid.
 */
package com.obletec.bplusc.login;

/**
 * 菜单中的登录入口：未登录时为登录，已登录时为注销
 */
public enum LoginOption {
	OPTION_LOGIN,
	OPTION_LOGOUT
}
