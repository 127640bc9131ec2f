/*
 * Plain holder for one personal-page setting: its type code, label and target page address.
 */
package com.obletec.bplusc.database;

/**
 * 个人页的一个设置项
 */
public class SettingItem {
	/** 类型：0、2、3、11、4需先登录，9直接打开，10、12打开客户端下载页 */
	public int itemType;
	public String itemName;
	/** 打开的页面地址 */
	public String itemUrl;
}
