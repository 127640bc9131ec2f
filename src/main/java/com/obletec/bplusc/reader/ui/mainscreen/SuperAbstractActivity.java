package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.ViewGroup;

import com.obletec.bplusc.app.CMActivity;

import java.util.HashMap;

/**
 * 带底部导航的主界面基类：tab描述（含"BOTTOM_NAVIGATION_VIEW"对应的tab标签）到tab页面的对应表
 */
public abstract class SuperAbstractActivity extends CMActivity {

	/** tab描述 -> tab页面 */
	protected final HashMap tabContentMap = new HashMap();

	/**
	 * 把tab描述对应的页面放入tabContentMap
	 */
	protected abstract void fillTabMap(HashMap tabInfo);

	/**
	 * 显示tab页面的容器
	 */
	protected abstract ViewGroup getContentContainer();
}
