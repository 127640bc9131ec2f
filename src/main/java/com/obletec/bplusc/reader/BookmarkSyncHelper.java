/*
 * Sends one bookmark entry at offset 0 to the cloud when the login is valid.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;

import com.obletec.bplusc.login.BookmarkEntry;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.BookmarkSyncPresenter;

import java.util.ArrayList;

/**
 * 把加到书架上的书同步到当前用户的云端书签（登录有效时；未登录时书签只留在本地）
 */
public class BookmarkSyncHelper {

	public static void sync(String contentType, String contentId, String chapterId) {
		if (!LoginModel.isValidLogin()) {
			return;
		}
		BookmarkEntry entry = new BookmarkEntry();
		entry.contentId = contentId;
		entry.chapterId = chapterId;
		entry.offset = "0";
		ArrayList entries = new ArrayList();
		entries.add(entry);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bookmarkList", entries);
		// The no-argument Handler constructor binds to the calling thread's Looper, so sync must
		// be called from a thread that has one.
		new BookmarkSyncPresenter(new BookmarkSyncHandler()).sendRequest(bundle);
	}
}
