/*
 * Requests the bookcontent path and turns the first BookContentRsp node of a successful answer
 * into a BookContent. The handler always receives what=1. obj holds the content when the result
 * code is "0" and that node exists, and null otherwise. arg1 is 1 only for result code 3002, when
 * the chapter must be ordered.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.result.ResultData;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;

/**
 * 书籍内容：书名、简介、下载类型、章节目录，以及请求的章节内容。
 * 参数 contentId，chapterId 或 chapterNum，withContent。结果以 what=1、obj=BookContent（失败时为 null）
 * 发给 handler；章节需要订购时 arg1 为 1。
 */
public class BookContentPresenter extends AbsPresenter {

	/** 结果码：章节需要订购 */
	public static final String ORDER_NEEDED = "3002";

	/** 应答的书籍内容 */
	public static class BookContent {
		public String name;
		public String description;
		public String downloadType;
		/** 章节 {id, 名称} */
		public final ArrayList<String[]> chapters = new ArrayList<String[]>();
		/** 内容所属章节的序号 */
		public int chapterIndex;
		/** 章节内容，没有请求时为 null */
		public String text;
	}

	public BookContentPresenter(Handler handler) {
		super(handler);
	}

	@Override
	protected String getRequestName() {
		return "bookcontent";
	}

	@Override
	protected void onResult(ResultData result) {
		BookContent content = null;
		// Checked before get(0) so an answer without BookContentRsp gives null content rather than
		// an exception.
		if ("0".equals(result.resultCode) && result.node != null
				&& !result.node.getNodes("Response.BookContentRsp").isEmpty()) {
			XmlNode rsp = result.node.getNodes("Response.BookContentRsp").get(0);
			content = new BookContent();
			content.name = value(rsp, "contentName");
			content.description = value(rsp, "description");
			content.downloadType = value(rsp, "downloadType");
			// Chapters from every ChapterList are appended in document order as {chapterId,
			// chapterName}; either entry is null when its tag is missing.
			for (XmlNode list : rsp.getChildren("ChapterList")) {
				for (XmlNode chapter : list.getChildren("Chapter")) {
					content.chapters.add(new String[] { value(chapter, "chapterId"), value(chapter, "chapterName") });
				}
			}
			String index = value(rsp, "chapterIndex");
			// A missing chapterIndex counts as 0; a non-numeric one makes parseInt throw
			// NumberFormatException.
			content.chapterIndex = index == null ? 0 : Integer.parseInt(index);
			content.text = value(rsp, "content");
		}
		Message msg = handler.obtainMessage(1, content);
		// Set apart from the content, so a 3002 answer arrives with obj null and arg1 1.
		msg.arg1 = ORDER_NEEDED.equals(result.resultCode) ? 1 : 0;
		handler.sendMessage(msg);
	}

	private static String value(XmlNode node, String name) {
		ArrayList<XmlNode> children = node.getChildren(name);
		return children.isEmpty() ? null : children.get(0).getValue();
	}
}
