package com.obletec.bplusc.httpservice.service;

import android.content.Context;
import android.os.Bundle;

import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadStatus;

import java.util.HashMap;
import java.util.List;

/**
 * 下载控制：由字段表生成下载记录，执行下载服务收到的命令
 */
public final class DownloadContentController {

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
		data.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
		return data;
	}

	/** 执行一条下载命令：暂停一项（bundle的downloadData）或全部正在下载和等待的内容 */
	static void handle(DownloadAction action, Bundle bundle) {
		List list;
		switch (action) {
		case DOWNLOAD_PAUSE:
		case DOWNLOAD_PLUGIN_PAUSE:
			DownloadData target = (DownloadData) bundle.getSerializable("downloadData");
			list = DownloadDao.getInstance().query("content_id=?", new String[] { target.contentId }, null, false);
			break;
		case DOWNLOAD_ALL_PAUSE:
		case DOWNLOAD_PLUGIN_ALL_PAUSE:
			list = DownloadDao.getInstance().query("type <> 3 ", null, "chapter_id", false);
			break;
		default:
			return;
		}
		for (DownloadData data : (List<DownloadData>) list) {
			// 第三方文件（"7"）由ThirdFileDownloadQueue管理
			if (!"7".equals(data.contentType) && (data.status == DownloadStatus.DOWNLOAD_STARTING.ordinal()
					|| data.status == DownloadStatus.DOWNLOAD_WAIT.ordinal())) {
				data.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
				DownloadDao.getInstance().update(data);
			}
		}
	}
}
