/*
 * Turns server field maps into paused DownloadData records and carries out DownloadContentService
 * commands against DownloadDao. Start commands mark every record with the given content id as
 * starting and request its chapter content through BookContentPresenter. BookDownloadHandler later
 * calls finish, which writes the text to a file, updates the record and broadcasts the change.
 * Pause commands move starting or waiting records, other than content type "7", to paused. init
 * must run before finish, because finish broadcasts through the stored context.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.presenter.BookContentPresenter;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.StorageUtil;

import java.io.FileOutputStream;
import java.io.IOException;

import java.util.HashMap;
import java.util.List;

/**
 * 下载控制：由字段表生成下载记录，执行下载服务收到的命令
 */
public final class DownloadContentController {

	/**
	 * Application context set by init; finish uses it for its broadcasts.
	 */
	static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/**
	 * 由应答字段生成下载记录；mode为2时是已完结的系列书
	 */
	public static DownloadData createDownloadData(HashMap map, int mode) {
		DownloadData data = new DownloadData();
		data.contentId = (String) map.get("contentID");
		data.contentName = (String) map.get("contentName");
		data.contentType = (String) map.get("contentType");
		data.coverUri = (String) map.get("smallLogo");
		data.alternateCoverUri = (String) map.get("bigLogo");
		data.chapterId = (String) map.get("firstChapterId");
		data.isFascicle = mode == 2;
		// New records start paused, so nothing downloads until a start command arrives.
		data.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
		return data;
	}

	/** 执行一条下载命令：开始或暂停一项（bundle的downloadData），或暂停全部正在下载和等待的内容 */
	static void handle(DownloadAction action, Bundle bundle) {
		List list;
		switch (action) {
		case DOWNLOAD_START:
		case DOWNLOAD_START_FASCICLE:
			DownloadData start = (DownloadData) bundle.getSerializable("downloadData");
			// Every record sharing the content id is started, not just the one in the bundle; if
			// none match, nothing starts.
			for (Object data : DownloadDao.getInstance().query("content_id=?", new String[] { start.contentId }, null, false)) {
				start((DownloadData) data);
			}
			return;
		case DOWNLOAD_PAUSE:
		case DOWNLOAD_PLUGIN_PAUSE:
			DownloadData target = (DownloadData) bundle.getSerializable("downloadData");
			list = DownloadDao.getInstance().query("content_id=?", new String[] { target.contentId }, null, false);
			break;
		case DOWNLOAD_ALL_PAUSE:
		case DOWNLOAD_PLUGIN_ALL_PAUSE:
			// Pause-all takes every record whose type is not 3, ordered by chapter id.
			list = DownloadDao.getInstance().query("type <> 3 ", null, "chapter_id", false);
			break;
		default:
			return;
		}
		// Only starting or waiting records change; finished, failed or already paused records are
		// left as they are.
		for (DownloadData data : (List<DownloadData>) list) {
			// 第三方文件（"7"）由ThirdFileDownloadQueue管理
			if (!"7".equals(data.contentType) && (data.status == DownloadStatus.DOWNLOAD_STARTING.ordinal()
					|| data.status == DownloadStatus.DOWNLOAD_WAIT.ordinal())) {
				data.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
				DownloadDao.getInstance().update(data);
			}
		}
	}

	/** 开始下载一项：向服务器请求它的章节内容，结果由BookDownloadHandler交给finish */
	static void start(DownloadData data) {
		data.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
		DownloadDao.getInstance().update(data);
		Bundle bundle = new Bundle();
		bundle.putString("contentId", data.contentId);
		if (data.chapterId != null) {
			bundle.putString("chapterId", data.chapterId);
		} else {
			// Without a chapter id, chapter number 0 is requested instead.
			bundle.putInt("chapterNum", 0);
		}
		bundle.putBoolean("withContent", true);
		new BookContentPresenter(new BookDownloadHandler(data)).sendRequest(bundle);
	}

	/**
	 * 下载结束：章节内容写入书籍目录（阅读器以PATH打开的文件），记下localPath和状态，
	 * 通知下载管理和书架；content为null（请求失败）时记为失败
	 */
	static void finish(DownloadData data, BookContentPresenter.BookContent content) {
		// Status defaults to failed, so a null content or a write error leaves the record failed.
		data.status = DownloadStatus.DOWNLOAD_FAIL.ordinal();
		if (content != null) {
			String path = StorageUtil.getBooksDir() + FileUtil.buildFileName(data.contentId, ".txt");
			try {
				FileOutputStream out = new FileOutputStream(path);
				try {
					out.write(content.text.getBytes("UTF-8"));
				} finally {
					out.close();
				}
				// The chapter id is taken from the first element of the chapter entry at
				// chapterIndex.
				data.chapterId = content.chapters.get(content.chapterIndex)[0];
				data.localPath = path;
				data.status = DownloadStatus.DOWNLOAD_FINISH.ordinal();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		DownloadDao.getInstance().update(data);
		// Both broadcasts are sent for success and failure alike.
		context.sendBroadcast(new Intent("CLIENT_DOWNLOAD_NEWSPAPER_BROADCAST" + "com.bysf.client")
				.setPackage(context.getPackageName()).putExtra("downloadData", data));
		context.sendBroadcast(new Intent("refresh_bookshelf_broadcast").setPackage(context.getPackageName()));
	}
}
