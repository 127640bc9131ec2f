/*
 * Inflates a brightness panel made of a seek bar and a darker and a brighter button, and hands all
 * three controls to a single LightChangeListener that is given this view. The bar runs from 0 to
 * 255, and refresh moves it to the brightness saved in AppConfig. The listener field holds the
 * brightness callback that setOnBrightnessChangeListener installs.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.bysf.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ReaderAction;

/**
 * 亮度设置：调暗、亮度条（0~255）、调亮
 * Brightness: darker, a 0-255 bar, brighter.
 */
public class ReaderLightSettingView extends LinearLayout {

	public interface OnBrightnessChangeListener {
		void onBrightnessChanged(int brightness);
	}

	/** 调暗/调亮一次的步长 */
	static final int STEP = 25;

	final SeekBar seekBar;
	OnBrightnessChangeListener listener;

	public ReaderLightSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.reader_light_setting, this);
		seekBar = (SeekBar) findViewById(R.id.light_seekbar);
		// With a maximum of 255 the bar's progress is the brightness value itself, so a saved
		// brightness of 128 puts the thumb at the middle.
		seekBar.setMax(255);
		View down = findViewById(R.id.light_down);
		View up = findViewById(R.id.light_up);
		// Both buttons share one click listener, so their tags are what tell the darker press from
		// the brighter one.
		down.setTag(ReaderAction.LIGHTDOWN);
		up.setTag(ReaderAction.LIGHTUP);
		LightChangeListener lightListener = new LightChangeListener(this);
		down.setOnClickListener(lightListener);
		up.setOnClickListener(lightListener);
		seekBar.setOnSeekBarChangeListener(lightListener);
	}

	void setOnBrightnessChangeListener(OnBrightnessChangeListener brightnessListener) {
		this.listener = brightnessListener;
	}

	/**
	 * 亮度条显示保存的阅读亮度
	 */
	void refresh() {
		seekBar.setProgress(AppConfig.getBrightness());
	}
}
