/*
 * Tests ResponseStreamParser splitting a multipart response stream. Each part is written to a
 * cache file and reported to the HttpResponseTask's handler as an MSG_PART message, whose Bundle
 * holds the file name and an isXML flag. A read error ends in a single MSG_FAIL and result code
 * "-1". The handler copies each message on the main looper, and parse() idles that looper before
 * collecting the parts.
 */
package com.obletec.bplusc.httpservice.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ResponseStreamParserTest {

	private final ArrayList<Message> messages = new ArrayList<Message>();
	private HttpResponseTask task;

	@Before
	public void setUp() {
		// The task is never executed; it only supplies the handler the parser reports to and the
		// result code it sets.
		task = new HttpResponseTask("http://127.0.0.1:1/unused", "", null, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) keeps a copy, because the looper recycles the original after
				// handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		});
	}

	private ArrayList<Bundle> parse(InputStream input) {
		ResponseStreamParser parser = new ResponseStreamParser(task);
		// The boundary is set directly; the streams below use "--b" between parts and "--b--" at
		// the end.
		parser.boundary = "--b";
		parser.parseStream(input);
		ShadowLooper.idleMainLooper();
		ArrayList<Bundle> parts = new ArrayList<Bundle>();
		for (Message msg : messages) {
			if (msg.what == HttpResponseTask.MSG_PART) {
				parts.add((Bundle) msg.obj);
			}
		}
		return parts;
	}

	private static String read(Bundle part) throws IOException {
		// Part files are read as ISO-8859-1, so each byte maps to one char and compares equal to
		// the test strings.
		return new String(Files.readAllBytes(new File(part.getString("filename")).toPath()), "ISO-8859-1");
	}

	@Test
	public void splitsPartsByBoundaryHeadersAndLength() throws Exception {
		String xml = "<Response>\n--b\n</Response>";
		// xml is ASCII, so xml.length() equals its byte count and is a correct Content-Length;
		// these lines end in CRLF.
		String stream = "--b\r\nContent-Type:application/xml\r\nContent-Length:" + xml.length() + "\r\n\r\n" + xml
				+ "\r\n--b\r\nContent-Type:image/png\r\nContent-URL:a.png\r\nContent-Length:3\r\n\r\nPNG"
				+ "\r\n--b\r\nContent-Type:image/png\r\nContent-Length:4\r\n\r\nPNG2"
				+ "\r\n--b\r\nContent-Type:text/plain\r\nContent-Length:2\r\n\r\nhi\r\n--b--\r\n";
		ArrayList<Bundle> parts = parse(new ByteArrayInputStream(stream.getBytes("ISO-8859-1")));

		assertEquals(4, parts.size());
		// The body is taken by Content-Length, so a boundary-like line inside it does not split it.
		assertTrue(parts.get(0).getBoolean("isXML"));
		assertEquals(xml, read(parts.get(0)));
		// XML parts are written under the response cache folder and images under the images
		// folder.
		assertTrue(parts.get(0).getString("filename").startsWith("/data/data/com.bysf.client/cache/response/"));
		assertFalse(parts.get(1).getBoolean("isXML"));
		assertEquals("PNG", read(parts.get(1)));
		assertTrue(parts.get(1).getString("filename").startsWith("/data/data/com.bysf.client/cache/images/"));
		// A part without Content-URL gets its own name and leaves the previous image alone.
		assertNotEquals(parts.get(1).getString("filename"), parts.get(2).getString("filename"));
		assertEquals("PNG2", read(parts.get(2)));
		assertEquals("PNG", read(parts.get(1)));
		// A text/plain part is saved with its subtype as the file extension.
		assertTrue(parts.get(3).getString("filename").endsWith(".plain"));
		assertEquals("hi", read(parts.get(3)));
	}

	@Test
	public void headerValuesAfterASpaceAndPartsWithoutAType() throws Exception {
		// Header values may follow the colon after a space, and a part with no Content-Type is
		// delivered as non-XML.
		String stream = "--b\r\nContent-Type: image/png\r\nContent-URL: a.png\r\nContent-Length: 3\r\n\r\nPNG"
				+ "\r\n--b\r\nContent-Length: 2\r\n\r\nhi\r\n--b--\r\n";
		ArrayList<Bundle> parts = parse(new ByteArrayInputStream(stream.getBytes("ISO-8859-1")));

		assertEquals(2, parts.size());
		assertTrue(parts.get(0).getString("filename").startsWith("/data/data/com.bysf.client/cache/images/"));
		assertEquals("PNG", read(parts.get(0)));
		assertFalse(parts.get(1).getBoolean("isXML"));
		assertEquals("hi", read(parts.get(1)));
	}

	@Test
	public void truncatedBodyIsDeliveredShort() throws Exception {
		// Content-Length says 100 but only 11 body bytes follow, with bare LF line ends. The
		// parser stops at end of stream and still delivers what it read.
		String stream = "--b\nContent-Type:application/xml\nContent-Length:100\n\n<Response/>";
		ArrayList<Bundle> parts = parse(new ByteArrayInputStream(stream.getBytes("ISO-8859-1")));

		assertEquals(1, parts.size());
		assertEquals("<Response/>", read(parts.get(0)));
	}

	@Test
	public void readErrorFailsTheTask() {
		InputStream broken = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("reset");
			}
		};
		// Every read throws, so parsing fails at the first byte.
		parse(broken);

		assertEquals("-1", task.resultCode);
		// Only the failure message is sent, with no part before it.
		assertEquals(1, messages.size());
		assertEquals(HttpResponseTask.MSG_FAIL, messages.get(0).what);
	}
}
