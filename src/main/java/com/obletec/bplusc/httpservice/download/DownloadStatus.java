package com.obletec.bplusc.httpservice.download;

/**
 * 下载状态。ordinal() 存入 download 表的 status 列，代码里的数字依赖此顺序：
 * 0 下载中, 1 暂停, 2 等待, 3 完成, 4 失败, 5 手机存储已满, 6 SD卡已满
 */
public enum DownloadStatus {
	DOWNLOAD_STARTING,
	DOWNLOAD_PAUSE,
	DOWNLOAD_WAIT,
	DOWNLOAD_FINISH,
	DOWNLOAD_FAIL,
	DOWNLOAD_ERROR_PHONTSTORAGE_FULL,
	DOWNLOAD_ERROR_SDCARD_FULL
}
