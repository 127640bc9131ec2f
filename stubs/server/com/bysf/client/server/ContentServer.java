/*
 * Stand-in: a small replacement for the content server, which can't be had here. It listens on 127.0.0.1 only and
 * does the real work from what it is sent and what it holds. Each area adds its routes in a class of its own
 * (XxxRoutes.register(server)), listed in start(). Wire format: see README.md, "stubs/".
 */
package com.bysf.client.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.obletec.bplusc.httpservice.config.HttpServiceConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ContentServer {

	static final String BOUNDARY = "bysf-part";

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File fileRoot;
	/** State shared between the areas' routes (users, shelves, ...), by key. */
	public final Map<String, Object> data = new ConcurrentHashMap<String, Object>();

	private ContentServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(executor);
		fileRoot = Files.createTempDirectory("content-server").toFile();
	}

	/** Starts a server with every area's routes on a free port of 127.0.0.1 and points the app at it. */
	public static ContentServer start() throws IOException {
		ContentServer server = new ContentServer();
		server.route("/files/", new FileHandler(server.fileRoot));
		ShelfRoutes.register(server);
		WebRoutes.register(server);
		MainRoutes.register(server);
		LoginRoutes.register(server);
		BookRoutes.register(server);
		PaperRoutes.register(server);
		PluginRoutes.register(server);
		server.http.start();
		HttpServiceConfig.setBaseUrl(server.getBaseUrl());
		return server;
	}

	public void route(String path, HttpHandler handler) {
		http.createContext(path, handler);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Stores a file that GET /files/NAME serves (with Range); returns its URL. */
	public String putFile(String name, byte[] content) throws IOException {
		Files.write(new File(fileRoot, name).toPath(), content);
		return getBaseUrl() + "/files/" + name;
	}

	public void stop() {
		http.stop(0);
		executor.shutdown();
	}

	/** The request's form parameters (body and query string); a repeated name gives its values joined by ",". */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		String query = exchange.getRequestURI().getRawQuery();
		String text = body.toString("UTF-8") + (query == null ? "" : "&" + query);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
				String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				params.put(key, params.containsKey(key) ? params.get(key) + "," + value : value);
			}
		}
		return params;
	}

	/**
	 * Answers in the presenters' format: header result-code, then a multipart body whose first part is the XML
	 * (null for none) and whose other parts are the given PNG files, each named by its Content-URL.
	 */
	public static void reply(HttpExchange exchange, String resultCode, String xml, File... images) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (xml != null) {
			writePart(out, "Content-Type:application/xml\r\n", xml.getBytes("UTF-8"));
		}
		for (File image : images) {
			writePart(out, "Content-Type:image/png\r\nContent-URL:" + image.getName() + "\r\n",
					Files.readAllBytes(image.toPath()));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("ISO-8859-1"));
		exchange.getResponseHeaders().set("Content-Type", "multipart/mixed; boundary=" + BOUNDARY);
		exchange.getResponseHeaders().set("result-code", resultCode);
		send(exchange, 200, out.toByteArray());
	}

	static void writePart(ByteArrayOutputStream out, String headers, byte[] body) throws IOException {
		out.write(("--" + BOUNDARY + "\r\n" + headers + "Content-Length:" + body.length + "\r\n\r\n")
				.getBytes("ISO-8859-1"));
		out.write(body);
		out.write("\r\n".getBytes("ISO-8859-1"));
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** GET /files/NAME: the file, or the part that a "Range: bytes=S-E" header asks for (206, Content-Range). */
	static final class FileHandler implements HttpHandler {
		private final File root;

		FileHandler(File root) {
			this.root = root;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			File file = new File(root, new File(exchange.getRequestURI().getPath()).getName());
			if (!file.isFile()) {
				send(exchange, 404, new byte[0]);
				return;
			}
			long length = file.length();
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (range == null) {
				send(exchange, 200, Files.readAllBytes(file.toPath()));
				return;
			}
			String[] bounds = range.substring(range.indexOf('=') + 1).split("-", -1);
			long start = Long.parseLong(bounds[0].trim());
			long end = bounds[1].trim().isEmpty() ? length - 1 : Math.min(Long.parseLong(bounds[1].trim()), length - 1);
			if (start >= length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(exchange, 416, new byte[0]);
				return;
			}
			byte[] part = new byte[(int) (end - start + 1)];
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				in.seek(start);
				in.readFully(part);
			} finally {
				in.close();
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
			send(exchange, 206, part);
		}
	}
}
