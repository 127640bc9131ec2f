/*
 * Turns download commands into requests for the download service. Each call packs the DownloadData
 * under "downloadData" in a Bundle and sends it through a new DownloadTask. startDownload also
 * passes a mode and posts the item status to a handler; control sends any action and may leave out
 * the data; download stores a new waiting row before sending the start action. All of these
 * methods are static, and getInstance only returns a lazily created shared object.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.presenter.DownloadTask;

/**
 * 下载管理：把书籍的下载命令交给下载服务
 */
public final class DownloadManager {
	private static DownloadManager instance;

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * 开始下载一本书：mode为1时先取章节列表，为2时按已有的章节列表下载；命令交出后通知handler刷新
	 */
	public static void startDownload(Context context, DownloadData data, Handler handler, int mode) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("downloadData", data);
		bundle.putInt("mode", mode);
		new DownloadTask(handler, DownloadAction.DOWNLOAD_START).sendRequest(bundle);
		// The message what is the status ordinal the item held when this call ran, not a result of
		// the request.
		handler.sendEmptyMessage(data.status);
	}

	/**
	 * 下载控制（开始、暂停、系列书下载等）；data为null时作用于全部下载
	 */
	public static void control(DownloadData data, DownloadAction action) {
		Bundle bundle = new Bundle();
		// With null data the bundle carries no "downloadData" key; no handler is given to the
		// task, so nothing is posted back to the caller.
		if (data != null) {
			bundle.putSerializable("downloadData", data);
		}
		new DownloadTask(null, action).sendRequest(bundle);
	}

	/**
	 * 阅读器的下载按钮：新建等待中的下载记录并开始下载；已有该内容的下载时只提示
	 */
	public static void download(Context context, String contentId, String contentName, String contentType,
			String chapterId) {
		// Duplicate guard by contentId: any existing row, whatever its status, stops here with a
		// notice, and nothing is inserted or sent.
		if (DownloadDao.getInstance().exists(contentId)) {
			Toast.makeText(context, R.string.bookreader_download_exists, Toast.LENGTH_SHORT).show();
			return;
		}
		DownloadData data = new DownloadData();
		data.contentId = contentId;
		data.contentName = contentName;
		data.contentType = contentType;
		data.chapterId = chapterId;
		// The row is stored as waiting (ordinal 2) before the start command is sent.
		data.status = DownloadStatus.DOWNLOAD_WAIT.ordinal();
		DownloadDao.getInstance().insert(data);
		control(data, DownloadAction.DOWNLOAD_START);
		Toast.makeText(context, R.string.bookreader_download_started, Toast.LENGTH_SHORT).show();
	}
}
