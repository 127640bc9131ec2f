package com.obletec.bplusc.reader;

import android.view.View;

/**
 * 朗读面板事件监听
 * Events of the read-aloud panel (TtsMoreView).
 */
public interface ReaderEventListener {

	void onTtsTypeChanged(ReaderAction action);

	void onViewClicked(View view);
}
