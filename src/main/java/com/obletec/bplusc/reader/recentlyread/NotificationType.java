/*
 * Kinds of notification; DownloadNotifier derives each kind's id from its ordinal.
 */
package com.obletec.bplusc.reader.recentlyread;

/**
 * 通知的种类，各有自己的通知id
 */
public enum NotificationType {
	NOTIFICATION_DOWNLOAD
}
