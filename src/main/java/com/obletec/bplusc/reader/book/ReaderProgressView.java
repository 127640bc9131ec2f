/*
 * Shows the chapter name, a percent label and a seek bar for the whole book, with a
 * ProgressSeekListener built on this view attached to the bar. The static seekBarWidth is computed
 * once from the screen width by initSize and applied to the bar when the view is attached. The
 * static tracking flag is cleared by reset and stops update from moving the bar while it is set.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bysf.client.R;

/**
 * 阅读进度面板：当前章节名、全书进度百分比和进度条；拖动进度条跳到全书该处
 * The progress panel: chapter name, the book's progress in percent and a bar; moving the bar
 * jumps there.
 */
public class ReaderProgressView extends LinearLayout {

	public interface OnProgressChangeListener {
		void onProgressChanged(float percent);
	}

	/** 进度条宽度（像素），0 为随面板 */
	static int seekBarWidth;
	/** 正在拖动进度条 */
	static boolean tracking;

	final SeekBar seekBar;
	private final TextView chapterText;
	private final TextView percentText;
	OnProgressChangeListener listener;

	public ReaderProgressView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.reader_progress_layout, this);
		chapterText = (TextView) findViewById(R.id.reader_progress_chapter);
		percentText = (TextView) findViewById(R.id.reader_progress_percent);
		seekBar = (SeekBar) findViewById(R.id.reader_progress_seekbar);
		// A maximum of 1000 gives one bar step per 0.1 percent, which is why update multiplies the
		// percent by 10.
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
	}

	/**
	 * 按屏幕宽度定进度条宽度（两侧各留 60dp 给文字）
	 */
	static void initSize(int widthPixels, float density) {
		// Worked example: a screen 1080 px wide at density 3 gives 1080 − 360 = 720 px for the
		// bar. A result of 0 or less leaves the layout width unchanged.
		seekBarWidth = widthPixels - (int) (120 * density);
	}

	/**
	 * 放开进度条的拖动状态
	 */
	static void reset() {
		tracking = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// While seekBarWidth is 0 (initSize never called), the bar keeps the width given by its
		// layout.
		if (seekBarWidth > 0) {
			seekBar.getLayoutParams().width = seekBarWidth;
		}
	}

	void setOnProgressChangeListener(OnProgressChangeListener progressListener) {
		this.listener = progressListener;
	}

	void setChapterName(String name) {
		chapterText.setText(name);
	}

	/**
	 * 显示进度；moveSeekBar 时（且没在拖动）进度条也移到该处，fromUser 时显示为拖动的目标
	 */
	void update(float progress, boolean moveSeekBar, boolean fromUser) {
		// Locale.US keeps a dot as the decimal separator on every device; for example 12.34 is
		// shown as "12.3%".
		String percent = String.format(java.util.Locale.US, "%.1f%%", progress);
		percentText.setText(fromUser ? getContext().getString(R.string.reader_progress_target, percent) : percent);
		// Skipped while tracking so a progress update cannot pull the thumb out from under a
		// finger. For example, 12.34 percent becomes round(123.4) = 123.
		if (moveSeekBar && !tracking) {
			seekBar.setProgress(Math.round(progress * 10));
		}
	}
}
