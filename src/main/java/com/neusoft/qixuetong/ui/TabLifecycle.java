/*
 * A tab page whose content can be reloaded through refreshFragments.
 */
package com.neusoft.qixuetong.ui;

/**
 * 可以刷新内容的tab页面
 */
public interface TabLifecycle
{
	void refreshFragments();
}
