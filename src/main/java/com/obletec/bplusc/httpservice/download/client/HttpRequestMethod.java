/*
 * Maps each request method constant to the verb string passed to the HTTP connection.
 */
package com.obletec.bplusc.httpservice.download.client;

/**
 * 下载请求的 HTTP 方法
 */
public enum HttpRequestMethod {
	HTTP_GET("GET");

	public final String method;

	HttpRequestMethod(String method) {
		this.method = method;
	}
}
