/*
 * Reads a text file into memory, splits it into pages with PageController, and draws each page
 * into a PageFlipManager bitmap that PageFlipWidget shows. readPosition.offset follows the start
 * of the current page after every turn and redraw. A display-setting change sets hasPendingUpdate,
 * and the new layout is applied when no flip is running. Reading aloud gives SpeechSynthesizer one
 * page of text at a time, and LocalBookVoiceListener moves on page by page. isVoiceMode,
 * isVoicePaused and isWaitingForNetwork drive the voice panel's state.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bysf.client.R;
import com.iflytek.cloud.SpeechSynthesizer;
import com.neusoft.reader.ui.pageflip.FlipPage;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.reader.BottomBar;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.TitleBar;
import com.obletec.bplusc.reader.TtsMoreView;
import com.obletec.bplusc.reader.VoiceTypeItemView;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ContentDisplayView;
import com.obletec.bplusc.reader.book.DisplaySettingsManager;
import com.obletec.bplusc.reader.book.ReaderDisplaySettingView;
import com.obletec.bplusc.util.FileUtil;

import java.io.File;

/**
 * 本地文件阅读器：按页显示文本文件，拖动或点击两侧翻页，点击中间打开菜单（显示设置、语音朗读）。
 * 文件由 EXTRA_FILE_PATH（书架、下载列表）或 Intent 的 data（LocalBookDistribution 转来的打开请求）给出；
 * CONTENT_ID_TAG 表示预置的书。
 * The local text reader. The file comes as EXTRA_FILE_PATH or as the intent's data URI.
 */
public class LocalBookReader extends CMActivity {

	/** 打开方式 */
	public static final String EXTRA_OPEN_TYPE = "open_type";
	/** 打开方式：按文件路径打开 */
	public static final int OPEN_TYPE_FILE = 1;
	/** 文件路径 */
	public static final String EXTRA_FILE_PATH = "file_path";

	/** 打开着的阅读器 */
	static Context activityContext;

	// ---- 书与阅读位置 ----
	String contentId;
	/**
	 * True when the intent carries CONTENT_ID_TAG; onPresetBookEnd passes that contentId on to
	 * BookReader.
	 */
	boolean isPresetBook;
	String bookName;
	/**
	 * Null until onCreate has read the file; LocalBookMenu.isEnabled checks it.
	 */
	PageController pageController;
	ReadPosition readPosition;
	ContentDisplayView contentDisplayView;

	// ---- 翻页 ----
	PageFlipWidget pageFlipWidget;
	FlipPage currentFlipPage = FlipPage.CUR_PAGE;
	/** 显示设置变了，等翻页结束后重新分页 */
	boolean hasPendingUpdate;
	boolean pagesRedrawn;
	/**
	 * Set first in onDestroy so that engine callbacks arriving late return without touching pages.
	 */
	boolean isClosed;

	// ---- 菜单 ----
	RelativeLayout rootLayout;
	LocalBookGuideView overlayView;
	LocalBookMenu menuController;
	/**
	 * A single popup is reused for the display settings, and its content view is set the first
	 * time showDisplaySettings runs.
	 */
	PopupWindow popupController;
	/** 点击打开菜单的区域：书页中间 */
	Rect menuArea;
	ReaderDisplaySettingView displaySettingView;
	private GestureDetector gestureDetector;
	private LocalBookReceiver receiver;

	// ---- 语音朗读 ----
	TtsMoreView voicePanel;
	/** 朗读面板选中的发音人 */
	ReaderAction voiceType = ReaderAction.VOICE_FEMALE;
	/**
	 * Created on the first startVoice call, which is why stopVoice and onDestroy check it for
	 * null.
	 */
	SpeechSynthesizer speechSynthesizer;
	LocalBookVoiceListener voiceListener;
	boolean isVoiceMode;
	boolean isVoicePaused;
	/** 手指在朗读面板上 */
	boolean isVoiceBlocked;
	/** 在线朗读等待网络恢复 */
	boolean isWaitingForNetwork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A static reference to the reader that is open; onDestroy clears it only if it still
		// points to this instance.
		activityContext = this;
		setContentView(R.layout.local_book_reader);
		rootLayout = (RelativeLayout) findViewById(R.id.local_book_root);
		pageFlipWidget = (PageFlipWidget) findViewById(R.id.local_book_flip_widget);
		menuController = new LocalBookMenu(this, (TitleBar) findViewById(R.id.local_book_title_bar),
				(BottomBar) findViewById(R.id.local_book_bottom_bar));
		popupController = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupController.setFocusable(true);
		popupController.setOutsideTouchable(true);
		popupController.setBackgroundDrawable(new ColorDrawable(0));
		voiceListener = new LocalBookVoiceListener(this);
		voicePanel = new TtsMoreView(this, rootLayout);
		voicePanel.setTtsListener(voiceListener);
		gestureDetector = new GestureDetector(this, new LocalBookGestureListener(this));
		contentDisplayView = new ContentDisplayView(this);
		DisplaySettingsManager.getInstance().reloadSettings();

		Intent intent = getIntent();
		String path = intent.getStringExtra(EXTRA_FILE_PATH);
		// EXTRA_FILE_PATH takes priority; the path of the intent's data URI is used only when that
		// extra is absent.
		if (path == null && intent.getData() != null) {
			path = intent.getData().getPath();
		}
		contentId = intent.getStringExtra("CONTENT_ID_TAG");
		isPresetBook = contentId != null;
		// The whole file is read into one String. If the read fails, the activity shows a toast
		// and finishes before pageController, readPosition or the receiver are set.
		String text = FileUtil.readFile(path);
		if (text == null) {
			showToast(this, getString(R.string.localbook_open_failed));
			finish();
			return;
		}
		bookName = new File(path).getName();
		pageController = new PageController(contentDisplayView, pageFlipWidget, text);
		readPosition = new ReadPosition();
		pageFlipWidget.setPageFlipListener(new LocalBookPageFlipListener(this));

		// The guide overlay is added only while KEY_SHOWN is false; LocalBookGuideView.close sets
		// it to true.
		if (!getSharedPreferences(LocalBookGuideView.PREFS, MODE_PRIVATE).getBoolean(LocalBookGuideView.KEY_SHOWN, false)) {
			overlayView = new LocalBookGuideView(this);
			rootLayout.addView(overlayView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		receiver = new LocalBookReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("PLUGIN_UNZIP_COMPLETEDcom.bysf.client");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("action_preset_book_delcom.bysf.client");
		filter.addAction("PLAY_MEDIAPLAYERcom.bysf.client");
		// From API 33 on, the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
		// sent by other apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 点击先交给手势监听（菜单、说明、朗读面板），再交给各个视图（翻页）
		gestureDetector.onTouchEvent(ev);
		// Every event passes through the gesture detector first, its result is ignored, and normal
		// dispatch still runs, so the flip widget gets the same touch.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		// Set before the synthesizer is destroyed, so any onCompleted that arrives from here on
		// does nothing.
		isClosed = true;
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (speechSynthesizer != null) {
			speechSynthesizer.destroy();
		}
		popupController.dismiss();
		voicePanel.release();
		if (activityContext == this) {
			activityContext = null;
		}
		super.onDestroy();
	}

	// ---------------------------------------------------------------- 翻页

	void turnPageForward() {
		// Keeps readPosition on the start of the page that is now shown.
		pageController.next();
		readPosition.offset = pageController.getPageStart();
	}

	static void turnPageBackward(LocalBookReader reader) {
		reader.pageController.previous();
		reader.readPosition.offset = reader.pageController.getPageStart();
	}

	/**
	 * 翻页前把当前页画到当前页的位图上
	 */
	static void prepareFlip(LocalBookReader reader) {
		drawPage(reader, FlipPage.CUR_PAGE);
	}

	/**
	 * 把阅读位置所在的页画到 page 位置的位图上
	 */
	static void updateFlipPage(LocalBookReader reader, FlipPage page) {
		drawPage(reader, page);
		reader.pageFlipWidget.invalidate();
	}

	private static void drawPage(LocalBookReader reader, FlipPage page) {
		Bitmap bitmap = PageFlipManager.getInstance().getBitmap(page);
		// If the flip manager has no bitmap for that page yet, nothing is drawn.
		if (bitmap != null) {
			reader.contentDisplayView.drawPage(new Canvas(bitmap), reader.pageController.getPageStart(),
					reader.pageController.getPageEnd());
		}
	}

	/**
	 * 重画当前页；菜单区域为书页中间的九分之一
	 */
	void redrawPages() {
		int width = pageFlipWidget.getWidth();
		int height = pageFlipWidget.getHeight();
		// For a 900×1500 widget this gives Rect(300, 500, 600, 1000), the middle cell of a 3×3
		// grid. Before layout both sizes are 0 and the rectangle is empty.
		menuArea = new Rect(width / 3, height / 3, width * 2 / 3, height * 2 / 3);
		readPosition.offset = pageController.getPageStart();
		updateFlipPage(this, FlipPage.CUR_PAGE);
	}

	/**
	 * 按新的显示设置重新分页
	 */
	void applyPendingUpdate() {
		// The flag is cleared first; the flip state is then reset and the current page is drawn
		// with the new settings.
		hasPendingUpdate = false;
		pageController.resetFlipState();
		redrawPages();
	}

	/**
	 * 翻页动画的开关：plain 为 true 时不播放动画
	 */
	static void applyFlipOption(LocalBookReader reader, boolean plain) {
		reader.pageFlipWidget.setAnimated(!plain);
	}

	static void showToast(LocalBookReader reader, String text) {
		Toast.makeText(reader, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 预置的书读完：到书籍阅读器接着读这本书
	 */
	static void onPresetBookEnd(LocalBookReader reader) {
		// The same content id goes to BookReader, with the file name as the book name; this
		// activity is not finished here.
		Intent intent = new Intent(reader, BookReader.class);
		intent.putExtra("CONTENT_ID_TAG", reader.contentId);
		intent.putExtra("BOOKNAME_TAG", reader.bookName);
		reader.startActivity(intent);
	}

	/**
	 * 正在读的预置书被删除：关闭阅读器
	 */
	static void onPresetBookDeleted(LocalBookReader reader) {
		showToast(reader, reader.getString(R.string.localbook_preset_deleted));
		reader.finish();
	}

	// ---------------------------------------------------------------- 显示设置

	void showDisplaySettings() {
		// The view and its listener are created only once; each call re-initialises them from the
		// current settings before showing the popup.
		if (displaySettingView == null) {
			displaySettingView = new ReaderDisplaySettingView(this);
			displaySettingView.setOnSettingChangeListener(new LocalBookSettingListener(this));
			popupController.setContentView(displaySettingView);
		}
		DisplaySettingsManager settings = DisplaySettingsManager.getInstance();
		displaySettingView.init(settings.fontSize, settings.getLineSpacing(), settings.layoutMode);
		popupController.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
	}

	// ---------------------------------------------------------------- 语音朗读

	/**
	 * 从当前页开始朗读，并显示朗读面板
	 */
	void startVoice() {
		if (speechSynthesizer == null) {
			speechSynthesizer = SpeechSynthesizer.createSynthesizer(this);
		}
		isVoiceMode = true;
		isVoicePaused = false;
		isWaitingForNetwork = false;
		speakPage();
		voicePanel.showNow();
		onVoicePanelShown();
	}

	void speakPage() {
		// Only the two LOC_ voices use the local engine, and every other voice goes to the cloud.
		// The voice name is the enum name in lower case (VOICE_FEMALE becomes "voice_female"), and
		// a speed setting of 5 is sent as "50".
		boolean local = voiceType == ReaderAction.LOC_VOICE_FEMALE || voiceType == ReaderAction.LOC_VOICE_MALE;
		speechSynthesizer.setParameter(SpeechSynthesizer.ENGINE_TYPE, local ? "local" : SpeechSynthesizer.TYPE_CLOUD);
		speechSynthesizer.setParameter(SpeechSynthesizer.VOICE_NAME, voiceType.name().toLowerCase());
		speechSynthesizer.setParameter(SpeechSynthesizer.SPEED, String.valueOf(AppConfig.getTtsSpeed() * 10));
		// The text of the whole current page is spoken; onCompleted in voiceListener then decides
		// what happens next.
		speechSynthesizer.startSpeaking(pageController.getPageText(), voiceListener);
	}

	void pauseOrResumeVoice() {
		// The flag is flipped first. On resume, a TTS_PLAY_STATE of "3" resumes where the engine
		// stopped; any other state starts the page again from its beginning.
		isVoicePaused = !isVoicePaused;
		if (isVoicePaused) {
			speechSynthesizer.pauseSpeaking();
		} else if ("3".equals(speechSynthesizer.getParameter(SpeechSynthesizer.TTS_PLAY_STATE))) {
			speechSynthesizer.resumeSpeaking();
		} else {
			speakPage();
		}
		onVoicePanelShown();
	}

	void stopVoice() {
		isVoiceMode = false;
		isVoicePaused = false;
		isWaitingForNetwork = false;
		if (speechSynthesizer != null) {
			speechSynthesizer.stopSpeaking();
		}
		// The panel shows the stopped state and then closes.
		voicePanel.setPlayState(false, false);
		voicePanel.hideTtsPanel();
	}

	/**
	 * 朗读面板出现时显示播放状态
	 */
	void onVoicePanelShown() {
		voicePanel.setPlayState(!isVoicePaused, isWaitingForNetwork);
	}

	/**
	 * 网络恢复：从当前页接着读
	 */
	void resumeVoice() {
		// Reading starts again at the start of the current page, not at the point where the
		// network dropped.
		isWaitingForNetwork = false;
		speakPage();
	}

	/**
	 * 媒体播放键：继续暂停的朗读
	 */
	void playMedia() {
		// The media key acts only when reading aloud is on and paused; in any other state it is
		// ignored.
		if (isVoiceMode && isVoicePaused) {
			pauseOrResumeVoice();
		}
	}

	/**
	 * 语音插件装好后用本地发音人朗读
	 */
	void enablePlugin(String pluginId) {
		// Chooses the local female voice if it is available, otherwise the local male voice. Only
		// active, unpaused reading restarts the page so the new voice is heard.
		voicePanel.selectVoiceType(PluginChecker.isLocalFemaleVoiceAvailable() ? ReaderAction.LOC_VOICE_FEMALE
				: ReaderAction.LOC_VOICE_MALE);
		if (isVoiceMode && !isVoicePaused) {
			speakPage();
		}
	}

	public void onVoiceTypeSelected(VoiceTypeItemView item) {
		// The item's tag must be a ReaderAction, or the cast throws.
		voiceType = (ReaderAction) item.getTag();
	}

	public void onTtsPanelTouchStart() {
		isVoiceBlocked = true;
	}

	public void onTtsPanelTouchEnd() {
		isVoiceBlocked = false;
	}
}
