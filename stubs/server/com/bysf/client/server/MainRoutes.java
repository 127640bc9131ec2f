/*
 * Stand-in: the content server's welcome pictures (test scope). The server holds welcome pictures per enterprise id
 * (added with addPicture; the image is stored under /files/) and the polling settings (setPolling). /welcome answers
 * the pictures held for the enterpriseid it is sent, each with its texts and the URL of its image.
 */
package com.bysf.client.server;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class MainRoutes {
	/** server.data keys: the pictures (String[] enterpriseId, showType, imageUrl, detailUrl, shareText, onlineUrl) */
	static final String PICTURES = "welcome_pictures";
	static final String POLLING_TYPE = "welcome_polling_type";
	static final String POLLING_TIME = "welcome_polling_time";

	static void register(final ContentServer server) {
		server.data.put(PICTURES, new CopyOnWriteArrayList<String[]>());
		setPolling(server, "0", "0");
		server.route("/welcome", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> p = ContentServer.params(exchange);
				String enterpriseId = p.get("enterpriseid") == null ? "" : p.get("enterpriseid");
				StringBuilder xml = new StringBuilder("<Response><WelcomeRsp>");
				xml.append("<PollingType>").append(server.data.get(POLLING_TYPE)).append("</PollingType>");
				xml.append("<PollingTime>").append(server.data.get(POLLING_TIME)).append("</PollingTime>");
				for (String[] picture : pictures(server)) {
					if (picture[0].equals(enterpriseId)) {
						xml.append("<Picture>").append(LoginRoutes.element("ShowType", picture[1]))
								.append(LoginRoutes.element("ImageUrl", picture[2]))
								.append(LoginRoutes.element("DetailUrl", picture[3]))
								.append(LoginRoutes.element("ShareText", picture[4]))
								.append(LoginRoutes.element("OnlineUrl", picture[5])).append("</Picture>");
					}
				}
				ContentServer.reply(exchange, "0", xml.append("</WelcomeRsp></Response>").toString());
			}
		});
	}

	/** Holds a welcome picture for the enterprise id ("" for the plain client); its PNG is served as /files/name. */
	public static void addPicture(ContentServer server, String enterpriseId, String name, byte[] png, String showType,
			String detailUrl, String shareText, String onlineUrl) throws IOException {
		pictures(server).add(new String[] { enterpriseId, showType, server.putFile(name, png), detailUrl, shareText,
				onlineUrl });
	}

	public static void setPolling(ContentServer server, String type, String time) {
		server.data.put(POLLING_TYPE, type);
		server.data.put(POLLING_TIME, time);
	}

	@SuppressWarnings("unchecked")
	static List<String[]> pictures(ContentServer server) {
		return (List<String[]>) server.data.get(PICTURES);
	}
}
