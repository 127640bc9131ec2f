package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 主界面页面切换回调
 */
public interface PageListener {

	/**
	 * @param page
	 *           0书架 1书城 2资讯 3个人
	 */
	void onPageSelected(int page);
}
