package com.obletec.bplusc.util;

import android.content.Context;

/**
 * 使用统计事件：写入应用的事件记录
 * Usage events, written to the app's event log.
 */
public final class EventUtil {

	public static void onEvent(Context context, String eventId, String label) {
		AppUtil.onEvent(context, eventId, label);
	}
}
