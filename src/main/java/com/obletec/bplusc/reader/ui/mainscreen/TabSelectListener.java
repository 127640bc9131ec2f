package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 底部导航tab选中回调
 */
public interface TabSelectListener {

	/**
	 * @param tabTag
	 *           TAB_TAG_BOOKSHELF, TAB_TAG_BOOKSTORE, TAB_TAG_NEWS 或 TAB_TAG_PERSONAL
	 */
	void onTabSelected(String tabTag);
}
