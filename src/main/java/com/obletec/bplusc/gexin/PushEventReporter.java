/*
 * Records a push_state statistics event whose value joins code and extra with an underscore; for
 * example, 3 and 1 give "3_1".
 */
package com.obletec.bplusc.gexin;

import android.content.Context;

import com.obletec.bplusc.util.AppUtil;

/**
 * 退出时的推送与登录状态统计，记入统计事件（退出时随AppUtil.flush写出）
 */
public class PushEventReporter {

	public static void report(Context context, int code, int extra) {
		AppUtil.onEvent(context, "push_state", code + "_" + extra);
	}
}
