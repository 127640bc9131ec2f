/*
 * Stand-in for the speech SDK's synthesizer (com.iflytek.cloud, not on any registry). It behaves
 * like a device engine without making sound: startSpeaking buffers briefly, reports
 * onSpeakBegin, then onSpeakProgress for each sentence of the text it was given (the time a
 * sentence takes follows its length and the "speed" parameter), then onCompleted(null). With the
 * "engine_type" parameter "cloud" and no connected network it completes with error 20001.
 * getParameter("tts_play_state") reports "0" idle, "1" speaking, "2" buffering, "3" paused,
 * "4" finished.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

	public static final String TTS_PLAY_STATE = "tts_play_state";
	public static final String ENGINE_TYPE = "engine_type";
	public static final String SPEED = "speed";
	public static final String VOICE_NAME = "voice_name";
	public static final String TYPE_CLOUD = "cloud";

	/** 缓冲时长 */
	private static final long BUFFER_MS = 100;
	/** speed 50 时每个字的时长 */
	private static final long CHAR_MS = 200;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	private String text;
	private SynthesizerListener listener;
	private int position;
	private String state = "0";
	private Runnable next;

	private SpeechSynthesizer(Context context) {
		this.context = context.getApplicationContext();
	}

	public static SpeechSynthesizer createSynthesizer(Context context) {
		return new SpeechSynthesizer(context);
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public String getParameter(String key) {
		if (TTS_PLAY_STATE.equals(key)) {
			return state;
		}
		return params.get(key);
	}

	public boolean isSpeaking() {
		return "1".equals(state) || "2".equals(state);
	}

	public int startSpeaking(String text, SynthesizerListener listener) {
		stopSpeaking();
		this.text = text == null ? "" : text;
		this.listener = listener;
		this.position = 0;
		state = "2";
		schedule(new Runnable() {
			@Override
			public void run() {
				if (TYPE_CLOUD.equals(params.get(ENGINE_TYPE)) && !networkConnected()) {
					finish(new SpeechError(SpeechError.ERROR_NO_NETWORK, "no network"));
					return;
				}
				state = "1";
				SpeechSynthesizer.this.listener.onSpeakBegin();
				speakSentence();
			}
		}, BUFFER_MS);
		return 0;
	}

	public void pauseSpeaking() {
		if (isSpeaking()) {
			handler.removeCallbacks(next);
			state = "3";
			listener.onSpeakPaused();
		}
	}

	public void resumeSpeaking() {
		if ("3".equals(state)) {
			state = "1";
			listener.onSpeakResumed();
			speakSentence();
		}
	}

	public void stopSpeaking() {
		handler.removeCallbacks(next);
		state = "0";
	}

	public boolean destroy() {
		stopSpeaking();
		listener = null;
		return true;
	}

	/** 朗读 position 处的一句，读完后接着下一句或结束 */
	private void speakSentence() {
		if (position >= text.length()) {
			finish(null);
			return;
		}
		int end = position;
		while (end < text.length() && "。！？；\n.!?;".indexOf(text.charAt(end)) < 0) {
			end++;
		}
		end = Math.min(end + 1, text.length());
		final int begin = position;
		final int stop = end;
		listener.onSpeakProgress(begin * 100 / text.length(), begin, stop);
		int speed = 50;
		try {
			speed = Math.max(1, Integer.parseInt(params.get(SPEED)));
		} catch (NumberFormatException e) {
			// 未设置语速时按 50
		}
		schedule(new Runnable() {
			@Override
			public void run() {
				position = stop;
				speakSentence();
			}
		}, (stop - begin) * CHAR_MS * 50 / speed);
	}

	private void finish(SpeechError error) {
		state = error == null ? "4" : "0";
		listener.onCompleted(error);
	}

	private void schedule(Runnable task, long delay) {
		next = task;
		handler.postDelayed(task, delay);
	}

	private boolean networkConnected() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
