/*
 * Stand-in: the content server's push-report part (test scope). /pushclick records each clicked push message
 * (taskid, messageid) in the order they come and answers with how many clicks that message now has.
 */
package com.bysf.client.server;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class WebRoutes {
	/** server.data key of the clicks: "taskid/messageid" each. */
	static final String PUSH_CLICKS = "push_clicks";

	static void register(final ContentServer server) {
		server.data.put(PUSH_CLICKS, new CopyOnWriteArrayList<String>());
		server.route("/pushclick", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> p = ContentServer.params(exchange);
				String click = p.get("taskid") + "/" + p.get("messageid");
				List<String> clicks = clicks(server);
				clicks.add(click);
				ContentServer.reply(exchange, "0", "<Response><PushClickRsp><count>"
						+ Collections.frequency(clicks, click) + "</count></PushClickRsp></Response>");
			}
		});
	}

	@SuppressWarnings("unchecked")
	static List<String> clicks(ContentServer server) {
		return (List<String>) server.data.get(PUSH_CLICKS);
	}
}
