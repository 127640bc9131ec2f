/*
 * Stand-in: the content server's book part (test scope). It holds books (name, summary, download type and
 * chapters with their text), put in with addBook() as the store's publishing side would, and answers the book
 * reader's /bookcontent request from them: the book's details and chapter list, plus the requested chapter's
 * text (by chapterId, else by chapterNum) when withContent is true. An unknown book or chapter answers 3001.
 * Billing stand-in: a chapter of a book marked as not ordered answers 3002 (order needed), as unpaid; only a
 * test's own setOrdered call marks a book ordered.
 */
package com.bysf.client.server;

import java.io.IOException;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class BookRoutes {

	static void register(final ContentServer server) {
		server.route("/bookcontent", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> p = ContentServer.params(exchange);
				String[][] book = (String[][]) server.data.get("book." + p.get("contentId"));
				if (book == null) {
					ContentServer.reply(exchange, "3001", null);
					return;
				}
				int index = -1;
				for (int i = 1; i < book.length; i++) {
					if (book[i][0].equals(p.get("chapterId"))) {
						index = i - 1;
					}
				}
				if (index < 0 && p.get("chapterId") == null && p.get("chapterNum") != null) {
					index = Integer.parseInt(p.get("chapterNum"));
				}
				boolean withContent = "true".equals(p.get("withContent"));
				if (withContent && Boolean.FALSE.equals(server.data.get("ordered." + p.get("contentId")))) {
					ContentServer.reply(exchange, "3002", null);
					return;
				}
				if (withContent && (index < 0 || index >= book.length - 1)) {
					ContentServer.reply(exchange, "3001", null);
					return;
				}
				StringBuilder xml = new StringBuilder("<Response><BookContentRsp>");
				xml.append(LoginRoutes.element("contentName", book[0][0]));
				xml.append(LoginRoutes.element("description", book[0][1]));
				xml.append(LoginRoutes.element("downloadType", book[0][2]));
				xml.append("<ChapterList>");
				for (int i = 1; i < book.length; i++) {
					xml.append("<Chapter>");
					xml.append(LoginRoutes.element("chapterId", book[i][0]));
					xml.append(LoginRoutes.element("chapterName", book[i][1]));
					xml.append("</Chapter>");
				}
				xml.append("</ChapterList>");
				if (withContent) {
					xml.append(LoginRoutes.element("chapterIndex", String.valueOf(index)));
					xml.append(LoginRoutes.element("content", book[index + 1][2]));
				}
				xml.append("</BookContentRsp></Response>");
				ContentServer.reply(exchange, "0", xml.toString());
			}
		});
	}

	/**
	 * Puts a book on the server: chapters are {chapterId, chapterName, text}.
	 */
	public static void addBook(ContentServer server, String contentId, String name, String description,
			String downloadType, String[]... chapters) {
		String[][] book = new String[chapters.length + 1][];
		book[0] = new String[] { name, description, downloadType };
		System.arraycopy(chapters, 0, book, 1, chapters.length);
		server.data.put("book." + contentId, book);
	}

	/**
	 * Marks the book as not ordered (its chapters answer "order needed") or ordered.
	 */
	public static void setOrdered(ContentServer server, String contentId, boolean ordered) {
		server.data.put("ordered." + contentId, ordered);
	}
}
