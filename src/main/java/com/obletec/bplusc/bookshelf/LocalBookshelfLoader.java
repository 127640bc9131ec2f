/*
 * Constructing it at once broadcasts the bookmark-update action with result true, which prompts
 * the shelf to reload its books from the database.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;

/**
 * 登录后重新载入本地书架：通知书架从数据库刷新书籍
 */
public final class LocalBookshelfLoader {

	public LocalBookshelfLoader(Context context) {
		Intent intent = new Intent("action_localbookmark_update_datacom.bysf.client");
		intent.putExtra("result", true);
		context.sendBroadcast(intent);
	}
}
