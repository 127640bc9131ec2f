/*
 * Stand-in: the content server's plugin part (test scope). It holds plugins (put in with addPlugin, as the store's
 * publishing side would: each plugin's name, version, description and its zip file, which is served under /files/).
 * /plugininfo answers the information of the plugin whose pluginId it is sent: name, size (the zip's length in
 * bytes), description, version and the zip's download URL; an unknown plugin gets 3001.
 */
package com.bysf.client.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class PluginRoutes {

	static void register(final ContentServer server) {
		server.route("/plugininfo", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String[] plugin = (String[]) server.data.get("plugin." + ContentServer.params(exchange).get("pluginId"));
				if (plugin == null) {
					ContentServer.reply(exchange, "3001", null);
					return;
				}
				StringBuilder xml = new StringBuilder("<Response><PluginInfoRsp>");
				String[] names = { "name", "size", "description", "version", "url" };
				for (int i = 0; i < names.length; i++) {
					xml.append(LoginRoutes.element(names[i], plugin[i]));
				}
				ContentServer.reply(exchange, "0", xml.append("</PluginInfoRsp></Response>").toString());
			}
		});
	}

	/** Puts a plugin on the server: its information and its zip file. */
	public static void addPlugin(ContentServer server, String pluginId, String name, String version,
			String description, byte[] zip) throws IOException {
		String url = server.putFile("plugin" + pluginId + "-" + version + ".zip", zip);
		server.data.put("plugin." + pluginId,
				new String[] { name, String.valueOf(zip.length), description, version, url });
	}

	/** A zip file of the given names and texts, as a plugin's publisher makes it. */
	public static byte[] zip(String... nameAndText) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (int i = 0; i < nameAndText.length; i += 2) {
			out.putNextEntry(new ZipEntry(nameAndText[i]));
			out.write(nameAndText[i + 1].getBytes("UTF-8"));
		}
		out.close();
		return bytes.toByteArray();
	}
}
