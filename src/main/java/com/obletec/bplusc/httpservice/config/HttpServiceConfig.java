package com.obletec.bplusc.httpservice.config;

/**
 * 网络服务配置：服务器地址与调试开关
 * The server's base address is a setting; tests and the start point it at their own server.
 */
public final class HttpServiceConfig {

	// 调试日志开关
	public static final Boolean DEBUG = Boolean.FALSE;

	// 服务器地址（不带结尾的"/"）
	private static String baseUrl = "http://wap.reader.example";

	public static String getBaseUrl() {
		return baseUrl;
	}

	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	// 视频服务器的 http 地址（带结尾的"/"），rtsp 视频地址换成它播放
	private static String mediaUrl = "http://203.0.113.10:8088/";

	public static String getMediaUrl() {
		return mediaUrl;
	}

	public static void setMediaUrl(String url) {
		mediaUrl = url;
	}
}
