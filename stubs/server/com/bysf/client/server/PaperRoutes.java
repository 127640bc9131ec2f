/*
 * Stand-in: the content server's newspaper part (test scope). It holds papers (put in with addPaper, as the
 * store's publishing side would: the paper's text is kept as a one-chapter book, so /bookcontent answers it for
 * reading aloud) and videos (addVideo: a play address for each rate). /paper renders a paper's page (its text and a
 * link for each of its videos that calls window.PaperJSInterface.playVideo), and /playurl answers a signed-in
 * user's request for a video's addresses, each URL-encoded; a user who is not signed in gets 7071, an unknown video
 * 3001. The client's media address (the rtsp rewrite) is pointed at this server's /files/.
 */
package com.bysf.client.server;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import com.obletec.bplusc.httpservice.config.HttpServiceConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class PaperRoutes {

	static void register(final ContentServer server) {
		// the media server is this one: rtsp://media.example/NAME plays from /files/NAME
		HttpServiceConfig.setMediaUrl(server.getBaseUrl() + "/files/");
		server.route("/paper", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String contentId = ContentServer.params(exchange).get("contentId");
				String[][] paper = (String[][]) server.data.get("book." + contentId);
				if (paper == null) {
					ContentServer.send(exchange, 404, new byte[0]);
					return;
				}
				StringBuilder html = new StringBuilder("<html><body><h1>").append(LoginRoutes.escape(paper[0][0]))
						.append("</h1>");
				for (String line : paper[1][2].split("\n")) {
					html.append("<p>").append(LoginRoutes.escape(line)).append("</p>");
				}
				String[] videos = (String[]) server.data.get("paper.videos." + contentId);
				for (String video : videos) {
					html.append("<p><a href=\"javascript:PaperJSInterface.playVideo('videoId=").append(video)
							.append("')\">").append(LoginRoutes.escape(video)).append("</a></p>");
				}
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				ContentServer.send(exchange, 200, html.append("</body></html>").toString().getBytes("UTF-8"));
			}
		});
		server.route("/playurl", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> p = ContentServer.params(exchange);
				if (server.data.get("login.longtoken." + p.get("userId")) == null) {
					ContentServer.reply(exchange, "7071", null);
					return;
				}
				String[] rates = (String[]) server.data.get("video." + p.get("videoId"));
				if (rates == null) {
					ContentServer.reply(exchange, "3001", null);
					return;
				}
				StringBuilder xml = new StringBuilder("<Response><PlayUrlRsp>");
				for (int i = 0; i < rates.length; i += 2) {
					xml.append("<PlayUrl><rateType>").append(rates[i]).append("</rateType><url>")
							.append(URLEncoder.encode(rates[i + 1], "UTF-8")).append("</url></PlayUrl>");
				}
				ContentServer.reply(exchange, "0", xml.append("</PlayUrlRsp></Response>").toString());
			}
		});
	}

	/** Puts a paper on the server: its name, text and the ids of the videos on its page. */
	public static void addPaper(ContentServer server, String contentId, String name, String text, String... videoIds) {
		BookRoutes.addBook(server, contentId, name, null, "0", new String[] { contentId + ".1", name, text });
		server.data.put("paper.videos." + contentId, videoIds);
	}

	/** Puts a video on the server: rate type and play address pairs, e.g. "1", url1, "3", url3. */
	public static void addVideo(ContentServer server, String videoId, String... rateAndUrl) {
		server.data.put("video." + videoId, rateAndUrl);
	}
}
