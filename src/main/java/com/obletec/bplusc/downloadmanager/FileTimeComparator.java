/*
 * Orders files by last-modified time, newest first: second is compared with first to reverse the
 * order, and Long.compare avoids the overflow that subtracting the times could cause.
 */
package com.obletec.bplusc.downloadmanager;

import java.io.File;
import java.util.Comparator;

/**
 * 按修改时间排序，新的在前
 */
final class FileTimeComparator implements Comparator<File>
{
	final DownloadFileList list;

	FileTimeComparator(DownloadFileList list)
	{
		this.list = list;
	}

	@Override
	public int compare(File first, File second)
	{
		return Long.compare(second.lastModified(), first.lastModified());
	}
}
