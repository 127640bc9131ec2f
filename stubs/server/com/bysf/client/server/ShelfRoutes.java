/*
 * Stand-in: the content server's bookshelf part (test scope). It holds each user's cloud shelf (bookmarks, each
 * with a bookmark type) and reading records, and answers the shelf sync's two requests from them:
 * /sysbookmark (the user's reading records, newest first) and /bookmarklist (the user's bookmarks of one type,
 * paged by start (1-based) and count). Entries are put in with add(), as the shelf's other clients would.
 */
package com.bysf.client.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class ShelfRoutes {
	/** Kinds of entry a user has. */
	public static final String RECORDS = "records";
	public static final String BOOKMARKS = "bookmarks";

	/** The fields of an entry, in the order they are answered. */
	private static final String[] FIELDS = { "contentId", "contentName", "contentType", "authorName", "coverUrl",
			"backupCoverUrl", "isUpdate", "readProgress", "chapterId", "chapterName", "position", "readTime",
			"isSteal" };

	static void register(final ContentServer server) {
		server.route("/sysbookmark", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> p = ContentServer.params(exchange);
				List<Map<String, String>> records = new ArrayList<Map<String, String>>(
						entries(server, p.get("userId"), RECORDS));
				Collections.sort(records, new Comparator<Map<String, String>>() {
					@Override
					public int compare(Map<String, String> a, Map<String, String> b) {
						return String.valueOf(b.get("readTime")).compareTo(String.valueOf(a.get("readTime")));
					}
				});
				ContentServer.reply(exchange, "0", answer("SysBookmarkRsp", records));
			}
		});
		server.route("/bookmarklist", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> p = ContentServer.params(exchange);
				int start;
				int count;
				try {
					start = Integer.parseInt(p.get("start"));
					count = Integer.parseInt(p.get("count"));
				} catch (NumberFormatException e) {
					ContentServer.reply(exchange, "2001", null);
					return;
				}
				List<Map<String, String>> page = new ArrayList<Map<String, String>>();
				int index = 0;
				for (Map<String, String> entry : entries(server, p.get("userId"), BOOKMARKS)) {
					if (entry.get("bookmarkType").equals(p.get("bookmarkType")) && ++index >= start
							&& page.size() < count) {
						page.add(entry);
					}
				}
				ContentServer.reply(exchange, "0", answer("BookmarkListRsp", page));
			}
		});
	}

	/** A user's entries of one kind, held by the server (created empty). */
	@SuppressWarnings("unchecked")
	static synchronized List<Map<String, String>> entries(ContentServer server, String user, String kind) {
		String key = "shelf." + kind + "." + user;
		List<Map<String, String>> list = (List<Map<String, String>>) server.data.get(key);
		if (list == null) {
			list = Collections.synchronizedList(new ArrayList<Map<String, String>>());
			server.data.put(key, list);
		}
		return list;
	}

	/** Puts an entry on a user's shelf: a later entry for the same content and chapter replaces it. */
	public static void add(ContentServer server, String user, String kind, Map<String, String> entry) {
		List<Map<String, String>> list = entries(server, user, kind);
		synchronized (list) {
			for (int i = list.size() - 1; i >= 0; i--) {
				Map<String, String> old = list.get(i);
				if (old.get("contentId").equals(entry.get("contentId"))
						&& String.valueOf(old.get("chapterId")).equals(String.valueOf(entry.get("chapterId")))) {
					list.remove(i);
				}
			}
			list.add(entry);
		}
	}

	private static String answer(String name, List<Map<String, String>> entries) {
		StringBuilder xml = new StringBuilder("<Response><" + name + ">");
		for (Map<String, String> entry : entries) {
			xml.append("<Bookmark>");
			for (String field : FIELDS) {
				xml.append(LoginRoutes.element(field, entry.get(field)));
			}
			xml.append("</Bookmark>");
		}
		return xml.append("</" + name + "></Response>").toString();
	}
}
