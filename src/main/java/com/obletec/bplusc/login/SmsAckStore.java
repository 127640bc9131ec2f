/*
 * Manages the SMS-login acknowledgement files under ackDir. LoginStatistics appends records to
 * smsDirectloginAck001.xml, and register reports to a handler whether that file exists.
 * uploadRecords logs smsDirectloginAck.xml and then deletes it, and clearAll removes every file in
 * the directory.
 */
package com.obletec.bplusc.login;

import android.os.Handler;

import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 短信登录的确认记录（smsDirectloginAck001.xml 待确认，smsDirectloginAck.xml 已确认待上传）
 */
public class SmsAckStore {

	/** 记录文件所在目录（以"/"结尾） */
	public static final String ackDir = "/data/data/com.bysf.client/files/smsack/";

	/**
	 * 删除全部确认记录
	 */
	public static void clearAll() {
		File[] files = new File(ackDir).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * 保存本次短信登录的统计记录到待确认文件
	 */
	public static void saveRecord() {
		LoginStatistics.getInstance().getLoginRecord().save();
	}

	/**
	 * 确认结果以what=107交给handler：arg1为0（有待确认的记录）或-1（没有）
	 */
	public static void register(Handler handler) {
		// Only the file's existence is tested, so even an empty file counts as pending.
		boolean pending = new File(ackDir + "smsDirectloginAck001.xml").exists();
		handler.obtainMessage(107, pending ? 0 : -1, 0).sendToTarget();
	}

	/**
	 * 记录已确认：丢弃内存中未保存的统计，开始新的统计
	 */
	public static void clearPending() {
		LoginStatistics.getInstance().clear();
	}

	/**
	 * 上报已确认的记录。There is no statistics service to send them to: the records go to the log, then
	 * the file is deleted.
	 */
	public static void uploadRecords() {
		File file = new File(ackDir + "smsDirectloginAck.xml");
		if (!file.exists()) {
			return;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			// The array is sized from file.length. The loop goes on because one read may return
			// fewer bytes, and stops early at end of stream, so only the bytes actually read are
			// logged.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();
			Logger.info("SmsAckStore", "upload " + new String(data, 0, read, "UTF-8"));
			// Deleted only after a successful read; when an IOException is thrown the file stays
			// for a later call.
			file.delete();
		} catch (IOException e) {
			Logger.error("SmsAckStore", "upload failed: " + e);
		}
	}
}
