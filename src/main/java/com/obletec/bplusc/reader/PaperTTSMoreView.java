/*
 * Builds the newspaper read-aloud panel from its layout. Each button is tagged with a ReaderAction
 * and gets its own PaperTtsClickListener, which reports taps through the listener field. The panel
 * starts hidden and show() reveals it. The host keeps the status text, the play/pause label and
 * the local/online buttons in step by calling updatePlayState and setOnlineMode.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bysf.client.R;

/**
 * 报纸阅读器的朗读面板：播放/暂停、停止、本地/在线语音、定时关闭，操作交给 ReaderActionListener
 * The newspaper reader's read-aloud panel; its buttons report their ReaderAction to the listener.
 */
public class PaperTTSMoreView extends LinearLayout {

	/**
	 * Package-visible so PaperTtsClickListener can read it on each click; while it is null, taps
	 * are dropped.
	 */
	ReaderActionListener listener;

	private final TextView statusText;
	private final Button playButton;
	private final Button localButton;
	private final Button onlineButton;

	public PaperTTSMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.paper_tts_more_view, this, true);
		statusText = (TextView) findViewById(R.id.paper_tts_status);
		playButton = bind(R.id.paper_tts_play, ReaderAction.TTSPLAYBUTTON);
		bind(R.id.paper_tts_stop, ReaderAction.TTSFINISHBUTTON);
		localButton = bind(R.id.paper_tts_local, ReaderAction.TTS_LOCAL);
		onlineButton = bind(R.id.paper_tts_online, ReaderAction.TTS_ONLINE);
		bind(R.id.paper_tts_timer10, ReaderAction.TIMER10);
		bind(R.id.paper_tts_timer30, ReaderAction.TIMER30);
		bind(R.id.paper_tts_timer60, ReaderAction.TIMER60);
		bind(R.id.paper_tts_timer120, ReaderAction.TIMER120);
		setVisibility(GONE);
	}

	/**
	 * The tag set here is what the click listener casts back to ReaderAction, so each bound id
	 * must be a Button and must carry an action.
	 */
	private Button bind(int id, ReaderAction action) {
		Button button = (Button) findViewById(id);
		button.setTag(action);
		button.setOnClickListener(new PaperTtsClickListener(this));
		return button;
	}

	public void setListener(ReaderActionListener actionListener) {
		listener = actionListener;
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	/**
	 * @param playing 正在朗读（按钮为暂停）
	 * @param loading 语音正在加载
	 */
	public void updatePlayState(boolean playing, boolean loading) {
		// Loading outranks playing: with both true, the status reads loading while the button
		// already shows pause.
		statusText.setText(loading ? R.string.tts_voice_loading
				: playing ? R.string.tts_voice_isplaying : R.string.tts_voice_clicktoplay);
		playButton.setText(playing ? R.string.paper_tts_pause : R.string.bottom_play);
	}

	/** 当前的语音方式不可再选 */
	public void setOnlineMode(boolean online) {
		// Exactly one of the two engine buttons is enabled: online mode enables only the local
		// button, and local mode enables only the online one.
		onlineButton.setEnabled(!online);
		localButton.setEnabled(online);
	}
}
