/*
 * Two string ids, either of which may be null; GexinReporter sends them as taskid and messageid.
 */
package com.obletec.bplusc.gexin;

import java.io.Serializable;

/**
 * 一条推送消息：点击通知打开页面时随Intent传给CommonWebPage，用于上报点击
 */
public class GexinItemData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 推送任务编号 */
	public String taskId;

	/** 消息编号 */
	public String messageId;
}
