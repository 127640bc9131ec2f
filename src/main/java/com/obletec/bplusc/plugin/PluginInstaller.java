/*
 * Unpacks a downloaded plugin zip into files/plugins/<contentId> entry by entry, then deletes the
 * package and records status 3 in ClientInfo. Whether it succeeded or not, one broadcast is sent
 * to the app's own package with the plugin id and PLUGIN_IS_SUCCESS as the string "true" or
 * "false".
 */
package com.obletec.bplusc.plugin;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.common.ClientInfo;
import com.obletec.bplusc.util.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 插件安装：下载完的插件包解压到 files/plugins/编号 下，记下状态，广播 PLUGIN_UNZIP_COMPLETED
 * Unpacks a downloaded plugin under files/plugins/<id>, sets its status and tells the readers.
 */
public final class PluginInstaller {

	/** 插件状态（ClientInfo 的 "编号.status"）：下载中；启动时这样的下载被暂停 */
	static final String STATUS_DOWNLOADING = "1";
	/** 插件状态：已解压可用 */
	static final String STATUS_INSTALLED = "3";

	/** 解压下载完的插件包（data.localPath）到该插件（data.contentId）的目录，之后删去插件包 */
	public static void install(DownloadData data) {
		Context context = AppContext.getContext();
		boolean success = false;
		try {
			File dir = new File(context.getFilesDir(), "plugins/" + data.contentId);
			ZipInputStream in = new ZipInputStream(new FileInputStream(data.localPath));
			try {
				byte[] buffer = new byte[8192];
				// Directory entries only create folders; for a file the parent folders are made
				// first, since an archive may list a file before its folder.
				for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
					File file = new File(dir, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						// Copies in 8 KB chunks until read returns -1 at the end of the current
						// entry.
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
					}
				}
			} finally {
				in.close();
			}
			// Created even for an empty archive, so isPluginInstalled, which tests for this
			// directory, finds the plugin.
			dir.mkdirs();
			new File(data.localPath).delete();
			ClientInfo.setPluginValue(data.contentId, "status", STATUS_INSTALLED);
			// Reached only when every step above ran without IOException; on failure the status is
			// unchanged and the package stays on disk.
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		context.sendBroadcast(new Intent("PLUGIN_UNZIP_COMPLETED" + "com.bysf.client").setPackage(context.getPackageName())
				.putExtra("PLUGIN_ID_TAG", data.contentId).putExtra("PLUGIN_IS_SUCCESS", String.valueOf(success)));
	}
}
