/*
 * Implements the download client over HttpURLConnection. Timeouts and headers set beforehand are
 * applied to each new connection that execute opens. getHeader and getInputStream read from the
 * most recent connection, so they must only be called after an execute that returned true.
 */
package com.obletec.bplusc.httpservice.download.impl;

import com.obletec.bplusc.httpservice.download.client.DownloadHttpClient;
import com.obletec.bplusc.httpservice.download.client.HttpRequestMethod;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 基于 HttpURLConnection 的下载客户端
 */
public class DownloadHttpClientImpl implements DownloadHttpClient {

	private int connectTimeout;

	private int readTimeout;

	private Map<String, String> headers;

	/**
	 * Most recent connection; it is replaced on each execute and is null before the first one.
	 */
	private HttpURLConnection connection;

	public void setConnectTimeout(int timeout) {
		this.connectTimeout = timeout;
	}

	public void setReadTimeout(int timeout) {
		this.readTimeout = timeout;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	/**
	 * 416 带有 "Content-Range: bytes *&#47;N"，说明本地文件已完整，也交给调用方处理
	 */
	public boolean execute(String url, HttpRequestMethod method) throws IOException {
		// Disconnects the previous response first, so only one connection is held at a time.
		if (connection != null) {
			connection.disconnect();
		}
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		connection.setRequestMethod(method.method);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		// getResponseCode sends the request and blocks until the status line arrives or a timeout
		// fires.
		int code = connection.getResponseCode();
		// Codes of 400 and up become an IOException, except 416, which is returned as a readable
		// response; every code below 400 returns true.
		if (code >= 400 && code != 416) {
			throw new IOException("HTTP " + code + " " + url);
		}
		return true;
	}

	public String getHeader(String name) {
		return connection.getHeaderField(name);
	}

	/**
	 * 取不到应答体时返回 null，读取时按 IOException 处理
	 */
	public InputStream getInputStream() {
		try {
			return connection.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}
}
