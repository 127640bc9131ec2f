/*
 * Handles the server's answer to the long-token login check, which arrives as what=106 with a
 * ResultData as obj. On result code "0" it reads each Bookmark node of the response into a
 * DownloadData. Those whose contentId BookmarkDatabase does not already hold are handed to
 * LoginModel.saveBookmark. On any code other than "0" and "-1", it empties the stored long token,
 * clears the logged-in state and starts LoginModel.autoLogin through the model given to the
 * constructor.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.preferences.AccountPrefs;
import com.obletec.bplusc.presenter.result.ResultData;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;

/**
 * 长令牌登录的验证应答（what=106）：通过时保存本地还没有的云端书签，被拒绝时清除长令牌并重新登录
 */
final class BookmarkMessageHandler extends Handler {

	BookmarkMessageHandler(LoginModel loginModel) {
		model = loginModel;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what != 106) {
			return;
		}
		ResultData result = (ResultData) message.obj;
		// "-1" is the code AbsPresenter gives a failed or unparseable request, so the branch below
		// skips it and the long token is kept; only a real refusal drops it.
		if ("0".equals(result.resultCode)) {
			if (result.node != null) {
				for (XmlNode node : result.node.getNodes("Response.LongTokenRsp.Bookmark")) {
					DownloadData data = new DownloadData();
					data.contentId = value(node, "contentId");
					data.contentName = value(node, "contentName");
					data.contentType = value(node, "contentType");
					data.chapterId = value(node, "chapterId");
					data.chapterName = value(node, "chapterName");
					data.offset = value(node, "offset");
					data.percentage = value(node, "percentage");
					data.bookmarkTime = value(node, "bookmarkTime");
					// Skipping known contentIds means a local bookmark is never replaced by the
					// cloud one here.
					if (!BookmarkDatabase.getInstance().contains(data.contentId)) {
						LoginModel.saveBookmark(model, data);
					}
				}
			}
		} else if (!"-1".equals(result.resultCode)) {
			// 长令牌失效：本地登录作废，按上次的登录方式重新登录
			AccountPrefs.setLongToken("");
			LoginModel.clearLoggedIn();
			model.autoLogin(null);
		}
	}

	/**
	 * First child with that tag or null when there is none; null fields are stored on the
	 * DownloadData as they are.
	 */
	private static String value(XmlNode node, String name) {
		ArrayList<XmlNode> children = node.getChildren(name);
		return children.isEmpty() ? null : children.get(0).getValue();
	}

	final LoginModel model;
}
