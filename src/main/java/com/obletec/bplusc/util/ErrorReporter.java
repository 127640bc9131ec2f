/*
 * Writes error reports and records to the log with the current user attached. The eager singleton
 * keeps a user id and name that login code sets and clears. report logs at warn level, with an
 * optional stack trace, and record logs at info level with only the user id.
 */
package com.obletec.bplusc.util;

import android.content.Context;

/**
 * 错误与事件上报。The outside reporting service is not rebuilt: this stand-in writes each report
 * to the log, tagged with the current user.
 */
public final class ErrorReporter {

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final ErrorReporter instance = new ErrorReporter();

	private String userId;
	private String userName;

	private ErrorReporter() {
	}

	public static ErrorReporter getInstance() {
		return instance;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void clearUser() {
		this.userId = null;
		this.userName = null;
	}

	/** 立即上报 */
	public void report(Context context, EventTag tag, String content) {
		// The tag prints through EventTag.toString, as "category:eventId".
		Logger.warn("ErrorReporter", "report " + tag + " user=" + userId + "/" + userName + " " + content);
	}

	/** 上报异常 */
	public void report(Context context, EventTag tag, String content, Throwable e) {
		Logger.warn("ErrorReporter", "report " + tag + " user=" + userId + "/" + userName + " " + content
				+ "\n" + (e == null ? "" : Logger.getStackTrace(e)));
	}

	/** 只记录，不作为错误上报 */
	public void record(Context context, EventTag tag, String content) {
		Logger.info("ErrorReporter", "record " + tag + " user=" + userId + " " + content);
	}
}
