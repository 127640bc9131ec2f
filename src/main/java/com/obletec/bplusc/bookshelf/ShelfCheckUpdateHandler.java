/*
 * Handles the update-check reply. It closes the checking dialog, and treats a non-zero result code
 * or missing XML as a network error. Otherwise it scans the ClientVersion nodes, stores the URL of
 * the first version that differs from the running app, and opens the upgrade dialog for it.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.presenter.result.ResultData;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.util.AppContext;

import java.util.ArrayList;

/**
 * 检测更新的结果（what=106，obj为ResultData）：服务器上有别的客户端版本时打开升级对话框（2强制，3可选），
 * 否则提示已是最新版本；请求失败时提示网络错误
 */
final class ShelfCheckUpdateHandler extends Handler {
	final LocalBookShelf shelf;

	ShelfCheckUpdateHandler(LocalBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other messages are ignored, and the dialog stays open.
		if (msg.what != 106) {
			return;
		}
		shelf.dismissCheckDialog();
		ResultData result = (ResultData) msg.obj;
		if (!"0".equals(result.resultCode) || result.node == null) {
			Toast.makeText(shelf.context, R.string.network_error_hint, Toast.LENGTH_LONG).show();
			return;
		}
		for (XmlNode node : result.node.getNodes("Response.LongTokenRsp.ClientVersion")) {
			String version = value(node, "version");
			// Any version string that differs from the running one triggers the upgrade, whether
			// older or newer; a node with no version is skipped.
			if (version != null && !version.equals(AppContext.getVersion())) {
				shelf.updateUrl = value(node, "url");
				shelf.showUpgradeDialog("1".equals(value(node, "mandatory")) ? 2 : 3);
				return;
			}
		}
		Toast.makeText(shelf.context, R.string.shelf_update_latest, Toast.LENGTH_LONG).show();
	}

	private static String value(XmlNode node, String name) {
		ArrayList<XmlNode> children = node.getChildren(name);
		// Only the first child with that name counts, and an absent child yields null.
		return children.isEmpty() ? null : children.get(0).getValue();
	}
}
