/*
 * File filter for the download directory that keeps only the names
 * DownloadFileList.isEncodedOrArchive accepts; a directory is judged by its name alone.
 */
package com.obletec.bplusc.downloadmanager;

import java.io.File;
import java.io.FileFilter;

/**
 * 下载目录中的下载文件：编码后缀(.qxt_N)或压缩包
 */
final class FileDirFilter implements FileFilter
{
	final DownloadFileList list;

	FileDirFilter(DownloadFileList list)
	{
		this.list = list;
	}

	@Override
	public boolean accept(File file)
	{
		return DownloadFileList.isEncodedOrArchive(file.getName());
	}
}
