package com.obletec.bplusc.view;

/**
 * 欢迎页图片信息
 */
public class WelcomePicture {

	/** 展示类型 */
	public String showType;
	/** 详情页地址 */
	public String detailUrl;
	/** 服务器上的图片地址 */
	public String imageUrl;
	/** 图片保存在本地的路径 */
	public String imagePath;
	/** 分享文字 */
	public String shareText;
	/** 在线地址 */
	public String onlineUrl;
}
