/*
 * One bookmark sent to the server, serialized as contentId:chapterId:offset; a null part prints as
 * "null".
 */
package com.obletec.bplusc.login;

import java.io.Serializable;

/**
 * 上传到服务器的一条书签
 */
public class BookmarkEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	public String contentId;
	public String chapterId;
	public String offset;

	/**
	 * 请求参数中的形式：contentId:chapterId:offset
	 */
	@Override
	public String toString() {
		return contentId + ":" + chapterId + ":" + offset;
	}
}
