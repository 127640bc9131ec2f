/*
 * Serializable state of one file within a series download: its URL, DownloadStatus ordinal, sizes,
 * source id and local path.
 */
package com.obletec.bplusc.database.form;

import java.io.Serializable;

/**
 * 系列下载中的一个分册/章节文件
 */
public class DownloadItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url;
	/** DownloadStatus 的 ordinal() */
	public int status;
	public String totalSize;
	public int downloadSize;
	public String sourceId;
	public String localPath;
}
