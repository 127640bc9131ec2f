/*
 * Activity that shows a newspaper page in a WebView and reads the paper's text aloud. The text is
 * fetched through PaperRequestWorker and BookContentPresenter and is stored in paperText when
 * PaperContentHandler delivers it. Speech goes through one lazily created SpeechSynthesizer. The
 * engine always gets the text from ttsPosition onward, and PaperSynthesizerListener converts its
 * progress back into offsets in the whole text. Video requests from the page's JavaScript are
 * parsed here and sent to PlayUrlPresenter, or a plugin download is offered first. Many fields are
 * package-visible because the helper listeners and handlers read and write them directly.
 */
package com.obletec.bplusc.reader.paper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bysf.client.R;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.config.HttpServiceConfig;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.plugin.PluginDialog;
import com.obletec.bplusc.presenter.BookContentPresenter;
import com.obletec.bplusc.presenter.PlayUrlPresenter;
import com.obletec.bplusc.reader.PaperTTSMoreView;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderActionListener;
import com.obletec.bplusc.reader.ReaderHelper;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 报纸阅读器：显示报纸页面（CONTENT_ID_TAG，名称 BOOKNAME_TAG），朗读报纸的文字（在线语音多次失败时换用本地语音），
 * 播放页面中的视频（按码率取播放地址）；没有语音插件或视频插件时提示下载。
 * The newspaper reader: the paper's page, reading its text aloud, playing the page's videos.
 */
public class MnPaperReader extends CMActivity {

	/** 打开中的报纸阅读器 */
	static Context currentReader;

	/**
	 * Same object as this activity, kept for helpers that need a Context.
	 */
	Context context;
	String contentId;
	/** 报纸的文字（朗读用），取到前为 null */
	String paperText;

	// ---- 界面 ----
	PaperReaderView readerView;
	PaperTTSMoreView ttsMoreView;
	PaperMenuController menuController;
	ReaderAlertDialog ttsAlertDialog;
	ProgressDialog progressDialog;
	private PaperReaderReceiver receiver;

	// ---- 请求 ----
	final Handler progressHandler = new PaperContentHandler(this);
	BookContentPresenter contentPresenter;
	PlayUrlPresenter playUrlPresenter;
	PaperRequestWorker workerThread;
	/** 报纸文字的请求因没有网络未完成，联网后重试 */
	boolean retryOnConnect;
	boolean requestPending;
	/**
	 * True from the moment the request is sent until any reply, good or failed.
	 */
	boolean requestRunning;
	/** 还没有播放成的视频地址请求，重新登录后重发 */
	Bundle pendingPlayRequest;
	/** 页面给出的码率，null 时按网络类型选 */
	String selectedRateType;

	// ---- 朗读 ----
	SpeechSynthesizer speechSynthesizer;
	final ReaderActionListener ttsActionListener = new TtsActionListener(this);
	final Handler ttsHandler = new TtsMessageHandler(this);
	private final SynthesizerListener synthesizerListener = new PaperSynthesizerListener(this);
	private final Runnable ttsTimer = new TtsTimerRunnable(this);
	/**
	 * Speech starts online; switchTtsMode and the failure path change it.
	 */
	boolean onlineTts = true;
	boolean ttsPlaying;
	boolean ttsPaused;
	/**
	 * Reset to 0 by startTts and whenever speech actually begins.
	 */
	int ttsRetryCount;
	/** 读到的句子在报纸文字中的位置，及这次朗读的起点 */
	int ttsPosition;
	/**
	 * Start of the substring handed to the engine. Engine positions are relative to it: with an
	 * offset of 200 and a sentence beginning at 35, ttsPosition becomes 235.
	 */
	int ttsOffset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the static notifyTtsStateChanged find the open reader.
		currentReader = this;
		context = this;
		setContentView(R.layout.paper_reader);
		contentId = getIntent().getStringExtra("CONTENT_ID_TAG");
		((TextView) findViewById(R.id.paper_title)).setText(getIntent().getStringExtra("BOOKNAME_TAG"));
		View menuButton = findViewById(R.id.paper_menu_button);
		// The MOREBUTTON tag makes PaperMenuClickListener open or close the menu.
		menuButton.setTag(ReaderAction.MOREBUTTON);
		menuButton.setOnClickListener(new PaperMenuClickListener(this));
		readerView = new PaperReaderView(this);
		((FrameLayout) findViewById(R.id.paper_content)).addView(readerView);
		ttsMoreView = (PaperTTSMoreView) findViewById(R.id.paper_tts_view);
		ttsMoreView.setListener(ttsActionListener);
		menuController = new PaperMenuController(this);
		contentPresenter = new BookContentPresenter(progressHandler);
		playUrlPresenter = new PlayUrlPresenter(new PaperMessageHandler(this));

		receiver = new PaperReaderReceiver(this);
		IntentFilter filter = new IntentFilter("PLUGIN_UNZIP_COMPLETEDcom.bysf.client");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("PLAY_MEDIAPLAYERcom.bysf.client");
		// RECEIVER_NOT_EXPORTED accepts only broadcasts sent from within this app.
		registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

		// 页面地址带报纸编号：视频插件下载完时据此判断视频是不是在本报纸中点的
		readerView.loadUrl(HttpServiceConfig.getBaseUrl() + "/paper?contentId=" + contentId);
		// Created after contentPresenter because request sends through it; the constructor also
		// reads the current network state.
		workerThread = new PaperRequestWorker(this);
		workerThread.request();
	}

	/** 报纸文字的应答，失败时为 null（联网后重试） */
	void onPaperContent(BookContentPresenter.BookContent content) {
		// Cleared on both paths, since the request is over either way.
		requestRunning = false;
		if (content == null || content.text == null) {
			// requestPending stays true, so the request is still outstanding when the connection
			// returns.
			retryOnConnect = true;
			return;
		}
		requestPending = false;
		retryOnConnect = false;
		paperText = content.text;
	}

	void retryPendingRequest() {
		workerThread.request();
	}

	/** 请求结束，收起进度框 */
	void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// ---------------------------------------------------------------- 菜单

	void handleReaderAction(ReaderAction action) {
		switch (action) {
		case LEAVEREADERPAGE:
			finish();
			break;
		case TTSBUTTON:
			startTts();
			break;
		default:
			// Any action other than leaving or starting speech goes to the TTS listener.
			ttsActionListener.onTtsAction(action);
			break;
		}
	}

	// ---------------------------------------------------------------- 视频与插件

	/** 媒体播放键：继续暂停的朗读 */
	void playMedia() {
		// Resumes only when reading is both active and paused, and does nothing otherwise.
		if (ttsPlaying && ttsPaused) {
			ttsActionListener.onTtsAction(ReaderAction.TTSPLAYBUTTON);
		}
	}

	/**
	 * 播放页面给出的视频（参数如 "videoId=v1&rateType=2"，rateType 为用户选的码率）；没有视频插件时提示下载
	 */
	void playVideo(String params) {
		// The plugin check comes first, so nothing is parsed or stored without the video plugin.
		if (!PluginChecker.isPluginInstalled("0202")) {
			offerPlugin("0202");
			return;
		}
		Bundle request = new Bundle();
		// Splits at the first '=': "videoId=v1&rateType=2" gives videoId "v1" and rateType "2". A
		// pair with no '=' or starting with '=' is skipped.
		for (String pair : params.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				request.putString(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		// null when the page gave no rateType.
		selectedRateType = request.getString("rateType");
		// Kept until a local video starts, so it can be sent again.
		pendingPlayRequest = request;
		requestPlayUrl(request);
	}

	void requestPlayUrl(Bundle request) {
		// Dismissed by hideProgress when PaperContentHandler receives what 0.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.paper_video_loading), true);
		playUrlPresenter.sendRequest(request);
	}

	void onLocalVideoStarted() {
		pendingPlayRequest = null;
	}

	/** 重新登录后页面按新的登录状态重新加载 */
	void refreshAfterLogin() {
		readerView.reload();
	}

	/** 下载好的语音插件：换用本地语音朗读 */
	void launchPlugin(String pluginId) {
		ttsActionListener.onTtsAction(ReaderAction.TTS_LOCAL);
	}

	/** 提示下载没有的插件（04 语音，0202 视频） */
	void offerPlugin(String pluginId) {
		PluginDialog dialog = new PluginDialog(this);
		// Any id other than "0202" gets the voice plugin's name.
		dialog.setMessage(getString(R.string.plug_in_download_offer, getString("0202".equals(pluginId)
				? R.string.plug_in_name_0202_playvideo : R.string.plug_in_name_04_voice)));
		// OK receives the plugin id and opens its page; Cancel gets null and only closes the
		// dialog.
		dialog.setOkListener(new PluginOfferClickListener(this, dialog, pluginId))
				.setCancelListener(new PluginOfferClickListener(this, dialog, null));
		dialog.show();
	}

	// ---------------------------------------------------------------- 朗读

	/** 朗读状态变了：朗读时取得音频焦点，暂停或停止时交还 */
	static void notifyTtsStateChanged() {
		// Also false when no reader is open, because currentReader is then null.
		if (currentReader instanceof MnPaperReader) {
			MnPaperReader reader = (MnPaperReader) currentReader;
			if (reader.speechSynthesizer != null && reader.speechSynthesizer.isSpeaking()) {
				ReaderHelper.getInstance(reader).onPlayStarted();
			} else {
				ReaderHelper.getInstance(reader).onPlayStopped();
			}
		}
	}

	void startTts() {
		// The text is still loading or its request failed.
		if (paperText == null) {
			Toast.makeText(this, R.string.bookreader_loading, Toast.LENGTH_SHORT).show();
			return;
		}
		// Online speech needs no plugin, but local speech does.
		if (!onlineTts && !PluginChecker.isLocalTtsAvailable()) {
			offerPlugin("04");
			return;
		}
		// Created once and reused until onSpeechSynthesizerDestroyed clears it.
		if (speechSynthesizer == null) {
			speechSynthesizer = SpeechSynthesizer.createSynthesizer(this);
		}
		ttsPlaying = true;
		ttsPaused = false;
		ttsRetryCount = 0;
		// A fresh start always reads from the beginning of the text.
		ttsPosition = 0;
		ttsMoreView.show();
		speak();
	}

	/** 从读到的句子起朗读 */
	private void speak() {
		// Records where this substring starts so progress callbacks can be mapped back.
		ttsOffset = ttsPosition;
		speechSynthesizer.setParameter(SpeechSynthesizer.ENGINE_TYPE, onlineTts ? SpeechSynthesizer.TYPE_CLOUD : "local");
		ttsMoreView.updatePlayState(true, true);
		ReaderHelper.getInstance(this).onPlayStarted();
		speechSynthesizer.startSpeaking(paperText.substring(ttsPosition), synthesizerListener);
	}

	void retryTts() {
		speak();
	}

	void stopTts() {
		// Cancels any pending timer so it cannot stop a later reading session.
		progressHandler.removeCallbacks(ttsTimer);
		if (speechSynthesizer != null) {
			speechSynthesizer.stopSpeaking();
		}
		ttsPlaying = false;
		ttsPaused = false;
		// Reset so the next start begins at the top.
		ttsPosition = 0;
		ttsMoreView.updatePlayState(false, false);
		ttsMoreView.setVisibility(View.GONE);
		ReaderHelper.getInstance(this).onPlayStopped();
	}

	/** 换用在线或本地语音；朗读中从读到的句子接着读。本地语音需要语音插件 */
	void switchTtsMode(boolean online) {
		if (!online && !PluginChecker.isLocalTtsAvailable()) {
			offerPlugin("04");
			return;
		}
		onlineTts = online;
		// While paused, only the mode changes; the new engine is used at the next speak.
		if (ttsPlaying && !ttsPaused) {
			speak();
		}
	}

	void updateTtsPlayButton() {
		// Needs speechSynthesizer to exist.
		ttsMoreView.updatePlayState(speechSynthesizer.isSpeaking(), false);
	}

	void refreshTtsViews() {
		ttsMoreView.updatePlayState(ttsPlaying && !ttsPaused, speechSynthesizer != null
				&& "2".equals(speechSynthesizer.getParameter(SpeechSynthesizer.TTS_PLAY_STATE)));
		ttsMoreView.setOnlineMode(onlineTts);
	}

	/** 定时关闭：TIMER10/30/60/120 分钟后停止朗读 */
	void setTtsTimer(ReaderAction action) {
		// Any action other than TIMER10, TIMER30 or TIMER60 means 120 minutes. TIMER30 gives 30 ×
		// 60000 = 1,800,000 ms.
		int minutes = action == ReaderAction.TIMER10 ? 10 : action == ReaderAction.TIMER30 ? 30
				: action == ReaderAction.TIMER60 ? 60 : 120;
		// Only the latest timer remains scheduled.
		progressHandler.removeCallbacks(ttsTimer);
		progressHandler.postDelayed(ttsTimer, minutes * 60000L);
		Toast.makeText(this, getString(R.string.paper_tts_timer, minutes), Toast.LENGTH_SHORT).show();
	}

	void onSpeechSynthesizerDestroyed() {
		speechSynthesizer = null;
		ttsPlaying = false;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		contentPresenter.destroy();
		playUrlPresenter.destroy();
		// Also drops a pending ttsTimer, along with any content messages not yet handled.
		progressHandler.removeCallbacksAndMessages(null);
		hideProgress();
		menuController.hide();
		ReaderHelper.getInstance(this).onPlayStopped();
		// 朗读引擎在消息中释放
		ttsHandler.sendEmptyMessage(2);
		if (currentReader == this) {
			currentReader = null;
		}
		super.onDestroy();
	}
}
