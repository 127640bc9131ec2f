/*
 * Wraps android.util.Log so every tag starts with "bysf.". It also turns a throwable into
 * stack-trace text and copies a file into the debug log line by line.
 */
package com.obletec.bplusc.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志工具：按级别写入 logcat。
 * Log wrapper; the tag is prefixed so the app's lines can be filtered together.
 */
public final class Logger {

	/**
	 * For example, tag "AppUtil" is logged as "bysf.AppUtil".
	 */
	private static final String PREFIX = "bysf.";

	private Logger() {
	}

	public static void verbose(String tag, String msg) {
		// String.valueOf turns a null message into "null"; Log rejects a null message with
		// NullPointerException.
		Log.v(PREFIX + tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(PREFIX + tag, String.valueOf(msg));
	}

	/**
	 * Same level and output as debug.
	 */
	public static void log(String tag, String msg) {
		Log.d(PREFIX + tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(PREFIX + tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(PREFIX + tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(PREFIX + tag, String.valueOf(msg));
	}

	/**
	 * Same as error.
	 */
	public static void e(String tag, String msg) {
		Log.e(PREFIX + tag, String.valueOf(msg));
	}

	/**
	 * 返回异常的堆栈文本
	 */
	public static String getStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * 把文件内容逐行写入日志（调试服务端响应用）
	 */
	public static void logFile(String path) {
		BufferedReader reader = null;
		try {
			// FileReader uses the platform default charset.
			reader = new BufferedReader(new FileReader(path));
			String line;
			while ((line = reader.readLine()) != null) {
				Log.d(PREFIX + "file", line);
			}
		} catch (IOException e) {
			// A missing or unreadable file gives one warning line instead of an exception.
			Log.w(PREFIX + "file", "cannot read " + path);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
