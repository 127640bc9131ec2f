/*
 * Runs one HTTP POST on whatever thread executes it and reports to a handler. run sends the UTF-8
 * body with any extra headers, records the result-code header, then hands the multipart body to a
 * ResponseStreamParser built around this task. deliverResult posts a part and notifyFailure marks
 * the task failed; both stay silent after cancel. The done message goes out only when no failure
 * was marked and the task was not cancelled.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 一次HTTP请求：POST参数到url，把多部分应答交给ResponseStreamParser拆成缓存文件，
 * 每部分以MSG_PART、结束以MSG_DONE、失败以MSG_FAIL发给handler
 */
public class HttpResponseTask implements Runnable {

	public static final int MSG_PART = 1;
	public static final int MSG_DONE = 2;
	public static final int MSG_FAIL = 3;

	private static int nextId = 0;

	/**
	 * Ids come from a class-wide counter: the first task gets 1, the next gets 2, and so on.
	 */
	final int taskId;
	// 每个部分交付时带上的数据，ResponseStreamParser再放入filename和isXML
	final Bundle responseExtras = new Bundle();
	// "0"成功，"-1"网络错误，其它为服务器的错误码（应答头result-code）
	public String resultCode = "0";
	private final String url;
	private final String body;
	private final HashMap<String, String> headers;
	private final Handler handler;
	/**
	 * Volatile so that a cancel issued from another thread is seen by run.
	 */
	private volatile boolean cancelled = false;
	private boolean failed = false;
	private HttpURLConnection connection;

	public HttpResponseTask(String url, String body, HashMap<String, String> headers, Handler handler) {
		// The counter is shared by all instances, so the increment is locked on the class.
		synchronized (HttpResponseTask.class) {
			this.taskId = ++nextId;
		}
		this.url = url;
		this.body = body;
		this.headers = headers;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			OutputStream output = connection.getOutputStream();
			output.write(body.getBytes("UTF-8"));
			output.close();
			// Any status other than 200 becomes an IOException and takes the failure path below,
			// where resultCode becomes "-1".
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			// A result-code header from the server replaces the default "0", and the body is still
			// parsed afterwards.
			if (connection.getHeaderField("result-code") != null) {
				resultCode = connection.getHeaderField("result-code");
			}
			// Content-Type: multipart/mixed; boundary=XYZ，分隔行为"--XYZ"
			String type = connection.getContentType();
			ResponseStreamParser parser = new ResponseStreamParser(this);
			// For example, a Content-Type of multipart/mixed; boundary=XYZ gives the separator
			// "--XYZ"; 9 is the length of "boundary=".
			parser.boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
			parser.parseStream(connection.getInputStream());
			// failed is set by notifyFailure, so a failure already reported suppresses the done
			// message.
			if (!failed && !cancelled) {
				handler.obtainMessage(MSG_DONE, resultCode).sendToTarget();
			}
		} catch (IOException e) {
			// Network errors replace any server code with "-1"; a disconnect caused by cancel also
			// lands here, but notifyFailure then sends nothing.
			resultCode = "-1";
			notifyFailure();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	void deliverResult(Bundle bundle) {
		// Parts that arrive after cancel are dropped.
		if (!cancelled) {
			handler.obtainMessage(MSG_PART, bundle).sendToTarget();
		}
	}

	void notifyFailure() {
		failed = true;
		if (!cancelled) {
			handler.obtainMessage(MSG_FAIL, resultCode).sendToTarget();
		}
	}

	/** 取消后不再发出任何消息 */
	public void cancel() {
		// Disconnecting from another thread can break a blocked read in run, which then ends in
		// its IOException branch.
		cancelled = true;
		if (connection != null) {
			connection.disconnect();
		}
	}
}
