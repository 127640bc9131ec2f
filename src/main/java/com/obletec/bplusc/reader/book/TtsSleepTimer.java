package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.bysf.client.R;

/**
 * 朗读定时关闭：每秒在朗读面板上显示剩余时间，到时停止朗读；暂停朗读时暂停计时
 * The sleep timer: shows the time left on the TTS panel every second and stops reading aloud
 * when it runs out. It does not count while paused.
 */
final class TtsSleepTimer implements Runnable {

	private final BookReader reader;
	private long remaining;
	private boolean running;

	TtsSleepTimer(BookReader bookReader, long millis) {
		this.reader = bookReader;
		this.remaining = millis;
	}

	void resume() {
		if (!running) {
			running = true;
			reader.ttsMoreView.setTimerText(remaining);
			reader.handler.postDelayed(this, 1000);
		}
	}

	void pause() {
		running = false;
		reader.handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		remaining -= 1000;
		reader.ttsMoreView.setTimerText(remaining);
		if (remaining > 0) {
			reader.handler.postDelayed(this, 1000);
			return;
		}
		running = false;
		Toast.makeText(reader, R.string.tts_timer_finished, Toast.LENGTH_SHORT).show();
		reader.stopTts();
	}
}
