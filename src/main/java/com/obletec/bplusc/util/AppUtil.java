/*
 * Writes analytics events to the log through a lazily created singleton. That singleton holds the
 * current user id and an event count, which flush logs and resets. Timed (KV) events store a start
 * time in a static map keyed by "type/content", and the matching end logs the elapsed
 * milliseconds.
 */
package com.obletec.bplusc.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件。The outside analytics service is not rebuilt: this stand-in writes each event to the
 * log, with the duration of timed (KV) events.
 */
public final class AppUtil {

	/** 统计开关 */
	public static boolean trackEnabled = true;

	/**
	 * Created on the first getInstance call.
	 */
	private static AppUtil instance;

	/**
	 * Start times keyed "eventType/content". A second start with the same key overwrites the first
	 * time.
	 */
	private static final Map<String, Long> kvStarts = new HashMap<String, Long>();

	private String userId;
	private int eventCount;

	private AppUtil() {
	}

	/**
	 * Synchronized so two threads cannot create two instances.
	 */
	public static synchronized AppUtil getInstance() {
		if (instance == null) {
			instance = new AppUtil();
		}
		return instance;
	}

	/**
	 * 统计需要应用上下文：AppContext 建立后才打开
	 */
	public static void checkTrackState() {
		// True only once AppContext.setup has stored a context.
		trackEnabled = AppContext.getContext() != null;
	}

	public static void onEvent(Context context, String eventType, String content) {
		getInstance().write("event " + eventType + " " + content);
	}

	public static void onEventWithParams(Context context, String eventType, String content,
			Map<String, String> params) {
		getInstance().write("event " + eventType + " " + content + " " + params);
	}

	/** 计时事件开始 */
	public static void onKVEventStart(Context context, String eventType, String content,
			Map<String, String> params) {
		synchronized (kvStarts) {
			// For example, onKVEventStart("read","book1") followed 2500 ms later by
			// onKVEventEnd("read","book1") logs "end read book1 2500ms".
			kvStarts.put(eventType + "/" + content, System.currentTimeMillis());
		}
		getInstance().write("start " + eventType + " " + content + (params == null ? "" : " " + params));
	}

	/** 计时事件结束，记下时长；没有开始的不记 */
	public static void onKVEventEnd(Context context, String eventType, String content) {
		Long start;
		synchronized (kvStarts) {
			// Removing the entry means a second end without a new start logs nothing.
			start = kvStarts.remove(eventType + "/" + content);
		}
		if (start != null) {
			getInstance().write("end " + eventType + " " + content + " "
					+ (System.currentTimeMillis() - start) + "ms");
		}
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void clearUserId() {
		this.userId = null;
	}

	/** 退出时写出本次的事件数 */
	public synchronized void flush() {
		Logger.info("AppUtil", "flush " + eventCount + " events");
		// The count restarts from 0 after each flush.
		eventCount = 0;
	}

	/**
	 * Synchronized with flush, so no increment is lost between logging the count and resetting it.
	 */
	private synchronized void write(String line) {
		eventCount++;
		// A user id that was never set, or was cleared, appears as "user=null".
		Logger.info("AppUtil", "user=" + userId + " " + line);
	}
}
