/*
 * Mutable record for one row of the download table, which also carries fields for batch notices,
 * plugin downloads and bookmarks that are not stored in that table. It travels between components
 * as a Serializable extra, for example under the "downloadData" key read by DMViewDownloadReceiver
 * and written by DownloadManager. clone relies on Object.clone.
 */
package com.obletec.bplusc.database.form;

import java.io.Serializable;
import java.util.List;

/**
 * 下载表(download)的一行：一本书、一期报刊或一个文件的下载与阅读记录
 */
public class DownloadData implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** 行号(_id) */
	public int id;
	public String contentId;
	public String contentName;
	/** 内容类型，"7" 为第三方文件 */
	public String contentType;
	public String chapterId;
	public String chapterName;
	/** 阅读页码，-1 表示没有 */
	public int page = -1;
	/** 最后阅读时间(毫秒) */
	public long updateOrder;
	public String readProgress;
	/** DownloadStatus 的 ordinal() */
	public int status;
	public String downloadUrl;
	public String localPath;
	public String coverUri;
	public String alternateCoverUri;
	/** 下载进度 */
	public String progress;
	/** 系列书 */
	public boolean isFascicle;
	/** 来自阅读记录 */
	public boolean fromReadRecord;
	public boolean downloadFinished;
	public String totalSize;
	public int downloadSize;
	public String fileId;
	public String fileName;
	public long finishTime;
	public String sourceId;
	public String serialNumber;
	/**
	 * Per-file parts of a series download; each part keeps its own status ordinal, sizes and local
	 * path.
	 */
	public List<DownloadItem> items;
	/** 章节列表 */
	public List chapterList;

	// 批量下载与通知用，不入库
	public boolean notifyTotal;
	public boolean isBatch;
	public boolean needSave;
	public boolean isSummary;
	public String downloadCount;

	// 插件下载用
	public String name;
	public String version;
	public int size;

	// 书签
	public String bookmarkTime;
	public String offset;
	public String percentage;
	public String bookmarkChapterId;
	public String bookmarkOffset;

	/**
	 * Object.clone makes a shallow copy, so lists such as items and chapterList are shared with
	 * the original rather than copied.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
