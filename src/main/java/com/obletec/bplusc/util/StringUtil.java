package com.obletec.bplusc.util;

/**
 * 字符串工具
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * null、空串或只有空白时为 true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 网页的组成资源（图片、样式、脚本）开始加载时返回 true，页面此时已经到达。
	 * True for a page's own parts (images, style sheets, scripts); query and fragment are ignored.
	 */
	public static boolean isPageResource(String url) {
		if (isEmpty(url)) {
			return false;
		}
		String path = url;
		int end = path.indexOf('?');
		if (end != -1) {
			path = path.substring(0, end);
		}
		end = path.indexOf('#');
		if (end != -1) {
			path = path.substring(0, end);
		}
		path = path.toLowerCase();
		return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")
				|| path.endsWith(".gif") || path.endsWith(".bmp") || path.endsWith(".css")
				|| path.endsWith(".js");
	}
}
