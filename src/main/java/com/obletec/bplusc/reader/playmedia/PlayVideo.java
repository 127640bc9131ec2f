/*
 * Opens VideoPlayerActivity for a play address through one process-wide instance, which keeps the
 * application context to start from when no caller context is given.
 */
package com.obletec.bplusc.reader.playmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * 视频播放的入口：参数 "URL" 为播放地址，"isLocal" 为 "local" 时用应用内的播放器（视频插件）播放
 * Starts the in-app video player with the given play address.
 */
public class PlayVideo {

	private static PlayVideo instance;

	private final Context context;

	private PlayVideo(Context context) {
		// Holding the application context rather than the caller's keeps the long-lived singleton
		// from holding on to an Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized PlayVideo getInstance(Context context) {
		if (instance == null) {
			instance = new PlayVideo(context);
		}
		return instance;
	}

	/**
	 * Only the "URL" entry of params is read; it is cast to String, so a value of another type
	 * fails the cast.
	 */
	public void startLocalVideoPlayer(Context starter, HashMap<String, Object> params) {
		Context from = starter != null ? starter : context;
		Intent intent = new Intent(from, VideoPlayerActivity.class);
		intent.putExtra(VideoPlayerActivity.URL_TAG, (String) params.get("URL"));
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(from instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
	}
}
