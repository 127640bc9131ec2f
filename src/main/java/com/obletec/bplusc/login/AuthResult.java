/*
 * Parses a saved authentication response file in its constructor. Ids, the current account and the
 * account list are kept on the object. User info goes into the static userInfo, and the long
 * token, client version, update flag, catalog timestamp and catalog list are written to settings.
 * If the file cannot be parsed or holds no AuthenticateRsp node, every field stays null or empty
 * and nothing is written.
 */
package com.obletec.bplusc.login;

import android.content.Context;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.preferences.AccountPrefs;
import com.obletec.bplusc.presenter.model.ResponseNode;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.view.AccountItem;

import java.util.ArrayList;

/**
 * 鉴权应答（保存为文件的Response.AuthenticateRsp）：用户、账户、用户信息、长令牌、客户端版本和栏目列表。
 * 版本、栏目和长令牌在解析时写入设置。
 */
final class AuthResult {

	// 用户信息，每次解析时重建
	static UserInfo userInfo = new UserInfo();

	String authUserId;
	String authTicket;
	private String userId;
	private String currentAccount;
	private final ArrayList<AccountItem> accounts = new ArrayList<AccountItem>();
	private boolean newVersion = false;
	private String upgradeUrl;

	AuthResult(Context context, String filePath) {
		// Reset before parsing, so a failed parse also clears the previous user info.
		userInfo = new UserInfo();
		XmlNode rsp;
		try {
			ArrayList<XmlNode> nodes = new ResponseNode(XmlNode.parse(filePath)).getNodes("Response.AuthenticateRsp");
			if (nodes.isEmpty()) {
				return;
			}
			// Only the first AuthenticateRsp node is read.
			rsp = nodes.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		userId = value(rsp, "userId");
		authUserId = value(rsp, "authUserId");
		authTicket = value(rsp, "authTicket");
		currentAccount = value(rsp, "currentAccount");
		for (XmlNode node : rsp.getChildren("Account")) {
			AccountItem item = new AccountItem();
			item.account = value(node, "account");
			item.path = value(node, "path");
			accounts.add(item);
		}
		// With several UserInfo nodes, the last node's values win.
		for (XmlNode node : rsp.getChildren("UserInfo")) {
			userInfo.heartbeatId = value(node, "heartbeatId");
			userInfo.readerId = value(node, "readerId");
			userInfo.passwordLogin = "1".equals(value(node, "needPasswordLogin"));
		}
		String longToken = value(rsp, "longToken");
		// A missing long token keeps the stored one.
		if (longToken != null) {
			AccountPrefs.setLongToken(longToken);
		}
		// 服务器上有与本机不同的客户端版本
		for (XmlNode node : rsp.getChildren("ClientVersion")) {
			String version = value(node, "version");
			// Any version string different from the app's own counts as new, older ones included.
			newVersion = version != null && !version.equals(AppContext.getVersion());
			upgradeUrl = value(node, "url");
			AppConfig.setServerVersion(version);
			AppConfig.setMandatoryUpdate("1".equals(value(node, "mandatory")));
		}
		String timestamp = value(rsp, "catalogTimestamp");
		if (timestamp != null) {
			AppConfig.setCatalogTimestamp(timestamp);
			// 栏目列表随应答下发
			new CatalogParser(context, filePath);
			// An empty catalog list leaves the stored list unchanged.
			if (CatalogParser.getCatalogs() != null && CatalogParser.getCatalogs().length() > 0) {
				AppConfig.setPaperCatalogList(CatalogParser.getCatalogs().toString());
			}
		}
		AppConfig.commit();
	}

	private static String value(XmlNode node, String name) {
		ArrayList<XmlNode> children = node.getChildren(name);
		// Returns the first matching child's value, or null when there is none; callers treat null
		// as absent.
		return children.isEmpty() ? null : children.get(0).getValue();
	}

	boolean hasNewVersion() {
		return newVersion;
	}

	String getUpgradeUrl() {
		return upgradeUrl;
	}

	String getCurrentAccount() {
		return currentAccount;
	}

	ArrayList<AccountItem> getAccounts() {
		return accounts;
	}

	String getUserId() {
		return userId;
	}

	/**
	 * 鉴权应答中的用户信息
	 */
	static final class UserInfo {
		// 心跳上报用的编号
		String heartbeatId;
		String readerId;
		// 平台要求改用用户名密码登录
		boolean passwordLogin = false;

		boolean needsPasswordLogin() {
			return passwordLogin;
		}

		String getReaderId() {
			return readerId;
		}
	}
}
