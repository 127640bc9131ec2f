/*
 * Constant prefixes and bases for event and error codes; the class cannot be instantiated.
 */
package com.obletec.bplusc.util;

/**
 * 事件与错误编号：前缀加（基数 + 序号），如 "E" + 1018
 */
public final class AppInfo {
	public static final String eventPrefix = "E";
	public static final int eventBase = 1000;
	public static final String errorCodePrefix = "R";
	public static final int errorCodeBase = 1000;

	private AppInfo() {
	}
}
