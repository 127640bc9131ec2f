/*
 * Download request that pairs a DownloadAction with its DownloadData and a file suffix, taking the
 * request URL from the data's downloadUrl.
 */
package com.obletec.bplusc.presenter.nativerequest;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;

/**
 * 下载请求：下载类型、下载数据和文件后缀
 */
public class DownloadContent extends NativeRequest implements Cloneable {
	private static final long serialVersionUID = 1L;

	DownloadData mDownloadData;

	/** 文件类型后缀，如 "pdf" */
	String customSuffix;

	DownloadContent(DownloadAction type, DownloadData data, String customSuffix) {
		// data must be non-null, since its downloadUrl is read here.
		super(type, data.downloadUrl);
		this.mDownloadData = data;
		this.customSuffix = customSuffix;
	}

	public DownloadData getmDownloadData() {
		return mDownloadData;
	}

	public void setmDownloadData(DownloadData data) {
		this.mDownloadData = data;
	}

	public void setmDownloadType(DownloadAction type) {
		this.requestMsgType = type;
	}

	public String getCustomSuffix() {
		return customSuffix;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone gives a shallow copy, so the clone shares the same DownloadData.
		// Implementing Cloneable is what keeps this call from throwing.
		return super.clone();
	}
}
