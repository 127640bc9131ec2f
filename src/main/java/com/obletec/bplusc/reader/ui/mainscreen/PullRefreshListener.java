package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 下拉刷新监听：用户下拉并松开后开始刷新
 */
public interface PullRefreshListener {

	/** 开始刷新，刷新结束后由页面调用PullRefreshView.onRefreshComplete() */
	void pullRefreshStart();
}
