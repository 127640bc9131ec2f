package com.obletec.bplusc.downloadmanager;

/**
 * DMView 显示的列表：下载中或已完成
 */
enum ViewState
{
	START_VIEW, // 下载中列表
	COMPLETED_VIEW // 下载完成列表
}
