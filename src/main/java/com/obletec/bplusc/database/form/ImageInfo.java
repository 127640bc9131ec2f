/*
 * Serializable record for one bookmark or reading-history entry, with a nested ChapterInfo for the
 * chapter and page reached. chapterInfo starts as an empty object, so callers can set its fields
 * without first creating it.
 */
package com.obletec.bplusc.database.form;

import java.io.Serializable;

/**
 * 书签表(bookmark)的一行，也是服务器书签/阅读记录列表中的一项
 */
public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String contentId;
	public String contentName;
	/** 内容类型 "1" "2" "3" ... */
	public String contentType;
	public String authorName;
	/** 封面地址 */
	public String coverUrl;
	/** 备用封面地址 */
	public String backupCoverUrl;
	/** 来源 */
	public String source;
	public String isUpdate;
	public String readProgress;
	/** 当前阅读的章节 */
	public ChapterInfo chapterInfo = new ChapterInfo();

	// 封面缓存用，不入库
	public String imageUrl;
	public String localPath;

	/**
	 * 书签所在章节
	 */
	public static class ChapterInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public String chapterId;
		public String chapterName;
		/** 章节内位置(页) */
		public int position;
		/** 阅读时间 */
		public String readTime;
		public String isSteal;
	}
}
