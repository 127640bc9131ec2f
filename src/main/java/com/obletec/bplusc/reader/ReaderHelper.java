package com.obletec.bplusc.reader;

import android.content.Context;
import android.media.AudioManager;

/**
 * 朗读的音频焦点：开始朗读时取得，停止或暂停时交还，使其它播放暂停或继续
 * Audio focus for reading aloud: taken while speaking and given back when speech stops or
 * pauses, so other players pause and resume around it.
 */
public final class ReaderHelper {

	private static ReaderHelper instance;

	private final AudioManager audioManager;
	private boolean focused;

	private ReaderHelper(Context context) {
		audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	}

	public static synchronized ReaderHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ReaderHelper(context);
		}
		return instance;
	}

	public void onPlayStarted() {
		if (!focused) {
			focused = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}
	}

	/**
	 * 朗读进行中：没有焦点时重新取得
	 */
	public void update() {
		onPlayStarted();
	}

	public void onPlayStopped() {
		if (focused) {
			audioManager.abandonAudioFocus(null);
			focused = false;
		}
	}

	public void release() {
		onPlayStopped();
	}
}
