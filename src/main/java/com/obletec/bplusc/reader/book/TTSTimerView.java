/*
 * Builds one equal-width button for each sleep-timer option. Each button takes its label from the
 * string array entry at the same index and carries its ReaderAction as a tag. One
 * TimerOptionClickListener handles every button, and setAction marks the button whose tag matches
 * the given action.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bysf.client.R;
import com.obletec.bplusc.reader.ReaderAction;

/**
 * 朗读定时关闭选项：10、30、60、120 分钟
 * The sleep-timer choices: 10, 30, 60 and 120 minutes.
 */
public class TTSTimerView extends LinearLayout {

	private static final ReaderAction[] OPTIONS = { ReaderAction.TIMER10, ReaderAction.TIMER30,
			ReaderAction.TIMER60, ReaderAction.TIMER120 };

	TimerListener listener;

	public TTSTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The array needs at least as many entries as OPTIONS, or names[i] throws.
		String[] names = context.getResources().getStringArray(R.array.tts_timer_options);
		TimerOptionClickListener clickListener = new TimerOptionClickListener(this);
		for (int i = 0; i < OPTIONS.length; i++) {
			Button button = new Button(context);
			button.setText(names[i]);
			button.setTag(OPTIONS[i]);
			button.setOnClickListener(clickListener);
			// A width of 0 with weight 1 splits the row evenly among the four buttons.
			addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setTimerListener(TimerListener timerListener) {
		this.listener = timerListener;
	}

	/**
	 * 标出选中的定时
	 */
	public void setAction(ReaderAction action) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Enum constants are singletons, so an identity check is enough. An action that is not
			// one of the options, or null, leaves every button unselected.
			child.setSelected(child.getTag() == action);
		}
	}
}
