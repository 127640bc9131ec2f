/*
 * Runs the online book reader: it loads a downloaded chapter file or asks the server for chapters,
 * splits the current chapter into pages by estimate, and reads pages aloud through the speech
 * synthesizer. Server answers arrive through BookContentHandler in onBookContent, which fills the
 * chapter list and paginates at a pending offset. The reading position is chapterIndex plus
 * pageIndex into pageStarts, and saveTtsProgress writes it to the bookshelf record. The listeners
 * and controller created in onCreate read and change the speech flags ttsActive, ttsPaused,
 * ttsRestartPending and ttsWaiting.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bysf.client.R;
import com.iflytek.cloud.SpeechSynthesizer;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.httpservice.config.HttpServiceConfig;
import com.obletec.bplusc.login.LoginCallbackTask;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.presenter.BookContentPresenter;
import com.obletec.bplusc.reader.BottomBar;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.MoreViewCallback;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderHelper;
import com.obletec.bplusc.reader.TitleBar;
import com.obletec.bplusc.reader.TtsMoreView;
import com.obletec.bplusc.reader.VoiceTypeItemView;
import com.obletec.bplusc.reader.WapQbActivity;
import com.obletec.bplusc.reader.ui.ColorResolver;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.view.TtsErrorDialog;

import java.util.ArrayList;

/**
 * 在线书籍阅读器：显示书籍的章节内容（下载的章节文件或服务器上的章节），
 * 带顶部操作条、底部工具栏、更多面板、显示与亮度设置、目录书签、阅读进度和语音朗读。
 * Intent extras: CONTENT_ID_TAG, BOOKNAME_TAG, PATH (downloaded chapter text), CHAPTER_ID_TAG,
 * CHAPTER_NUM_TAG.
 */
public class BookReader extends CMActivity {

	/** 应用上下文 */
	static Context appContext;
	/** 竖屏阅读 */
	static boolean isVertical = true;
	/**
	 * Set in onCreate and cleared in onDestroy only while it is still this activity, so an older
	 * reader's teardown cannot unset a newer one.
	 */
	private static BookReader instance;

	private static final String PREFS = "book_reader";
	/**
	 * Font size bounds in scaled pixels; each step changes the size by 2.
	 */
	private static final int MIN_FONT = 12;
	private static final int MAX_FONT = 36;

	Context context;
	final String logTag = "BookReader";
	final Handler handler = new Handler();
	DisplayMetrics displayMetrics;

	// ---- 书籍与章节 ----
	String contentId;
	String bookName;
	String bookAbstract;
	/** 服务器给出的下载类型，null 或 "0" 时不可下载 */
	String downloadType;
	/** 章节 {id, 名称} */
	final ArrayList<String[]> chapters = new ArrayList<String[]>();
	int chapterIndex;
	/**
	 * Null while a chapter is loading; most page and speech methods return early or wait while it
	 * is null.
	 */
	String chapterText;
	/** 当前章节各页的起始位置 */
	final ArrayList<Integer> pageStarts = new ArrayList<Integer>();
	/**
	 * Index into pageStarts of the page on screen.
	 */
	int pageIndex;
	/** 当前页的文字 */
	String pageContent = "";
	/** 全书阅读进度（百分比） */
	float readingProgress;
	/** 用进度条跳转前的位置 {章节, 章内位置} */
	int[] savedPosition;
	BookContentPresenter contentPresenter;

	// ---- 界面 ----
	BookPageView pageView;
	TitleBar titleBar;
	BottomBar bottomBar;
	MoreView moreView;
	ReaderMenuManager menuManager;
	ReaderPopupManager popupManager;
	BookContentsView contentsView;
	ReaderProgressView progressView;
	ReaderDisplaySettingView displaySettingView;
	ReaderLightSettingView lightSettingView;
	TtsMoreView ttsMoreView;
	TtsErrorDialog ttsErrorDialog;
	ReaderAlertDialog retryDialog;

	BookReaderActionHandler actionHandler;
	ReaderControlListener controlListener;
	MoreViewCallback moreViewListener;
	ReaderProgressView.OnProgressChangeListener progressListener;
	ReaderDisplaySettingView.OnSettingChangeListener displaySettingListener;
	ReaderLightSettingView.OnBrightnessChangeListener lightSettingListener;
	LoginCallbackTask shelfLoginCallback;
	LoginCallbackTask commentLoginCallback;
	LoginCallbackTask downloadLoginCallback;

	// ---- 显示设置 ----
	int fontSize;
	float textScale;
	ReaderAction layoutMode;

	// ---- 朗读 ----
	SpeechSynthesizer speechSynthesizer;
	BookReaderTtsListener ttsListener;
	TtsTextParser textParser = new TtsTextParser();
	BookTtsController ttsController;
	TtsSleepTimer ttsProgress;
	/**
	 * Posted 5 seconds after speech starts and after a panel touch ends; removed when a panel
	 * touch starts, on a control click and in onDestroy.
	 */
	final Runnable panelHideTask = new TtsPanelHideTask(this);
	/** 朗读进行中（含暂停） */
	boolean ttsActive;
	boolean ttsPaused;
	boolean isOnlineVoice = true;
	ReaderAction voiceType = ReaderAction.VOICE_FEMALE;
	/** 暂停期间翻页或换了发音人：继续时从当前页重新朗读 */
	boolean ttsRestartPending;
	/** 重新朗读时从上次读到的句子开始 */
	boolean keepTtsPosition = true;
	/** 朗读等待下一章加载 */
	boolean ttsWaiting;
	boolean ttsDirty;
	boolean progressPending;
	boolean needsRefresh;
	boolean isDestroyed;
	/** 正在朗读的句子在当前页中的起始位置，-1 为没有 */
	int highlightIndex = -1;
	int retryCount;

	public static BookReader getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		appContext = getApplicationContext();
		displayMetrics = getResources().getDisplayMetrics();
		setContentView(R.layout.book_reader);

		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		fontSize = prefs.getInt("font_size", 20);
		// Stored names are parsed with valueOf, so every stored value must match a ReaderAction
		// constant.
		layoutMode = ReaderAction.valueOf(prefs.getString("layout_mode", ReaderAction.FORMATSTANDARD.name()));
		textScale = lineSpacing(layoutMode);
		voiceType = ReaderAction.valueOf(prefs.getString("tts_voice", ReaderAction.VOICE_FEMALE.name()));
		// Only the two local voice constants select the local engine; every other voice is online.
		isOnlineVoice = voiceType != ReaderAction.LOC_VOICE_FEMALE && voiceType != ReaderAction.LOC_VOICE_MALE;

		// The handlers get this activity and read its fields directly, so they are created before
		// the views they are attached to.
		actionHandler = new BookReaderActionHandler(this);
		controlListener = new ReaderControlListener(this);
		moreViewListener = new MoreActionListener(this);
		progressListener = new ProgressChangeListener(this);
		displaySettingListener = new DisplaySettingListener(this);
		lightSettingListener = new BrightnessChangeListener(this);
		shelfLoginCallback = new BookLoginCallback(this, ReaderAction.ADDTOBOOKSHELF);
		commentLoginCallback = new BookLoginCallback(this, ReaderAction.COMMENTBUTTON);
		downloadLoginCallback = new BookLoginCallback(this, ReaderAction.DOWNLOAD);
		ttsListener = new BookReaderTtsListener(this);
		ttsController = new BookTtsController(this);

		pageView = (BookPageView) findViewById(R.id.book_page_view);
		pageView.setOnTouchListener(new PageTouchListener(this));
		titleBar = (TitleBar) findViewById(R.id.book_title_bar);
		titleBar.setCallback(actionHandler);
		bottomBar = (BottomBar) findViewById(R.id.book_bottom_bar);
		bottomBar.setListener(actionHandler);
		bottomBar.showDayModeButtons();
		bottomBar.hidePlayButtons();
		contentsView = (BookContentsView) findViewById(R.id.book_contents_view);
		contentsView.setReader(this);
		menuManager = new ReaderMenuManager(this);
		popupManager = new ReaderPopupManager(this);

		ttsMoreView = new TtsMoreView(this, (RelativeLayout) findViewById(R.id.book_reader_root));
		ttsMoreView.setTtsListener(controlListener);
		ttsMoreView.setReaderController(ttsController);
		ttsMoreView.setTimerListener(ttsController);
		ttsMoreView.selectVoiceType(voiceType);

		Intent intent = getIntent();
		contentId = intent.getStringExtra("CONTENT_ID_TAG");
		bookName = intent.getStringExtra("BOOKNAME_TAG");
		// Chapter number from the intent; it is replaced by 0 when a chapter file is read.
		chapterIndex = intent.getIntExtra("CHAPTER_NUM_TAG", 0);
		titleBar.setAddedToBookshelf(contentId != null && BookmarkDatabase.getInstance().contains(contentId));
		applyNightMode(AppConfig.isNightMode());

		String path = intent.getStringExtra("PATH");
		String chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
		chapterText = FileUtil.readFile(path);
		// A readable file gives a one-chapter list named after the book, so a page shows at once;
		// the server answer later replaces the list.
		if (chapterText != null) {
			chapters.add(new String[] { chapterId, bookName });
			chapterIndex = 0;
			paginate(0);
		} else {
			pageView.setText(R.string.bookreader_loading);
		}
		// 书籍信息与章节目录（没有下载的章节时连同章节内容）由服务器给出
		contentPresenter = new BookContentPresenter(new BookContentHandler(this));
		// Chapter content is asked of the server only when no local file was read.
		requestChapter(chapterId, chapterText == null);
	}


	/**
	 * 向服务器请求书籍信息；withContent 时也请求该章节（null 为 CHAPTER_NUM_TAG 所指章节）的内容
	 */
	void requestChapter(String chapterId, boolean withContent) {
		Bundle bundle = new Bundle();
		bundle.putString("contentId", contentId);
		// A chapter id takes precedence; without one, the server is asked by chapter number.
		if (chapterId != null) {
			bundle.putString("chapterId", chapterId);
		} else {
			bundle.putInt("chapterNum", chapterIndex);
		}
		bundle.putBoolean("withContent", withContent);
		contentPresenter.sendRequest(bundle);
	}

	/**
	 * 服务器的应答：书籍信息、目录，以及请求的章节内容
	 */
	void onBookContent(BookContentPresenter.BookContent content) {
		// Null content means the request failed: the page shows a network error only if nothing is
		// on screen yet, and any speech waiting for this chapter is stopped.
		if (content == null) {
			if (chapterText == null) {
				pageView.setText(R.string.network_error_hint);
			}
			if (ttsWaiting) {
				ttsWaiting = false;
				stopTts();
			}
			return;
		}
		bookName = content.name;
		bookAbstract = content.description;
		downloadType = content.downloadType;
		// An empty chapter list in the answer keeps the current list.
		if (!content.chapters.isEmpty()) {
			chapters.clear();
			chapters.addAll(content.chapters);
		}
		contentsView.refresh();
		if (content.text != null) {
			chapterIndex = content.chapterIndex;
			chapterText = content.text;
			// The target offset is pendingOffset plus pendingFraction of the new chapter's length;
			// e.g. a fraction of 0.25 into a 4000-character chapter lands at offset 1000.
			paginate(pendingOffset + (int) (pendingFraction * chapterText.length()));
			pendingOffset = 0;
			// Speech that was waiting on this chapter resumes from the new page.
			if (ttsWaiting) {
				ttsWaiting = false;
				speakCurrentPage();
			}
		}
	}

	// ---------------------------------------------------------------- 分页与翻页

	/**
	 * 按字号、行距和页面大小把当前章节分页，并翻到 offset 所在的页
	 */
	void paginate(int offset) {
		// The page layout is estimated from a square cell of the scaled font size per character,
		// not from measured text.
		float size = fontSize * displayMetrics.scaledDensity;
		int width = pageView.getWidth() > 0 ? pageView.getWidth() : displayMetrics.widthPixels;
		int height = pageView.getHeight() > 0 ? pageView.getHeight() : displayMetrics.heightPixels;
		// Example: 1080 px wide with no padding and 20 sp at scaled density 3 gives 60 px cells
		// and 18 columns; 1920 px high at line spacing 1.4 gives 84 px rows and 22 rows.
		int columns = Math.max(1, (int) ((width - pageView.getPaddingLeft() - pageView.getPaddingRight()) / size));
		int rows = Math.max(1, (int) ((height - pageView.getPaddingTop() - pageView.getPaddingBottom()) / (size * textScale)));
		pageStarts.clear();
		pageStarts.add(0);
		int row = 0;
		int column = 0;
		// A newline or a filled row ends a row; once the row count reaches rows, the next
		// character starts a new page.
		for (int i = 0; i < chapterText.length(); i++) {
			if (row == rows) {
				pageStarts.add(i);
				row = 0;
				column = 0;
			}
			if (chapterText.charAt(i) == '\n' || ++column == columns) {
				row++;
				column = 0;
			}
		}
		pageIndex = 0;
		// Picks the last page whose start is at or before offset, so Integer.MAX_VALUE lands on
		// the last page.
		while (pageIndex + 1 < pageStarts.size() && pageStarts.get(pageIndex + 1) <= offset) {
			pageIndex++;
		}
		pageView.setTextSize(fontSize);
		pageView.setLineSpacing(0, textScale);
		showPage();
	}

	private String pageText(int index) {
		// The last page runs to the end of the chapter.
		int end = index + 1 < pageStarts.size() ? pageStarts.get(index + 1) : chapterText.length();
		return chapterText.substring(pageStarts.get(index), end);
	}

	void showPage() {
		pageContent = pageText(pageIndex);
		// A new page drops any sentence highlight.
		highlightIndex = -1;
		pageView.stopHighlight();
		pageView.setText(pageContent);
		refreshProgress();
	}

	/**
	 * 翻页：到章节末尾时进入下一章（或上一章的最后一页）
	 */
	void turnPage(boolean forward) {
		if (chapterText == null) {
			return;
		}
		// Inside the chapter, only the page index moves. At a chapter edge, the next chapter opens
		// at its start or the previous one at its last page. At the book's edges, a toast is
		// shown.
		if (forward ? pageIndex + 1 < pageStarts.size() : pageIndex > 0) {
			pageIndex += forward ? 1 : -1;
			showPage();
		} else if (forward ? chapterIndex + 1 < chapters.size() : chapterIndex > 0) {
			openChapter(chapterIndex + (forward ? 1 : -1), forward ? 0 : Integer.MAX_VALUE);
			return;
		} else {
			Toast.makeText(this, forward ? R.string.bookreader_reach_end : R.string.bookreader_reach_head,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 暂停中翻页后，继续朗读时从新的一页开始
		if (ttsActive) {
			ttsRestartPending = true;
		}
	}

	/**
	 * 打开第 index 章并翻到 offset 所在的页
	 */
	void openChapter(int index, int offset) {
		// Reopening the loaded chapter only repaginates; otherwise the text is cleared and
		// requested, and onBookContent paginates at pendingOffset.
		if (index == chapterIndex && chapterText != null) {
			paginate(offset);
			return;
		}
		chapterIndex = index;
		chapterText = null;
		pageView.setText(R.string.bookreader_loading);
		pendingOffset = offset;
		// Reset here so a later chapter load cannot reuse an old jump fraction.
		pendingFraction = 0;
		requestChapter(chapters.get(index)[0], true);
	}

	int pendingOffset;
	/** 进度条跳到别的章节时的章内比例，章节到来后换算成位置 */
	float pendingFraction;

	void refreshProgress() {
		int count = Math.max(1, chapters.size());
		// Example: chapter index 2 of 10 chapters and page index 2 of 5 pages give (2 + 3/5) * 100
		// / 10 = 26 percent; max(1, ...) guards an empty chapter list.
		readingProgress = (chapterIndex + (pageIndex + 1f) / pageStarts.size()) * 100f / count;
	}

	void updateProgressPanel() {
		if (chapters.size() > chapterIndex) {
			progressView.setChapterName(chapters.get(chapterIndex)[1]);
		}
	}

	/**
	 * 跳到全书 percent 处，记下跳转前的位置
	 */
	void jumpTo(float percent) {
		savedPosition = new int[] { chapterIndex, pageStarts.get(pageIndex) };
		int count = Math.max(1, chapters.size());
		// Example: 45 percent of 4 chapters is 1.8, so chapter 1 at fraction 0.8; min keeps 100
		// percent inside the last chapter, at fraction 1.0.
		int index = Math.min(count - 1, (int) (percent * count / 100f));
		float inChapter = percent * count / 100f - index;
		if (index == chapterIndex) {
			paginate((int) (inChapter * chapterText.length()));
		} else {
			openChapter(index, 0);
			// Set after openChapter, which zeroes it, so onBookContent applies this fraction to
			// the new chapter's length.
			pendingFraction = inChapter;
		}
	}

	/**
	 * 保存阅读位置（书在书架上时写入书架的书签记录）
	 */
	void saveTtsProgress() {
		// Nothing is saved until a chapter is loaded and the book has an id.
		if (contentId == null || chapterText == null || chapters.isEmpty()) {
			return;
		}
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("chapter_id", chapters.get(chapterIndex)[0]);
		values.put("chapter_name", chapters.get(chapterIndex)[1]);
		// The position is the page start plus the spoken sentence offset, or just the page start
		// when nothing is highlighted.
		values.put("position", pageStarts.get(pageIndex) + Math.max(0, highlightIndex));
		values.put("read_progress", String.valueOf((int) readingProgress));
		values.put("update_order", System.currentTimeMillis());
		BookmarkDatabase.getInstance().update(values, "content_id=?", new String[] { contentId });
	}

	// ---------------------------------------------------------------- 菜单与面板

	/**
	 * 显示菜单：打开 action 对应的面板
	 */
	void performAction(ReaderAction action) {
		actionHandler.onReaderAction(action);
	}

	void hideMenus() {
		menuManager.reset();
		if (ttsMoreView.isShown()) {
			ttsMoreView.hideTtsPanel();
		}
	}

	void leaveReader() {
		saveTtsProgress();
		finish();
	}

	void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.bookreader_share_text, bookName));
		startActivity(Intent.createChooser(intent, getString(R.string.bookreader_share)));
	}

	/**
	 * 在内置浏览器中打开网站上本书的页面（评论、月票、评分、赠送等）
	 */
	void openWapPage(int titleId, String page) {
		Intent intent = new Intent(this, WapQbActivity.class);
		intent.putExtra(WapQbActivity.TITLE_TAG, getString(titleId));
		// The address is the service base URL plus /r/<page>.a, with the book id as bid.
		intent.putExtra(WapQbActivity.URL_TAG, HttpServiceConfig.getBaseUrl() + "/r/" + page + ".a?bid=" + contentId);
		startActivity(intent);
	}

	static void saveNightMode(boolean night) {
		AppConfig.setNightMode(night);
		AppConfig.commit();
	}

	void applyNightMode(boolean night) {
		ColorResolver.setNightMode(night);
		pageView.setBackgroundColor(getResources().getColor(night ? R.color.readerpage_night_bg_color : R.color.readerpage_day_bg_color));
		pageView.setTextColor(getResources().getColor(night ? R.color.readerpage_night_text_color : R.color.bookreader_title_color));
		// The more panel may not exist yet, so it is recolored only when present.
		if (moreView != null) {
			moreView.updateTextColors();
		}
	}

	void refreshTheme() {
		bottomBar.updateDayNightMode(AppConfig.isDayMode());
		titleBar.refreshBookmark();
	}

	/**
	 * 切换横竖屏
	 */
	void switchOrientation() {
		// Flips a static flag, so the choice carries over to the next reader opened in this
		// process.
		isVertical = !isVertical;
		setRequestedOrientation(isVertical ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		menuManager.dismiss();
	}

	/**
	 * 页面大小变了（第一次布局、横竖屏切换）：重新分页，停在原来的位置
	 */
	void onPageSizeChanged() {
		if (chapterText != null) {
			// Repaginates from the first character of the current page, so that text stays on
			// screen.
			paginate(pageStarts.get(pageIndex));
		}
	}

	/**
	 * 显示设置变化：字号加减或版式（行距）
	 */
	void applyDisplaySetting(ReaderAction action) {
		if (action == ReaderAction.FONTDECREASE) {
			// Each tap moves the size by 2 within 12 to 36; e.g. 36 plus 2 stays 36.
			fontSize = Math.max(MIN_FONT, fontSize - 2);
		} else if (action == ReaderAction.FONTINCREASE) {
			fontSize = Math.min(MAX_FONT, fontSize + 2);
		} else {
			// Any other action is taken as a layout mode and saved as such.
			layoutMode = action;
			textScale = lineSpacing(action);
		}
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putInt("font_size", fontSize)
				.putString("layout_mode", layoutMode.name()).commit();
		displaySettingView.init(fontSize, textScale, layoutMode);
		if (chapterText != null) {
			paginate(pageStarts.get(pageIndex));
		}
	}

	static float lineSpacing(ReaderAction layout) {
		return layout == ReaderAction.FORMATCOMPACT ? 1.1f : layout == ReaderAction.FORMATLOOSE ? 1.8f : 1.4f;
	}

	// ---------------------------------------------------------------- 朗读

	boolean isTtsReady() {
		return speechSynthesizer != null;
	}

	void startTts() {
		// A local voice without its plugin shows a toast in checkTtsSupport, and speech does not
		// start.
		if (chapterText == null || !checkTtsSupport()) {
			return;
		}
		// The synthesizer is created on first use and kept until onDestroy.
		if (speechSynthesizer == null) {
			speechSynthesizer = SpeechSynthesizer.createSynthesizer(this);
		}
		ttsActive = true;
		ttsPaused = false;
		ttsRestartPending = false;
		menuManager.dismiss();
		ttsMoreView.showWithDelay();
		handler.postDelayed(panelHideTask, 5000);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ReaderHelper.getInstance(this).onPlayStarted();
		speakCurrentPage();
	}

	/**
	 * 朗读当前页：keepTtsPosition 时从上次读到的句子开始，否则从页首开始
	 */
	void speakCurrentPage() {
		if (chapterText == null) {
			ttsWaiting = true;
			return;
		}
		// 横屏时朗读监听记下 highlightIndex，竖屏时书页记下高亮的句子
		int reading = Math.max(highlightIndex, pageView.highlightStart);
		// An offset of 0 or below starts at the page top; a positive offset is clamped to the page
		// length before the substring.
		int start = keepTtsPosition && reading > 0 ? Math.min(reading, pageContent.length()) : 0;
		textParser.offset = start;
		speakText(pageContent.substring(start));
	}

	/**
	 * 朗读一段文字；null 表示本章已读完：下一章在加载时等它，否则全书读完
	 */
	void speakText(String text) {
		if (text == null) {
			// While the next chapter is loading, a null text is ignored, and onBookContent
			// restarts speech once the chapter arrives.
			if (!ttsWaiting) {
				Toast.makeText(this, R.string.bookreader_reach_end, Toast.LENGTH_SHORT).show();
				stopTts();
			}
			return;
		}
		// Engine, voice and speed are set again before every utterance, so a changed choice
		// applies from the next one.
		speechSynthesizer.setParameter(SpeechSynthesizer.ENGINE_TYPE, isOnlineVoice ? SpeechSynthesizer.TYPE_CLOUD : "local");
		speechSynthesizer.setParameter(SpeechSynthesizer.VOICE_NAME, voiceType.name().toLowerCase());
		// The saved speed of 1 to 9 is sent as 10 to 90.
		speechSynthesizer.setParameter(SpeechSynthesizer.SPEED, String.valueOf(AppConfig.getTtsSpeed() * 10));
		ttsMoreView.setPlayState(true, true);
		speechSynthesizer.startSpeaking(text, ttsListener);
	}

	String getNextPageText() {
		// Null means the chapter has no further page.
		return pageIndex + 1 < pageStarts.size() ? pageText(pageIndex + 1) : null;
	}

	/**
	 * 朗读翻到下一页：本章读完时加载下一章，朗读等它到来
	 */
	void prepareNextPage() {
		textParser.offset = 0;
		if (pageIndex + 1 < pageStarts.size()) {
			pageIndex++;
			showPage();
		} else if (chapterIndex + 1 < chapters.size()) {
			// At the chapter's end, speech waits for the next chapter; at the book's end, nothing
			// changes here.
			ttsWaiting = true;
			openChapter(chapterIndex + 1, 0);
		}
	}

	void resetTtsState() {
		textParser.offset = 0;
		pageView.stopHighlight();
	}

	void pauseTts() {
		speechSynthesizer.pauseSpeaking();
		ttsPaused = true;
		// Pausing also pauses the sleep timer and marks it for updateTtsState to resume; it then
		// gives up audio focus and saves the position.
		if (ttsProgress != null) {
			ttsProgress.pause();
			progressPending = true;
		}
		ReaderHelper.getInstance(this).onPlayStopped();
		saveTtsProgress();
	}

	void continueReading() {
		if (ttsActive && ttsPaused) {
			// Resuming goes through the TTSBUTTON action, the same path as the play button.
			actionHandler.onReaderAction(ReaderAction.TTSBUTTON);
		}
	}

	void resetTtsSource() {
		speechSynthesizer.stopSpeaking();
		ttsRestartPending = false;
	}

	/**
	 * 朗读已结束（会话不再继续）：停止引擎、定时和高亮
	 */
	void onTtsStopped() {
		if (speechSynthesizer != null) {
			speechSynthesizer.stopSpeaking();
		}
		// Clears every speech flag, so the next start is a fresh session.
		ttsActive = false;
		ttsPaused = false;
		ttsRestartPending = false;
		ttsWaiting = false;
		highlightIndex = -1;
		pageView.stopHighlight();
		// Dropping the timer ends the sleep countdown for this session.
		if (ttsProgress != null) {
			ttsProgress.pause();
			ttsProgress = null;
		}
		progressPending = false;
		ttsMoreView.resetTimerView();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		saveTtsProgress();
	}

	void stopTts() {
		onTtsStopped();
		// On top of onTtsStopped, this shows the idle play state, hides the panel and releases
		// audio focus.
		ttsMoreView.setPlayState(false, false);
		if (ttsMoreView.isShown()) {
			ttsMoreView.hideTtsPanel();
		}
		ReaderHelper.getInstance(this).onPlayStopped();
	}

	void restartTts() {
		// Without a synthesizer this is a first start, which also shows the panel and takes audio
		// focus.
		if (speechSynthesizer == null) {
			startTts();
			return;
		}
		speechSynthesizer.stopSpeaking();
		ttsActive = true;
		ttsPaused = false;
		ttsRestartPending = false;
		speakCurrentPage();
	}

	/**
	 * 重新朗读的页面还在加载时，朗读等它到来
	 */
	void checkWaitFragment() {
		if (chapterText == null) {
			ttsWaiting = true;
		}
	}

	/**
	 * 选中的发音人可用：本地发音人需要语音插件
	 */
	boolean checkTtsSupport() {
		if (!isOnlineVoice && !PluginChecker.isLocalVoiceInstalled()) {
			Toast.makeText(this, R.string.tts_local_voice_missing, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 换用在线或本地引擎（及刚选的发音人）：朗读中立即从当前句重读，暂停中继续时重读
	 */
	void setTtsOnline(boolean online) {
		isOnlineVoice = online;
		// While paused, the engine switch waits for resume through ttsRestartPending; while
		// playing, speech restarts at once; when idle, only the flag changes.
		if (ttsActive && ttsPaused) {
			ttsRestartPending = true;
		} else if (ttsActive) {
			restartTts();
		}
	}

	void updateTtsState() {
		updateTtsState(ttsActive && !ttsPaused);
	}

	/**
	 * 按播放状态更新朗读面板；恢复播放时继续暂停的定时
	 */
	void updateTtsState(boolean playing) {
		// A timer paused along with speech restarts only when playback resumes.
		if (playing && progressPending && ttsProgress != null) {
			ttsProgress.resume();
			progressPending = false;
		}
		ttsMoreView.setPlayState(playing, false);
	}

	void fetchPlayPosition() {
		showPage();
		ttsActive = true;
		ttsPaused = false;
	}

	void refreshReader() {
		pageView.invalidate();
	}

	void onControlClick(android.view.View view) {
		handler.removeCallbacks(panelHideTask);
		ttsMoreView.toggleVisibility();
	}

	void reloadTtsPlayback() {
		restartTts();
	}

	/**
	 * 定时关闭：TIMER10/30/60/120 分钟后停止朗读
	 */
	void localTimerAction(ReaderAction action) {
		// Any action other than TIMER10, 30 or 60 gives 120 minutes; e.g. TIMER30 becomes
		// 1,800,000 ms.
		int minutes = action == ReaderAction.TIMER10 ? 10 : action == ReaderAction.TIMER30 ? 30
				: action == ReaderAction.TIMER60 ? 60 : 120;
		// An earlier timer is paused before it is replaced.
		if (ttsProgress != null) {
			ttsProgress.pause();
		}
		ttsProgress = new TtsSleepTimer(this, minutes * 60000L);
		ttsMoreView.showTimerIcon();
		ttsProgress.resume();
		progressPending = false;
		// A timer set while speech is paused starts paused and waits for resume.
		if (ttsPaused) {
			ttsProgress.pause();
			progressPending = true;
		}
	}

	static void startHqTtsActivity() {
		if (instance != null) {
			instance.openWapPage(R.string.tts_hq_title, "hqtts");
		}
	}

	static void updateTtsProgress(BookReader reader) {
		reader.refreshProgress();
	}

	/**
	 * 在线朗读出错时换用本地发音人继续朗读当前页
	 */
	void startLocalTts(boolean keepPosition) {
		isOnlineVoice = false;
		// The female local voice is preferred when it is available.
		voiceType = PluginChecker.isLocalFemaleVoiceAvailable() ? ReaderAction.LOC_VOICE_FEMALE : ReaderAction.LOC_VOICE_MALE;
		ttsMoreView.selectVoiceType(voiceType);
		// keepTtsPosition holds the given value only for this call and is then set back to true.
		keepTtsPosition = keepPosition;
		speakCurrentPage();
		keepTtsPosition = true;
	}

	void handleNetworkError() {
		retryCount++;
		// Counts a retry and ends the session without hiding the panel or giving up audio focus,
		// unlike stopTts.
		onTtsStopped();
	}

	void restartOnlineTts(boolean keepPosition) {
		keepTtsPosition = keepPosition;
		speakCurrentPage();
		keepTtsPosition = true;
	}

	void handleTtsError(int code) {
		Toast.makeText(this, getString(R.string.tts_error, code), Toast.LENGTH_SHORT).show();
		stopTts();
	}

	void showLocalVoiceError() {
		Toast.makeText(this, R.string.tts_local_voice_error, Toast.LENGTH_SHORT).show();
		stopTts();
	}

	/**
	 * 朗读面板选中了发音人：保存，下一次朗读时换用
	 */
	public void onVoiceTypeSelected(VoiceTypeItemView item) {
		ReaderAction voice = (ReaderAction) item.getTag();
		// Choosing the current voice again skips the preference write.
		if (voice == voiceType) {
			return;
		}
		voiceType = voice;
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("tts_voice", voice.name()).commit();
	}

	public void onTtsPanelTouchStart() {
		handler.removeCallbacks(panelHideTask);
	}

	public void onTtsPanelTouchEnd() {
		handler.removeCallbacks(panelHideTask);
		handler.postDelayed(panelHideTask, 5000);
	}

	@Override
	protected void onPause() {
		saveTtsProgress();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Set first, so BookContentHandler drops answers that arrive during or after teardown.
		isDestroyed = true;
		// Removes pending tasks such as the panel hide task.
		handler.removeCallbacksAndMessages(null);
		contentPresenter.destroy();
		if (speechSynthesizer != null) {
			speechSynthesizer.destroy();
		}
		if (ttsProgress != null) {
			ttsProgress.pause();
		}
		popupManager.dismiss();
		ReaderHelper.getInstance(this).release();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
