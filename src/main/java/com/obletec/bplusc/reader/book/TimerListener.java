package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * 定时关闭选项监听
 * Told which sleep-timer option (TIMER10, TIMER30, ...) was chosen in TTSTimerView.
 */
public interface TimerListener {

	void onTimerSelected(ReaderAction action);
}
