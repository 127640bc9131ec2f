/*
 * Tests AbsPresenter through a small subclass talking to a local ContentServer route. A request
 * bundle becomes an HTTP call, and the XML answer plus the attached file come back as a
 * ResultData. The subclass posts that ResultData to a main-looper handler, which copies each
 * message into replies. The handler only runs when the looper is idled, so waitFor idles it while
 * polling. The tests cover a normal answer, a server result code, a stopped server, and requests
 * cut off by destroy or by the global switch, which tearDown turns back on.
 */
package com.obletec.bplusc.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bysf.client.server.ContentServer;
import com.obletec.bplusc.presenter.result.ResultData;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AbsPresenterTest {

	private ContentServer server;
	/**
	 * Counts requests the route fully answered; the cancellation test allows at most one.
	 */
	private final AtomicInteger served = new AtomicInteger();
	private final ArrayList<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copies the message, because the looper recycles the original after handleMessage
			// returns.
			replies.add(Message.obtain(msg));
		}
	};

	/** A presenter like the app's own: its answer goes to the caller's handler as what=7, obj=ResultData. */
	static final class EchoPresenter extends AbsPresenter {
		EchoPresenter(Handler handler) {
			super(handler);
		}

		@Override
		protected String getRequestName() {
			return "echo";
		}

		@Override
		protected void onResult(ResultData result) {
			// The tests check what == 7 to confirm the reply came through onResult.
			handler.obtainMessage(7, result).sendToTarget();
		}
	}

	/** Answers with the name and user it was sent, the item count, and a PNG part; "code" picks the result code. */
	final class EchoRoute implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			// The route reads the name, items and code parameters, which come from the bundle keys
			// of the same names.
			Map<String, String> p = ContentServer.params(exchange);
			// The user comes from the x-user header, which the bundle supplies in its "headers"
			// map.
			String user = exchange.getRequestHeaders().getFirst("x-user");
			// A temporary file with PNG-like bytes attached to the reply; the test compares the
			// delivered file against these bytes.
			File image = File.createTempFile("cover", ".png");
			Files.write(image.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', '\n', 1, 2 });
			// The result code is "0" unless a code is sent. items is counted by splitting on
			// commas, so the two-element list from request gives 2.
			ContentServer.reply(exchange, p.containsKey("code") ? p.get("code") : "0",
					"<Response><EchoRsp><name>" + p.get("name") + "</name><user>" + user + "</user><items>"
							+ p.get("items").split(",").length + "</items></EchoRsp></Response>", image);
			// Incremented only after the reply has been written.
			served.incrementAndGet();
		}
	}

	@Before
	public void setUp() throws IOException {
		server = ContentServer.start();
		server.route("/echo", new EchoRoute());
	}

	@After
	public void tearDown() {
		// The switch is static, so it is turned back on here even when the cancellation test
		// fails.
		AbsPresenter.setEnabled(true);
		server.stop();
	}

	/**
	 * Builds the bundle every test sends; when code is null the key is left out and the route
	 * answers "0".
	 */
	private Bundle request(String code) {
		Bundle bundle = new Bundle();
		bundle.putString("name", "三国演义");
		ArrayList<String> items = new ArrayList<String>();
		items.add("a");
		items.add("b");
		bundle.putStringArrayList("items", items);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-user", "13800000000");
		bundle.putSerializable("headers", headers);
		if (code != null) {
			bundle.putString("code", code);
		}
		return bundle;
	}

	/**
	 * Waits up to five seconds for count replies, and does not fail on timeout; the assertions
	 * that follow report a missing reply.
	 */
	private void waitFor(int count) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; replies.size() < count && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void answerReachesHandlerAsParsedXmlAndFiles() throws Exception {
		new EchoPresenter(handler).sendRequest(request(null));
		waitFor(1);

		assertEquals(1, replies.size());
		assertEquals(7, replies.get(0).what);
		ResultData result = (ResultData) replies.get(0).obj;
		assertEquals("0", result.resultCode);
		XmlNode rsp = result.node.getNodes("Response.EchoRsp").get(0);
		assertEquals("三国演义", rsp.getChildren("name").get(0).getValue());
		assertEquals("13800000000", rsp.getChildren("user").get(0).getValue());
		assertEquals("2", rsp.getChildren("items").get(0).getValue());
		// getNodes matches the whole dotted path from the root: Response.EchoRsp is found, while
		// Request.EchoRsp is not.
		assertTrue(result.node.getNodes("Request.EchoRsp").isEmpty());
		assertEquals(1, result.files.size());
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\n', 1, 2 },
				Files.readAllBytes(new File(result.files.get(0)).toPath()));
	}

	@Test
	public void serverCodeAndNetworkErrorReachTheCaller() throws Exception {
		new EchoPresenter(handler).sendRequest(request("2016"));
		waitFor(1);
		ResultData refused = (ResultData) replies.get(0).obj;
		assertEquals("2016", refused.resultCode);
		// A non-zero result code still carries the parsed body.
		assertEquals(1, refused.node.getNodes("Response.EchoRsp").size());

		// With the server stopped, the request fails at the network level; the caller gets code
		// "-1" and a null node.
		server.stop();
		new EchoPresenter(handler).sendRequest(request(null));
		waitFor(2);
		ResultData failed = (ResultData) replies.get(1).obj;
		assertEquals("-1", failed.resultCode);
		assertNull(failed.node);
	}

	@Test
	public void destroyedOrDisabledRequestsDeliverNothing() throws Exception {
		EchoPresenter presenter = new EchoPresenter(handler);
		presenter.sendRequest(request(null));
		// Destroying right after sending races the request: the route may still answer once, but
		// no reply may reach the handler.
		presenter.destroy();
		AbsPresenter.setEnabled(false);
		new EchoPresenter(handler).sendRequest(request(null));
		// A fixed wait for any late delivery, followed by one idle that would dispatch it.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();

		assertTrue(served.get() <= 1);
		assertTrue(replies.isEmpty());
	}
}
