/*
 * Fetches one image over HTTP into the images directory and reports to the owning DownloadTask's
 * handler unless cancelled. A non-200 reply or an I/O error still produces a message, just without
 * image_path.
 */
package com.obletec.bplusc.presenter;

import android.os.Message;

import com.obletec.bplusc.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一张图片，保存为 图片目录 + StorageUtil.getImageFileName(url)
 */
final class ImageDownloadRunnable implements Runnable {

	private final DownloadTask task;
	private final String url;
	/**
	 * Volatile because cancel runs on a different thread from run.
	 */
	private volatile boolean cancelled = false;
	private HttpURLConnection connection;

	ImageDownloadRunnable(DownloadTask task, String url) {
		this.task = task;
		this.url = url;
	}

	@Override
	public void run() {
		String path = StorageUtil.getImagesDir() + StorageUtil.getImageFileName(url);
		File file = new File(path);
		// opened marks that the target file was created, and saved marks that the whole body was
		// written. Together they decide whether a partial file is deleted.
		boolean opened = false;
		boolean saved = false;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each time out after 30 seconds.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream input = connection.getInputStream();
				FileOutputStream output = new FileOutputStream(file);
				opened = true;
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = input.read(buffer)) != -1;) {
						output.write(buffer, 0, n);
					}
					saved = true;
				} finally {
					output.close();
					input.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (opened && !saved) {
			// 下载中断，删除不完整的文件
			file.delete();
		}
		// A cancelled download sends nothing, even when the file was saved.
		if (!cancelled && task.handler != null) {
			Message msg = task.handler.obtainMessage(DownloadTask.MSG_IMAGE);
			msg.getData().putString("image_uri", url);
			if (saved) {
				msg.getData().putString("image_path", path);
			}
			task.handler.sendMessage(msg);
		}
	}

	/**
	 * Called from DownloadTask.destroy. The flag stops the result message, and disconnect drops
	 * any open connection.
	 */
	void cancel() {
		cancelled = true;
		if (connection != null) {
			connection.disconnect();
		}
	}
}
