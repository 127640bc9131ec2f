/*
 * Posts a low-importance notification that a download has started, naming one book or, for a
 * summary record, giving the number of books; on Android O and later it first registers the
 * channel the builder needs.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bysf.client.R;
import com.obletec.bplusc.database.form.DownloadData;

/**
 * 在通知栏显示开始下载：一本书，或批量下载时一条“N本书正在下载”的汇总通知
 */
public final class DownloadNotifier {
	private static final String CHANNEL = "download";

	public static void showNotification(Context context, DownloadData data, int status, NotificationType type) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist only from API 26, hence the version check; registering a channel
			// whose id already exists does not add a second one, so this can run on every call.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.download_notify_title), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		String text;
		if (data.isSummary) {
			text = context.getString(R.string.download_notify_summary, data.downloadCount);
		} else {
			text = context.getString(R.string.download_notify_book, data.contentName);
		}
		builder.setSmallIcon(R.drawable.icon).setContentTitle(context.getString(R.string.download_notify_title))
				.setContentText(text).setAutoCancel(true);
		// The id is the type's ordinal plus one, so NOTIFICATION_DOWNLOAD posts as id 1 and each
		// later call of the same type replaces the earlier notification instead of adding another.
		manager.notify(type.ordinal() + 1, builder.build());
	}
}
