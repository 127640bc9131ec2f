/*
 * Serializable base that holds a request's DownloadAction and URL. The fields are package-visible
 * so DownloadContent can change the action after construction.
 */
package com.obletec.bplusc.presenter.nativerequest;

import com.obletec.bplusc.httpservice.download.DownloadAction;

import java.io.Serializable;

/**
 * 交给下载服务的本地请求：请求类型与地址
 */
public abstract class NativeRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	DownloadAction requestMsgType;

	String requestURL;

	NativeRequest(DownloadAction requestMsgType, String requestURL) {
		this.requestMsgType = requestMsgType;
		this.requestURL = requestURL;
	}

	public DownloadAction getRequestMsgType() {
		return requestMsgType;
	}

	public String getRequestURL() {
		return requestURL;
	}
}
