/*
 * Requests a page of the current user's cloud bookmarks and turns the XML reply into an ItemList
 * of ImageInfo. sendRequest adds the user id, the base class sends the request, and onResult
 * passes the reply to sendBookmarks. SysBookmarkPresenter also uses sendBookmarks, with its own
 * what, key and element path.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.database.form.ItemList;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.result.ResultData;
import com.obletec.bplusc.presenter.xml.XmlNode;

/**
 * 按书签类型分页取用户书签（云书架）：参数bookmarkType、start、count，
 * 结果以what=123发出，data的"user"为ImageInfo的ItemList
 */
public class BookmarkListPresenter extends AbsPresenter {

	public BookmarkListPresenter(Context context, Handler handler) {
		super(handler);
	}

	@Override
	protected String getRequestName() {
		return "bookmarklist";
	}

	/** 请求带上当前用户 */
	@Override
	public void sendRequest(Bundle bundle) {
		// The bundle must be non-null. The user id is put in before the base class sends the
		// bundle, so it replaces any userId the caller set.
		bundle.putString("userId", LoginModel.getUserId());
		super.sendRequest(bundle);
	}

	@Override
	protected void onResult(ResultData result) {
		sendBookmarks(handler, 123, "user", result, "Response.BookmarkListRsp.Bookmark");
	}

	/**
	 * 把应答中的书签发给handler：arg1为0成功、-1网络错误、其它为服务器错误码
	 */
	static void sendBookmarks(Handler handler, int what, String key, ResultData result, String path) {
		Message msg = handler.obtainMessage(what);
		try {
			// A resultCode that is null or not a number gives arg1 -1, the same as a network
			// error.
			msg.arg1 = Integer.parseInt(result.resultCode);
		} catch (NumberFormatException e) {
			msg.arg1 = -1;
		}
		// Only a success code with an XML body adds data; otherwise the message carries just arg1.
		// Example: code "0" and two Bookmark elements give an ItemList of two under key.
		if (msg.arg1 == 0 && result.node != null) {
			ItemList list = new ItemList();
			for (XmlNode node : result.node.getNodes(path)) {
				ImageInfo info = new ImageInfo();
				info.contentId = value(node, "contentId");
				info.contentName = value(node, "contentName");
				info.contentType = value(node, "contentType");
				info.authorName = value(node, "authorName");
				info.coverUrl = value(node, "coverUrl");
				info.backupCoverUrl = value(node, "backupCoverUrl");
				info.isUpdate = value(node, "isUpdate");
				info.readProgress = value(node, "readProgress");
				info.chapterInfo.chapterId = value(node, "chapterId");
				info.chapterInfo.chapterName = value(node, "chapterName");
				String position = value(node, "position");
				// A missing position element gives 0.
				info.chapterInfo.position = position == null ? 0 : Integer.parseInt(position);
				info.chapterInfo.readTime = value(node, "readTime");
				info.chapterInfo.isSteal = value(node, "isSteal");
				list.add(info);
			}
			Bundle data = new Bundle();
			data.putSerializable(key, list);
			msg.setData(data);
		}
		handler.sendMessage(msg);
	}

	/**
	 * Returns the text of the first child with this name, or null if there is no such child or it
	 * has no text.
	 */
	private static String value(XmlNode node, String name) {
		java.util.ArrayList<XmlNode> children = node.getChildren(name);
		return children.isEmpty() ? null : children.get(0).getValue();
	}
}
