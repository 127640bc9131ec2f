package com.obletec.bplusc.httpservice.download;

import java.io.File;
import java.io.FilenameFilter;

final class DownloadFileFilter implements FilenameFilter
{
	final ThirdFileDownloadQueue queue;

	DownloadFileFilter(ThirdFileDownloadQueue queue) {
		this.queue = queue;
	}

    /**
     * Accepts by file name alone through isDownloadFileName; dir is ignored.
     */
    @Override
    public final boolean accept(File dir, String filename)
    {
        return ThirdFileDownloadQueue.isDownloadFileName(filename);
    }
}
