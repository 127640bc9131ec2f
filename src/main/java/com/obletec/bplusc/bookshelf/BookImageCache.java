/*
 * Makes sure cover images are available locally, starting a background download when no cached
 * copy is found. Each fetch method checks the same candidate directories as BookCoverHelper. If
 * none holds the file, it puts the URL in a Bundle and sends it through a new DownloadTask wired
 * to the shared imageHandler, which reacts when the download finishes. ImageUpdateHandler calls
 * getLocalImagePath to confirm that a finished download landed where a later lookup will find it.
 */
package com.obletec.bplusc.bookshelf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtil;

public final class BookImageCache {

	public static String imageDir = StorageUtil.sdcardRoot + "com.bysf.client/.Images/";
	private static String internalImageDir = "/data/data/com.bysf.client/com.bysf.client/.Images/";
	private static String backupImageDir = "/data/data/com.bysf.client/bak_image/";
	/**
	 * One handler serves every download request; the no-argument Handler constructor binds it to
	 * the Looper of the thread that first initializes this class.
	 */
	private static Handler imageHandler = new ImageUpdateHandler();

	  public static void fetchCover(DownloadData book) {
			String local_path = null;
			if (! StringUtil.isEmpty(book.coverUri)) {
				if (book.coverUri.startsWith("http://")) {
					String temp = imageDir + StorageUtil.getImageFileName(book.coverUri);
					String temp2 = internalImageDir + StorageUtil.getImageFileName(book.coverUri);
					String temp3 = backupImageDir + StorageUtil.getImageFileName(book.coverUri);
					if (FileUtil.fileExists(temp)) {
						local_path = temp;
					} else if (FileUtil.fileExists(temp2)) {
						local_path = temp2;
					} else if (FileUtil.fileExists(temp3)) {
						local_path = temp3;
					}

					if (local_path == null) {
						if (book.coverUri != null) {
							final Uri uri = Uri.parse(book.coverUri);
							String uriPath = uri.getPath();
							if (uriPath == null || (uriPath != null && "".equals(uriPath))) {
								return;
							}
						}

						AppContext.getContext();
						DownloadTask downloadTask = new DownloadTask(imageHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
						Bundle bundle = new Bundle();
						bundle.putString("url", book.coverUri);
						downloadTask.sendRequest(bundle);
					}
				}
			} else if (! StringUtil.isEmpty(book.alternateCoverUri) && book.alternateCoverUri.startsWith("http://")) {
				String temp = imageDir + StorageUtil.getImageFileName(book.alternateCoverUri);
				String temp2 = internalImageDir + StorageUtil.getImageFileName(book.alternateCoverUri);
				// As in BookCoverHelper, the internal copy is checked before shared storage, and
				// the backup directory is not searched.
				if (FileUtil.fileExists(temp2)) {
					local_path = temp2;
				} else if (FileUtil.fileExists(temp)) {
					local_path = temp;
				}

				if (local_path == null) {
					if (book.alternateCoverUri != null) {
						final Uri uri = Uri.parse(book.alternateCoverUri);
						String uriPath = uri.getPath();
						if (uriPath == null || (uriPath != null && "".equals(uriPath))) {
							return;
						}
					}

					AppContext.getContext();
					DownloadTask downloadTask = new DownloadTask(imageHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
					Bundle bundle = new Bundle();
					bundle.putString("url", book.alternateCoverUri);
					downloadTask.sendRequest(bundle);
				}
			}
		}
		public static void fetchCoverForItem(ImageInfo item) {
			if (! StringUtil.isEmpty(item.imageUrl)) {
				if (item.imageUrl.startsWith("http://")) {
					String local_path = null;

					String temp = imageDir + StorageUtil.getImageFileName(item.imageUrl);
					String temp2 = internalImageDir + StorageUtil.getImageFileName(item.imageUrl);
					String temp3 = backupImageDir + StorageUtil.getImageFileName(item.imageUrl);
					if (FileUtil.fileExists(temp)) {
						local_path = temp;
					} else if (FileUtil.fileExists(temp2)) {
						local_path = temp2;
					} else if (FileUtil.fileExists(temp3)) {
						local_path = temp3;
					}

					if (local_path == null) {
						if (item.imageUrl != null) {
							final Uri uri = Uri.parse(item.imageUrl);
							String uriPath = uri.getPath();
							if (uriPath == null || (uriPath != null && "".equals(uriPath))) {
								return;
							}
						}

						AppContext.getContext();
						DownloadTask downloadTask = new DownloadTask(imageHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
						Bundle bundle = new Bundle();
						bundle.putString("url", item.imageUrl);
						downloadTask.sendRequest(bundle);

					} else {
						item.localPath = local_path;
					}
				} else {
					item.localPath = item.imageUrl;
				}
			}
		}
		
		
		public static String getLocalImagePath(String imageUri) {
			String localPath = null;
			if (imageUri != null) {

				if (imageUri.startsWith("http://")) {
					String temp = imageDir + StorageUtil.getImageFileName(imageUri);
					String temp2 = internalImageDir + StorageUtil.getImageFileName(imageUri);
					String temp3 = backupImageDir + StorageUtil.getImageFileName(imageUri);
					String temp4 = StorageUtil.getImagesDir() + "0" + ".jpg";
					if (FileUtil.fileExists(temp)) {
						localPath = temp;
					} else if (FileUtil.fileExists(temp2)) {
						localPath = temp2;
					} else if (FileUtil.fileExists(temp3)) {
						localPath = temp3;
					} else if (FileUtil.fileExists(temp4)) {
						localPath = temp4;
					}
				} else if (FileUtil.fileExists(imageUri)) {
					localPath = imageUri;
				}
			}
			return localPath;
		}
}
