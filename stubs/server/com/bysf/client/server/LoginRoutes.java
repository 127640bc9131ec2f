/*
 * Stand-in: the content server's sign-in part (test scope). Sign-in is a service that can't be had here: this plain
 * stand-in accepts the accounts it is given (addAccount, with the SIM each number holds, the number the operator's
 * WAP gateway would name, third-party tokens) and refuses all others, answering with the result codes the client
 * reads. /auth signs in by password, SMS token (stoken = MD5(token + counter)), third-party token, gateway or as a
 * visitor, its answer carrying the news catalogues the server holds when the client's catalogTimestamp is older than
 * theirs; /config, /token, /userinfo, /longtoken (with the newer client version, if any), /bookshelf (the user's
 * latest reading record) and /bookmarksync (bookmarks put on the user's cloud shelf, which ShelfRoutes holds)
 * answer from what it holds.
 */
package com.bysf.client.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class LoginRoutes {

	/** The visitor's user id, as the client sends it. */
	static final String VISITOR = "00001";

	static void register(final ContentServer server) {
		server.route("/auth", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> p = ContentServer.params(exchange);
				String msisdn = exchange.getRequestHeaders().getFirst("x-obletec-msisdn");
				msisdn = msisdn == null ? null : URLDecoder.decode(msisdn, "UTF-8");
				String account;
				if (p.containsKey("password")) {
					String password = decrypt(p.get("password"), server);
					if ("".equals(password)) {
						replyAuth(exchange, "7076", null);
						return;
					}
					account = password != null && password.equals(get(server, "account." + msisdn)) ? msisdn : null;
				} else if (p.containsKey("stoken")) {
					account = (String) get(server, "sim." + p.get("simsi"));
					String token = (String) get(server, "smstoken." + p.get("simsi"));
					if (account == null) {
						replyAuth(exchange, "9003", null);
						return;
					}
					if (token == null) {
						replyAuth(exchange, "9002", null);
						return;
					}
					// 计数只能向前，stoken 由令牌和计数算出
					int counter = Integer.parseInt(p.get("counter"));
					Integer last = (Integer) get(server, "counter." + p.get("simsi"));
					if ((last != null && counter <= last) || !md5(token + counter).equals(p.get("stoken"))) {
						replyAuth(exchange, "9004", null);
						return;
					}
					server.data.put("login.counter." + p.get("simsi"), counter);
				} else if (p.containsKey("tpAuthToken")) {
					String tpToken = exchange.getRequestHeaders().getFirst("tpToken");
					account = tpToken == null || !md5(tpToken).equals(p.get("tpAuthToken")) ? null
							: (String) get(server, "tp." + tpToken);
					if (account == null) {
						replyAuth(exchange, "9011", null);
						return;
					}
				} else if (VISITOR.equals(p.get("userId"))) {
					replyAuth(exchange, "0", authAnswer(server, VISITOR, null, p.get("catalogTimestamp")));
					return;
				} else {
					// 没有身份：只有经过运营商网关的请求才带号码
					account = (String) get(server, "gateway");
					if (account == null) {
						replyAuth(exchange, "6000", null);
						return;
					}
				}
				if (account == null) {
					replyAuth(exchange, "7070", null);
					return;
				}
				String longToken = Long.toHexString(Double.doubleToLongBits(Math.random()));
				server.data.put("login.longtoken." + userId(account), longToken);
				replyAuth(exchange, "0", authAnswer(server, userId(account), longToken, p.get("catalogTimestamp")));
			}
		});
		server.route("/config", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				StringBuilder xml = new StringBuilder("<Response><ConfigRsp>");
				String keys = ContentServer.params(exchange).get("keys");
				for (String key : keys == null ? new String[0] : keys.split(",")) {
					Object value = get(server, "config." + key);
					if (value != null) {
						xml.append("<Item>").append(element("key", key)).append(element("value", value))
								.append("</Item>");
					}
				}
				ContentServer.reply(exchange, "0", xml.append("</ConfigRsp></Response>").toString());
			}
		});
		server.route("/token", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> p = ContentServer.params(exchange);
				String imsi = p.get("simsi");
				// 运营商知道这张 SIM 卡的号码时才发令牌
				if (get(server, "sim." + imsi) == null || p.get("random") == null || p.get("random").isEmpty()) {
					ContentServer.reply(exchange, "9003", null);
					return;
				}
				String token = Long.toHexString(Double.doubleToLongBits(Math.random()));
				server.data.put("login.smstoken." + imsi, token);
				server.data.remove("login.counter." + imsi);
				ContentServer.reply(exchange, "0",
						"<Response><TokenRsp>" + element("token", encryptToken(token)) + "</TokenRsp></Response>");
			}
		});
		server.route("/userinfo", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String account = account(ContentServer.params(exchange).get("userId"));
				if (account == null) {
					ContentServer.reply(exchange, "9002", null);
					return;
				}
				ContentServer.reply(exchange, "0",
						"<Response><UserInfoRsp>" + element("msisdn", account) + "</UserInfoRsp></Response>");
			}
		});
		server.route("/longtoken", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> p = ContentServer.params(exchange);
				String token = (String) get(server, "longtoken." + p.get("userId"));
				if (token == null || !md5(token + p.get("nonce")).equals(p.get("longToken"))) {
					ContentServer.reply(exchange, "9002", null);
					return;
				}
				StringBuilder xml = new StringBuilder("<Response><LongTokenRsp>");
				for (Map<String, String> entry : ShelfRoutes.entries(server, p.get("userId"), ShelfRoutes.BOOKMARKS)) {
					xml.append("<Bookmark>").append(element("contentId", entry.get("contentId")))
							.append(element("contentName", entry.get("contentName")))
							.append(element("contentType", entry.get("contentType")))
							.append(element("chapterId", entry.get("chapterId")))
							.append(element("chapterName", entry.get("chapterName")))
							.append(element("offset", entry.get("position")))
							.append(element("percentage", entry.get("readProgress")))
							.append(element("bookmarkTime", entry.get("readTime"))).append("</Bookmark>");
				}
				ContentServer.reply(exchange, "0", xml.append(clientVersion(server)).append("</LongTokenRsp></Response>")
						.toString());
			}
		});
		server.route("/bookshelf", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> latest = null;
				for (Map<String, String> record : ShelfRoutes.entries(server,
						ContentServer.params(exchange).get("userId"), ShelfRoutes.RECORDS)) {
					if (latest == null || String.valueOf(record.get("readTime")).compareTo(
							String.valueOf(latest.get("readTime"))) > 0) {
						latest = record;
					}
				}
				StringBuilder xml = new StringBuilder("<Response>");
				if (latest != null) {
					xml.append("<RecordRsp>").append(element("contentID", latest.get("contentId")))
							.append(element("contentName", latest.get("contentName")))
							.append(element("authorName", latest.get("authorName")))
							.append(element("bigLogo", latest.get("coverUrl")))
							.append(element("firstChapterId", latest.get("chapterId"))).append("</RecordRsp>");
				}
				ContentServer.reply(exchange, "0", xml.append("</Response>").toString());
			}
		});
		server.route("/bookmarksync", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> p = ContentServer.params(exchange);
				if (account(p.get("userId")) == null || p.get("bookmarkList") == null) {
					ContentServer.reply(exchange, "9002", null);
					return;
				}
				// 每条为 contentId:chapterId:offset，存为用户的书签（类型 3）；上传的书签都是图书的（内容类型 1）
				for (String item : p.get("bookmarkList").split(",")) {
					String[] fields = item.split(":", -1);
					Map<String, String> entry = new HashMap<String, String>();
					entry.put("contentId", fields[0]);
					entry.put("chapterId", fields[1]);
					entry.put("position", fields[2]);
					entry.put("contentType", "1");
					entry.put("bookmarkType", "3");
					ShelfRoutes.add(server, p.get("userId"), ShelfRoutes.BOOKMARKS, entry);
				}
				ContentServer.reply(exchange, "0", null);
			}
		});
	}

	/** Gives the server an account (a user name or phone number) and its password. */
	public static void addAccount(ContentServer server, String account, String password) {
		server.data.put("login.account." + account, password);
	}

	/** A book the account has read (as the shelf's other clients record them), read at readTime. */
	public static void addReadingRecord(ContentServer server, String account, String contentId, String readTime) {
		Map<String, String> record = new HashMap<String, String>();
		record.put("contentId", contentId);
		record.put("contentType", "1");
		record.put("chapterId", "1");
		record.put("readTime", readTime);
		ShelfRoutes.add(server, userId(account), ShelfRoutes.RECORDS, record);
	}

	/** The operator knows that the SIM with this IMSI is the account's phone number. */
	public static void bindSim(ContentServer server, String imsi, String account) {
		server.data.put("login.sim." + imsi, account);
	}

	/** The number the operator's WAP gateway names for requests that come through it. */
	public static void setGateway(ContentServer server, String account) {
		server.data.put("login.gateway", account);
	}

	/** A third-party (QQ/Sina) token that signs the account in. */
	public static void addThirdPartyToken(ContentServer server, String token, String account) {
		server.data.put("login.tp." + token, account);
	}

	/** The client build the server serves: its version and channel make the password key. */
	public static void setClient(ContentServer server, String version, String channel) {
		server.data.put("login.client", version + channel);
	}

	/** A newer client version that every sign-in announces. */
	public static void setNewVersion(ContentServer server, String version, boolean mandatory, String url) {
		server.data.put("login.newversion", new String[] { version, mandatory ? "1" : "0", url });
	}

	/** The news catalogues the server holds (id, name and type of each, in turn) and their timestamp (digits). */
	public static void setCatalogs(ContentServer server, String timestamp, String... catalogs) {
		server.data.put("login.catalogs", catalogs);
		server.data.put("login.catalogtimestamp", timestamp);
	}

	/** A server setting that /config answers. */
	public static void setConfig(ContentServer server, String key, String value) {
		server.data.put("login.config." + key, value);
	}

	private static Object get(ContentServer server, String key) {
		return server.data.get("login." + key);
	}

	static String userId(String account) {
		return "U" + account;
	}

	private static String account(String userId) {
		return userId != null && userId.startsWith("U") ? userId.substring(1) : null;
	}

	private static String authAnswer(ContentServer server, String userId, String longToken, String catalogTimestamp) {
		StringBuilder xml = new StringBuilder("<Response><AuthenticateRsp>");
		xml.append(element("userId", userId)).append(element("authUserId", userId));
		xml.append(element("authTicket", md5(userId + System.nanoTime())));
		xml.append(element("currentAccount", account(userId) == null ? userId : account(userId)));
		xml.append("<UserInfo>").append(element("heartbeatId", "H" + userId)).append(element("readerId", userId))
				.append(element("needPasswordLogin", "0")).append("</UserInfo>");
		if (longToken != null) {
			xml.append(element("longToken", longToken));
		}
		return xml.append(clientVersion(server)).append(catalogs(server, catalogTimestamp))
				.append("</AuthenticateRsp></Response>").toString();
	}

	/** The catalogues the server holds and their timestamp, if the client's timestamp is older; else nothing. */
	private static String catalogs(ContentServer server, String clientTimestamp) {
		String timestamp = (String) get(server, "catalogtimestamp");
		if (timestamp == null
				|| clientTimestamp != null && Long.parseLong(clientTimestamp) >= Long.parseLong(timestamp)) {
			return "";
		}
		String[] catalogs = (String[]) get(server, "catalogs");
		StringBuilder xml = new StringBuilder(element("catalogTimestamp", timestamp)).append("<CatalogList>");
		for (int i = 0; i + 2 < catalogs.length; i += 3) {
			xml.append("<Catalog>").append(element("catalogId", catalogs[i]))
					.append(element("catalogName", catalogs[i + 1])).append(element("catalogType", catalogs[i + 2]))
					.append("</Catalog>");
		}
		return xml.append("</CatalogList>").toString();
	}

	/** The newer client version the server holds, if any. */
	private static String clientVersion(ContentServer server) {
		String[] version = (String[]) get(server, "newversion");
		return version == null ? "" : "<ClientVersion>" + element("version", version[0])
				+ element("mandatory", version[1]) + element("url", version[2]) + "</ClientVersion>";
	}

	/** The authenticate answer is a file part (text/xml) that the client keeps and parses. */
	private static void replyAuth(HttpExchange exchange, String resultCode, String xml) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (xml != null) {
			ContentServer.writePart(out, "Content-Type:text/xml\r\n", xml.getBytes("UTF-8"));
		}
		out.write(("--" + ContentServer.BOUNDARY + "--\r\n").getBytes("ISO-8859-1"));
		exchange.getResponseHeaders().set("Content-Type", "multipart/mixed; boundary=" + ContentServer.BOUNDARY);
		exchange.getResponseHeaders().set("result-code", resultCode);
		ContentServer.send(exchange, 200, out.toByteArray());
	}

	static String element(String name, Object value) {
		return value == null ? "" : "<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The password, encrypted by the client with AES and the key MD5(version + channel); null if unreadable. */
	private static String decrypt(String encrypted, ContentServer server) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest(String.valueOf(get(server, "client"))), "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** The SMS token as the client stores it: AES with the key MD5 of the client's package name, Base64. */
	private static String encryptToken(String token) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest("com.bysf.client"), "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(token.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] digest(String text) throws Exception {
		return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : digest(text)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
