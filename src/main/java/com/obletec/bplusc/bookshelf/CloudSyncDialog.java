/*
 * Dialog with two sync choices: the covers button means type 2 and the other button type 3. A
 * click dismisses the dialog, shows shelf progress when the network is up, starts
 * BookShelfSyncManager with the type, and sends the same type to the handler. The handler must be
 * set before any click.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.bysf.client.R;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;

/**
 * 云同步对话框：选择同步方式后开始同步书签和阅读记录，并把选择（2：同步书签并下载封面，3：只同步书签）发给handler
 */
final class CloudSyncDialog extends Dialog implements View.OnClickListener {
	private Handler handler;

	CloudSyncDialog(Context context) {
		super(context);
	}

	void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.cloud_sync_title);
		setContentView(R.layout.cloud_sync_dialog);
		findViewById(R.id.cloud_sync_with_covers).setOnClickListener(this);
		findViewById(R.id.cloud_sync_bookmarks).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the covers button counts as type 3.
		int type = v.getId() == R.id.cloud_sync_with_covers ? 2 : 3;
		dismiss();
		LocalBookShelf shelf = LocalMainActivity.getInstance().getReaderView();
		// 没有网络时不发请求，也就没有结果来隐藏进度
		if (NetworkStateManager.getInstance().isNetworkAvailable()) {
			shelf.getShelfBlock().showProgress();
		}
		new BookShelfSyncManager(shelf.context).startSync(type);
		handler.sendEmptyMessage(type);
	}
}
