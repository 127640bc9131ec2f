/*
 * Contract for an HTTP client that is configured first, then executes one request and exposes that
 * response's headers and body until the next execute.
 */
package com.obletec.bplusc.httpservice.download.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 下载用的 HTTP 客户端：一次持有一个应答
 */
public interface DownloadHttpClient {

	void setConnectTimeout(int timeout);

	void setReadTimeout(int timeout);

	void setHeaders(Map<String, String> headers);

	/**
	 * 发送请求；应答可以读取时返回 true，连接失败或服务器出错时抛出 IOException
	 */
	boolean execute(String url, HttpRequestMethod method) throws IOException;

	String getHeader(String name);

	InputStream getInputStream();
}
