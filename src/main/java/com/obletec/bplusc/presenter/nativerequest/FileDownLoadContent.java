/*
 * Public entry point for file downloads, since DownloadContent's constructor is package-private;
 * it adds nothing else.
 */
package com.obletec.bplusc.presenter.nativerequest;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;

/**
 * 第三方文件（网页里点的文件）的下载请求
 */
public class FileDownLoadContent extends DownloadContent {
	private static final long serialVersionUID = 1L;

	/**
	 * @param customSuffix 文件类型后缀，如 "pdf"
	 */
	public FileDownLoadContent(DownloadAction type, DownloadData data, String customSuffix) {
		super(type, data, customSuffix);
	}
}
