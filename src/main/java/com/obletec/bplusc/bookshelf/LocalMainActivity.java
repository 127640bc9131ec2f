/*
 * Main screen of the reading app. It keeps one live instance in a static field and builds a
 * four-tab screen: bookshelf, bookstore, news and personal. The tab views are swapped into one
 * content container, and launch and re-launch intents are routed to the right tab or reader.
 * Startup runs in onCreate through initFirst, initApp and initFlag, then calls init either
 * directly or when the welcome page returns through onActivityResult. That result path also
 * requests welcome pictures and calls refreshView, which sets the static initCompleteFlag that
 * onNewIntent, onDestroy and clear test before doing their full work. Key events, title bar state
 * and the search, back and setting clicks all depend on currentTab, which switchTab keeps in step
 * with the bottom navigation and the container.
 */
package com.obletec.bplusc.bookshelf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.PaperWelcomeDbHelper;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.database.form.ImageInfo;
import com.obletec.bplusc.database.form.NewsCatalogData;
import com.obletec.bplusc.database.form.PaperCatalogData;
import com.obletec.bplusc.gexin.GexinSdkMsgReceiver;
import com.obletec.bplusc.gexin.PushEventReporter;
import com.obletec.bplusc.httpservice.block.NewFunctionRemindPageActivity;
import com.obletec.bplusc.httpservice.block.parser.WelcomePictureParser;
import com.obletec.bplusc.httpservice.common.ClientInfo;
import com.obletec.bplusc.httpservice.download.ThirdFileDownloadQueue;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.SmsAckStore;
import com.obletec.bplusc.plugin.PluginLoader;
import com.obletec.bplusc.plugin.PluginRegistry;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.LocalMainPresenter;
import com.obletec.bplusc.presenter.WelcomePicturePresenter;
import com.obletec.bplusc.presenter.result.ResultData;
import com.obletec.bplusc.reader.BookmarkSyncHelper;
import com.obletec.bplusc.reader.LoadingDialog;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.channel.BookstoreChannels;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadManager;
import com.obletec.bplusc.reader.theme.ReaderThemeManager;
import com.obletec.bplusc.reader.ui.ColorResolver;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.reader.ui.mainscreen.MainPageBottomNavigationView;
import com.obletec.bplusc.reader.ui.mainscreen.PageListener;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.reader.ui.mainscreen.TabSelectListener;
import com.obletec.bplusc.settings.ScreenBrightnessUtil;
import com.obletec.bplusc.settings.SettingActivity;
import com.obletec.bplusc.settings.SettingView;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.util.AppUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.util.SystemUiHelper;
import com.obletec.bplusc.view.FloatingIcon;
import com.obletec.bplusc.view.WelcomePicture;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.websearch.WebSearchResultPage;
import com.neusoft.qixuetong.catalog.PaperCatalogs;
import com.neusoft.qixuetong.ui.NewsView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 程序主Activity,应用启动入口
 */
public class LocalMainActivity extends SuperAbstractActivity {

	/*********************************************** 常量 *************************************************/

	/**
	 * 全网搜地址
	 */
	private static String searchUrl = "http://wap.reader.example/hybc/p/search_android.jsp?vt=3";

	/**
	 * 离线是否开启的标志
	 */
	public static boolean offlineDownloadFlag = true;

	/**
	 * The running main screen. It is set in onCreate and set to null in clear. While it is
	 * non-null and not finishing, onCreate finishes any second copy at once. getInstance returns
	 * it, and getReaderView hands it to the bookshelf.
	 */
	static LocalMainActivity instance;

	/**
	 * Always this activity once onCreate has run. It is used for toasts, dialogs, intents and the
	 * push and config calls.
	 */
	Context context;

	/** 当前tab索引 **/
	int currentTab;

	/** 开机默认启动的tab */
	public static int defaultTab = 3;

	/**
	 * 书架 书城 资讯 个人 TAB下的视图页面
	 */
	public LocalBookShelf localBookShelf;
	/**
	 * Built in initView. The bookstore channels come from a string resource array and the news
	 * channels from PaperCatalogs; clear drops both.
	 */
	public NewsView bookstoreView;
	/**
	 * Static, so it outlives a single activity instance. clear releases it and sets it to null.
	 */
	public static SettingView settingView;
	public NewsView newsView;

	// 资讯列表
	NewsCatalogData newsCatalog;
	/**
	 * News channel list parsed from PaperCatalogs under AppConfig's catalog key. initView reloads
	 * it only when it is null or empty.
	 */
	ArrayList catalogList;
	private ArrayList bookstoreItems;
	private PaperCatalogData paperCatalog;
	private LoadingDialog loadingDialog;

	/** 程序初始化完成的标识 */
	private static boolean initCompleteFlag;

	/**
	 * Set in initView. The first selectDefaultTab also selects the bottom navigation tab for
	 * startTab and then clears this; later calls only switch the content.
	 */
	private boolean tabRestorePending = false;
	/**
	 * Set in initView and cleared by the first selectBookstoreTab call.
	 */
	private boolean bookstoreRestorePending = false;
	/**
	 * Set on a first launch in refreshView. The loading dialog is shown once: at once if the
	 * bookshelf is the current tab, otherwise by the next switchTab(0). Either path clears the
	 * flag.
	 */
	private boolean scrawlPending = false;

	/**
	 * Tab index (0 bookshelf, 1 bookstore, 2 news) used by initView when a network is available
	 * and by selectDefaultTab.
	 */
	private int startTab = 1;

	public final String tag = "LocalMainActivity";
	/**
	 * Launcher broadcast actions used by removeShortcut and by refreshView to delete and add home
	 * screen shortcuts.
	 */
	private final String launcherUninstallAction = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	private final String launcherInstallAction = "com.android.launcher.action.INSTALL_SHORTCUT";

	// 程序首页
	private String bookshelfUrl = "http://wap.reader.example/hybc/p/yuedu_android.jsp?vt=3";

	/**
	 * The listeners and handlers below each receive this activity when they are created.
	 */
	PageListener pageListener = new LocalPageListener(this);
	private TabSelectListener tabSelectListener = new LocalTabSelectListener(this);
	private Handler refreshHandler = new WelcomeDataHandler(this);
	private final String loadingTag = "Loading";

	/*********************************************** 变量 *************************************************/

	/**
	 * 是否已显示欢迎界面
	 */
	public boolean welcomeShown = false;

	/** 本地版主视图对象 */
	private View localMainView;

	/**
	 * 内容页引用
	 */
	public RelativeLayout localContentView;

	/**
	 * 根页面引用
	 */
	private View contentRootView;
	/**
	 * 内容容器引用
	 */
	public FrameLayout contentContainer;

	/** 底部导航控件 */
	public MainPageBottomNavigationView bottomNavigation;

	/**
	 * Filled by parseWelcomePictures from a server result and written to the database by
	 * saveWelcomePictures; clear empties it.
	 */
	ArrayList welcomePictures = new ArrayList();

	/**
	 * Both polling values come from the same result as welcomePictures and are copied into every
	 * stored welcome row.
	 */
	String pollingType = "";
	String pollingTime = "";
	/**
	 * updateMenuFlags clamps this to zero and sets hasPendingUrl from pendingUrl. Because
	 * pendingUrl starts as "", hasPendingUrl becomes true unless pendingUrl is set to null.
	 */
	private int pendingOffset = 0;
	public boolean hasPendingUrl = false;
	private String pendingUrl = "";
	private String pendingTitle = "";
	private String pendingKeyword = null;
	/**
	 * The LocalLoginUtil singleton. It is assigned in init, fetched again in onActivityResult if
	 * still null, and released in clear.
	 */
	LocalLoginUtil smsWakeupHelper;

	/**
	 * Holds the four tab views in tab order, so index 0 to 3 equals the tab number that switchTab
	 * puts into the container.
	 */
	private ArrayList tabViews;

	/**
	 * Both flags are set from a wake-up or new intent. onLaunchTabSelect shows the bookshelf
	 * instead of the default tab when either is true.
	 */
	public boolean fromSharePage;
	public boolean fromDownloadNotice;
	/**
	 * Set when the launch intent came from an office notice. onResume then starts the external
	 * office reader once, unless a TTS start or officeResumePending holds it back.
	 */
	boolean officeNoticePending;
	private boolean startTtsFlag;

	/** 置为true时，onResume中不启动办公阅读器 */
	private boolean ttsPending;
	public boolean firstRun = true;
	/** 由外部intent唤起后，本次onResume不启动办公阅读器 */
	private boolean officeResumePending;
	/**
	 * Eye protection toggle on the bookshelf layout. onResume picks its open or closed image from
	 * AppConfig.
	 */
	ImageView eyeProtectionView;

	/**
	 * Created in onActivityResult after the welcome page. It delivers welcome picture data to
	 * refreshHandler and is destroyed in clear.
	 */
	private WelcomePicturePresenter dataPresenter;

	LocalMainPresenter presenter;
	public ReaderAlertDialog confirmDialog;
	public ReaderAlertDialog noticeDialog;

	/** 视图初始化结束的标志 */
	private boolean initViewDone;
	/** 是否从办公通知启动 */
	private boolean fromOfficeNotice;
	/** onResume时切换到个人tab的标志 */
	private boolean refreshRequested;
	/**
	 * Time of the last back press, in milliseconds, used by exitOnDoubleBack. A value of 0 means
	 * no earlier press.
	 */
	private long lastBackTime = 0;// 记录返回的时间
	Handler uiHandler = new EmptyHandler(this);

	/**
	 * Set by loadNewsCatalog when no saved catalog list could be parsed and the default list was
	 * written instead.
	 */
	private boolean catalogFetchFailed = false;
	private String personalUrl = "http://wap.reader.example/hbc/p/MyPHomepage.jsp?vt=3";

	/**
	 * 全网搜默认的基础地址
	 */
	private final String searchBaseUrl = "http://wap.reader.example/rbc/p/t_search.jsp?";

	/**
	 * 欢迎界面返回码
	 */
	private static final int REQUEST_COVER_WELCOME = 0x01;

	/**
	 * Request code for the personal setting page. On its result the personal tab is rebuilt if it
	 * is still the current one.
	 */
	private static final int REQUEST_PERSONAL_SETTING = 0x141;

	/**
	 * Receiver object created with this activity; the code in this class does not register it.
	 */
	private BroadcastReceiver networkReceiver = new OfficeStateReceiver(this);

	/**
	 * 消息处理
	 */
	public Handler mainHandler = new LocalMainHandler(this);

	/**
	 * Static so helpers that hold only the activity can reset the tab index. It changes neither
	 * the bottom navigation nor the container; a later switchTab does that.
	 */
	static void resetCurrentTab(LocalMainActivity activity) {
		activity.currentTab = 0;
	}

	/**
	 * 把assets中的js文件复制到指定目录
	 **/
	private static void copyJsFiles(Context context, String path) {
		// The three script files are copied from the app assets into path under these fixed names.
		String jqueryFilePath = path + "jquery-1.8.2.min.js";
		String zeptoFilePath = path + "zepto.js";
		String atclientFilePath = path + "b2c-at-client.js";
		// mkdir creates only the last directory level of path.
		File pathFile = new File(path);
		if (!pathFile.exists()) {
			pathFile.mkdir();
		}
		// Each file is copied only when it is absent, so an existing copy is never replaced. Any
		// exception stops the remaining copies and is only printed.
		try {
			int byteCount;
			// One 7 KB buffer is reused for all three copies.
			byte[] buffer = new byte[1024 * 7];

			if (!(new File(jqueryFilePath).exists())) {  //js文件不存在
				InputStream inStream = context.getResources().getAssets().open(
						"js/jquery-1.8.2.min.js");  //读入原文件
				// false opens the target for overwrite, not append.
				FileOutputStream fs = new FileOutputStream(jqueryFilePath, false);
				// read returns -1 at the end of the asset, which ends the loop.
				while ((byteCount = inStream.read(buffer)) > 0) {
					fs.write(buffer, 0, byteCount);
				}
				fs.close();
				inStream.close();
			}
			if (!(new File(zeptoFilePath).exists())) {  //js文件不存在
				InputStream inStream = context.getResources().getAssets().open("js/zepto.js");  //读入原文件
				FileOutputStream fs = new FileOutputStream(zeptoFilePath, false);
				while ((byteCount = inStream.read(buffer)) > 0) {
					fs.write(buffer, 0, byteCount);
				}
				fs.close();
				inStream.close();
			}
			if (!(new File(atclientFilePath).exists())) {  //js文件不存在
				InputStream inStream = context.getResources().getAssets()
						.open("js/b2c-at-client.js");  //读入原文件
				FileOutputStream fs = new FileOutputStream(atclientFilePath, false);
				while ((byteCount = inStream.read(buffer)) > 0) {
					fs.write(buffer, 0, byteCount);
				}
				fs.close();
				inStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the startup sequence once per process-level instance. A second copy created while the
	 * first is alive finishes at once. Otherwise window features are set, the init steps run, and
	 * either init is called now or the welcome page is started for a result.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("startup", "[LocalMainActivity] onCreate 1");
		super.onCreate(savedInstanceState);

		// initCompleteFlag is static and stays as the running instance set it. This copy is not
		// instance, so its onDestroy takes the short path without clear().
		if (instance != null && !instance.isFinishing()) {
			Logger.debug("startup", "[LocalMainActivity] onCreate finish");
			finish();
			return;
		} else {
			// requestWindowFeature must come before setContentView, which runs later in initView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFormat(PixelFormat.TRANSPARENT);
			getWindow().setBackgroundDrawableResource(R.color.white);
			try {
				// The menu key flag is looked up by reflection, so a platform without that field
				// throws here and the exception is caught.
				if (instance != null) {
					instance.getWindow().addFlags(
							WindowManager.LayoutParams.class
									.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			context = this;
			// The instance must be set before init steps that reach it through getInstance or
			// getReaderView.
			instance = this;

			AppContext.init();
			AppContext.setup(getApplicationContext());

			// initFirst resets downloads and client info, initApp sets up config and storage
			// tracking, and initFlag resets the static flags, including initCompleteFlag to false,
			// until refreshView runs.
			initFirst();
			initApp();
			initFlag();

			// 初始化欢迎界面
			Logger.debug("startup", "[LocalMainActivity] initWelcome 1");
			// 恢复欢迎界面是否已显示的状态
			if (savedInstanceState != null) {
				// A recreated activity restores this so it does not show the welcome page a second
				// time; the value is saved in onSaveInstanceState.
				welcomeShown = savedInstanceState.getBoolean("mHasShowWelcomeView", false);
			}

			// 是否启动TTS界面
			Intent intent = getIntent();
			startTtsFlag = intent.getBooleanExtra("tag_start_tts", false);
			fromOfficeNotice = intent.getBooleanExtra("from_office_notice", false);

			// An office notice launch cancels any TTS start and leaves officeNoticePending for
			// onResume to act on.
			if (fromOfficeNotice) {
				officeNoticePending = true;
				startTtsFlag = false;
				ttsPending = false;
			}

			boolean showWelcome = true;

			if (startTtsFlag) {
				// 启动TTS界面
				Intent ttsIntent = new Intent(LocalMainActivity.this, TTSManagement.class);
				ttsIntent.putExtra("tag_start_tts", true);
				ttsIntent.putExtra("above_office", false);
				startActivity(ttsIntent);
				// Cleared right after the start so the office reader check in onResume does not
				// see a stale TTS flag.
				startTtsFlag = false;
				showWelcome = false;
			}

			// When the TTS screen was started, the welcome page is skipped. Otherwise the welcome
			// page reports back through onActivityResult with request code REQUEST_COVER_WELCOME,
			// which runs init().
			if (welcomeShown || !showWelcome) {
				// 初始化程序
				init();
			} else {
				// 启动欢迎界面
				final Intent welcomeIntent = new Intent(this, WelcomePageActivity.class);
				// The welcome page's result arrives in onActivityResult under
				// REQUEST_COVER_WELCOME, where init and refreshView run.
				startActivityForResult(welcomeIntent, REQUEST_COVER_WELCOME);
				StorageUtil.clearResponseCache();
			}
			Logger.debug("startup", "[LocalMainActivity] initWelcome 2");
			Logger.debug("startup", "[LocalMainActivity] onCreate 2");
		}
	}

	private void initFirst() {
		Logger.debug("startup", "[LocalMainActivity] initFirst 1");
		// The service's running flag is read on the UI thread before the background thread starts
		// and is passed to it.
		boolean serviceRunning = DownloadContentService.isRunning;
		new Thread(new DownloadResetRunnable(this, serviceRunning)).start();
		// On the first run the channel id from resources is stored; later runs reuse the stored
		// one. ClientInfo gets the same value in both cases.
		if (AppConfig.getChannelId() == null) {
			AppConfig.setChannelId(getResources().getString(R.string.channel_id));
			ClientInfo.setChannelId(getResources().getString(R.string.channel_id));
		} else {
			ClientInfo.setChannelId(AppConfig.getChannelId());
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ClientInfo.setScreenSize(metrics.widthPixels, metrics.heightPixels);
		NetworkStateManager.getInstance().init();
		AppUtil.getInstance();
		AppUtil.onEvent(this, "start_app", "sa_start_app");
		// Copies the bundled script files into the app's private data directory (see copyJsFiles).
		copyJsFiles(this, "/data/data/com.bysf.client/jquery/");
		LocalLoginUtil.getInstance().initialize();
		Logger.debug("startup", "[LocalMainActivity] initFirst 2");
	}

	/**
	 * 程序初始化方法
	 */
	public final void init() {
		// Builds the views first, so the tab calls below (selectDefaultTab, showBookshelf) find
		// the navigation and tab views in place. It then handles the launch intent and starts the
		// download service.
		Logger.debug("startup", "[LocalMainActivity] init 1");
		this.initView();
		Logger.debug("wakeup", "[SMS_wakeup] onCreate() 14");
		this.refreshRequested = false;
		String version = AppContext.getVersion();
		String savedVersion = AppConfig.getVersionName();

		// When the running version differs from the stored version name (a stored null counts as
		// different), the order type is reset to "0" and the upgrade and new-function flags are
		// set. showPendingRemind later consumes the new-function flag.
		if (version != null && !version.equals(savedVersion)) {
			AppConfig.setOrderType(String.valueOf(0));
			AppConfig.setFirstStartAfterUpgrade(true);
			AppConfig.setNewFunctionRemind(true);
		}

		this.smsWakeupHelper = LocalLoginUtil.getInstance();

		Intent intent = getIntent();
		Logger.debug("tag", "LocalMainActivity : intent.getBooleanExtra(SMS_wakeup.SMS, false) = "
				+ intent.getBooleanExtra("SMS", false));
		// An SMS wake-up carries the real intent under "SMS_wakeupintent". With IS_FROM_DOWNLOAD a
		// reader is opened through handleNotificationIntent; otherwise the share and download
		// flags are read from the wrapped intent and passed to the helper.
		if (intent.getBooleanExtra("SMS", false)) {
			if (intent.getBooleanExtra("IS_FROM_DOWNLOAD", false)) {
				Logger.debug("wakeup", "[SMS_wakeup] onCreate() 16");
				this.smsWakeupHelper.checkWakeup();
				Intent i = (Intent) getIntent().getExtras().get("SMS_wakeupintent");
				handleNotificationIntent(i);

			} else {
				Logger.debug("wakeup", "[SMS_wakeup] onCreate() 17");
				Intent i = (Intent) getIntent().getExtras().get("SMS_wakeupintent");
				this.fromSharePage = i.getBooleanExtra("isFromSharePage", false);
				this.fromDownloadNotice = i.getBooleanExtra("isFromDownloadNotice", false);
				this.smsWakeupHelper.handleWakeupIntent(i);
			}

		} else {
			Logger.debug("wakeup", "[SMS_wakeup] onCreate() 15");
			this.smsWakeupHelper.checkWakeup();
			// A wake-up asking to return to the bookstore goes to the default tab when a network
			// is available, and to the bookshelf when offline.
			if (intent.getBooleanExtra("from_sms_wakeup", false)
					&& intent.getBooleanExtra("return_bookstore", false)) {
				if (NetworkStateManager.getInstance().isNetworkAvailable()) {
					selectDefaultTab();
				} else {
					showBookshelf();
				}

			}
		}

		ClientInfo.refresh();
		Intent serviceIntent = new Intent(LocalMainActivity.this, DownloadContentService.class);
		// The stopped flag is reset before startService so the service does not see a stale stop
		// request from an earlier exit.
		DownloadContentService.isStopped = false;
		startService(serviceIntent);
		Logger.debug("startup", "[LocalMainActivity] init 2");
	}

	/**
	 * Parses the saved catalog list. If it is missing or empty, it records the failure and saves
	 * the default list, then parses again. For example, an empty saved list leads to the defaults
	 * being stored, and newsCatalog becomes the first default entry, or null if even that parse
	 * yields nothing.
	 */
	final void loadNewsCatalog() {
		ArrayList catalogs = PaperCatalogs.parseCatalogList(AppConfig.getCatalogKey());
		if (catalogs == null || catalogs.size() == 0) {
			catalogFetchFailed = true;
			PaperCatalogs.saveDefaultCatalogList();
		}

		ArrayList reloaded = PaperCatalogs.parseCatalogList(AppConfig.getCatalogKey());
		if (reloaded != null && reloaded.size() > 0) {
			newsCatalog = (NewsCatalogData) reloaded.get(0);
		} else {
			newsCatalog = null;
		}
	}

	/**
	 * 非下载服务运行时，把未完成的下载置为暂停，并暂停正在下载的插件
	 */
	static void pauseUnfinishedDownloads(LocalMainActivity activity, boolean serviceRunning) {
		// When the download service is not running, the saved downloads of every type except 3 are
		// read in chapter_id order. Entries that are STARTING or WAIT, and whose content type is
		// not "7", are set to PAUSE and written back.
		if (!serviceRunning) {
			List list = DownloadDao.getInstance().query("type <> 3 ", null, "chapter_id", false);
			if (list != null && list.size() != 0) {
				for (DownloadData downloadData : (List<DownloadData>) list) {
					if (!"7".equalsIgnoreCase(downloadData.contentType)
							&& (downloadData.status == DownloadStatus.DOWNLOAD_STARTING.ordinal()
							|| downloadData.status == DownloadStatus.DOWNLOAD_WAIT.ordinal())) {
						downloadData.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
						DownloadDao.getInstance().update(downloadData);
					}
				}
			}
		}
		// One pause task is reused for every plugin. Each registered plugin whose status value is
		// "1" or "6" gets a pause request built from its plugin info.
		DownloadTask downloadTask = new DownloadTask(null, DownloadAction.DOWNLOAD_PLUGIN_PAUSE);
		for (String pluginId : PluginRegistry.pluginIds) {
			String status = ClientInfo.getPluginValue(pluginId, "status");
			if ("1".equalsIgnoreCase(status) || "6".equalsIgnoreCase(status)) {
				PluginInfoData data = PluginLoader.forId(pluginId).getPluginInfo(activity);
				// Missing plugin info returns from the whole method, so plugins later in pluginIds
				// are not paused.
				if (data == null || data.pluginId == null) {
					return;
				}
				String fileSuffix = "";
				// The file suffix follows the plugin type: "zip" or "apk"; any other type leaves
				// it empty.
				switch (data.type) {
					case ZIP_PLUG_IN:
						fileSuffix = "zip";
						break;
					case APK_PLUG_IN:
						fileSuffix = "apk";
						break;
					default:
						break;
				}
				Logger.verbose("DownloadContentPresenter", " 111  plugin id :" + pluginId);
				DownloadData downloadData = new DownloadData();
				// The record id is the negated hash of the plugin id; a plugin id hashing to 12345
				// gets id -12345.
				downloadData.id = -data.pluginId.hashCode();
				downloadData.downloadUrl = data.downloadUrl;
				downloadData.contentId = data.pluginId;
				downloadData.version = String.valueOf(data.version);
				downloadData.name = data.name;
				downloadData.size = Integer.valueOf(data.size);
				Bundle bundle = new Bundle();
				bundle.putSerializable("downloadData", downloadData);
				bundle.putString("file_suffix", fileSuffix);
				bundle.putString("url", data.downloadUrl);
				downloadTask.sendRequest(bundle);
			}
		}
	}

	/**
	 * Runs the shelf initializer, then loads AppConfig, which the power level check and color
	 * setup read next.
	 */
	private void initApp() {
		Logger.debug("startup", "[LocalMainActivity] initApp 1");
		new BookShelfInitializer().init(this);
		AppConfig.init(context);
		// A stored power level of 0 means unset, and it is set to 19.
		if (AppConfig.getPowerLevel() == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int swidth = metrics.widthPixels;
			int sheight = metrics.heightPixels;
			if (swidth * sheight == 1280 * 720 || swidth * sheight == 1920 * 1080) {
				AppConfig.setPowerLevel(19);
			} else {
				AppConfig.setPowerLevel(19);
			}
		}
		ColorResolver.init(getApplicationContext());
		// 跟踪存储卡挂载/移除，切换存储位置
		StorageUtil.registerMediaReceiver(getApplicationContext());
		Logger.debug("startup", "[LocalMainActivity] initApp 2");
	}

	/**
	 * These are static fields that survive across activity instances in one process, so each new
	 * start resets them. exitApp disables presenters, and this enables them again.
	 */
	private void initFlag() {
		Logger.debug("startup", "[LocalMainActivity] initFlag 1");
		offlineDownloadFlag = true;
		initCompleteFlag = false;
		UpgradeDialog.isShowing = false;
		AbsPresenter.setEnabled(true);
		// The current window and system brightness are saved now; exitApp restores the window
		// brightness from the saved system value.
		AppConfig.setActivityBrightness(ScreenBrightnessUtil.getActivityBrightness(this));
		AppConfig.setSystemBrightness(ScreenBrightnessUtil.getSystemBrightness(this));
		Logger.debug("startup", "[LocalMainActivity] initFlag 2");
	}

	/**
	 * 初始视图
	 */
	private void initView() {
		// Inflates the root layout, builds the four tab views in tab order, selects the starting
		// tab by network state and wires the eye protection view. initViewDone is set only at the
		// end, so onLaunchTabSelect does nothing until then.
		Logger.debug("LocalMainActivity", "initView start");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 初始化内容视图
		this.contentRootView = inflater.inflate(R.layout.main_content_view, null);
		// 初始化底部导航
		bottomNavigation = (MainPageBottomNavigationView) this.contentRootView
				.findViewById(R.id.bottom_navigation_view);
		// Tab taps on the bottom navigation go to tabSelectListener.
		bottomNavigation.setTabSelectListener(tabSelectListener);

		// 初始化内容块
		this.contentContainer = (FrameLayout) this.contentRootView.findViewById(R.id.content_view);

		// The title bar is set up on the root view before it becomes the content view.
		initTitleView(contentRootView);
		this.setContentView(this.contentRootView);

		// 初始化书架
		this.localMainView = inflater.inflate(R.layout.local_main, null);
		this.localContentView = (RelativeLayout) this.localMainView
				.findViewById(R.id.local_content_view);

		// onResume may have made the bookshelf already (getReaderView): one bookshelf, one receiver
		this.localBookShelf = getReaderView();
		// Emptied before attaching, so a bookshelf made earlier by getReaderView is attached only
		// once.
		this.localContentView.removeAllViews();
		this.localBookShelf.attachViewGroup(this.localContentView);

		// 初始化书城
		this.bookstoreView = new NewsView(this, "TAB_TAG_BOOKSTORE");
		// The bookstore channels take their array index as id and the icon at the same index in
		// BookstoreChannels.icons, so that icon array must be at least as long as the string
		// array.
		String[] tipslist = getResources().getStringArray(R.array.bookstore);
		ArrayList tips = new ArrayList();
		for (int i = 0; i < tipslist.length; i++) {
			NewsCatalogData catalog = new NewsCatalogData();
			catalog.catalogId = String.valueOf(i);
			catalog.catalogName = tipslist[i];
			catalog.icon = BookstoreChannels.icons[i];
			tips.add(catalog);
		}
		bookstoreItems = tips;
		this.bookstoreView.setCatalogs(this.bookstoreItems);

		// 初始化资讯
		this.newsView = new NewsView(this, "TAB_TAG_NEWS");
		// A list already loaded is reused; otherwise loadNewsCatalog runs first, storing defaults
		// if needed, and the list is parsed again.
		if (catalogList == null || catalogList.size() == 0) {
			loadNewsCatalog();
			catalogList = PaperCatalogs.parseCatalogList(AppConfig.getCatalogKey());
		}
		this.newsView.setCatalogs(catalogList);
		// 初始化设置页面
		settingView = new SettingView(this);
		this.tabRestorePending = true;
		this.bookstoreRestorePending = true;
		// The order of tabViews must match the tab numbers used by switchTab: 0 bookshelf, 1
		// bookstore, 2 news, 3 personal.
		tabViews = new ArrayList();
		tabViews.add(this.localMainView);
		tabViews.add(this.bookstoreView);
		tabViews.add(this.newsView);
		tabViews.add(settingView);
		// With a network the screen opens on startTab (1 by default) with the bookstore tab
		// selected; offline it opens on the bookshelf.
		if (NetworkStateManager.getInstance().isNetworkAvailable()) {
			Logger.debug("wakeup", "[LocalMainActivity] initView() bookstore");
			this.currentTab = startTab;
			bottomNavigation.selectTab("TAB_TAG_BOOKSTORE");
		} else {
			Logger.debug("wakeup", "[LocalMainActivity] initView() bookshelf1");
			this.currentTab = 0;
			bottomNavigation.selectTab("TAB_TAG_BOOKSHELF");
		}

		this.switchTab(this.currentTab);

		eyeProtectionView = (ImageView) localMainView.findViewById(R.id.local_eye_protection);

		eyeProtectionView.setOnClickListener(new EyeProtectionClickListener(this));

		eyeProtectionView.setOnLongClickListener(new EyeProtectionLongClickListener(this));

		initViewDone = true;
		Logger.debug("LocalMainActivity", "initView finish");
	}

	/**
	 * 初始化完成后根据启动来源选择显示的tab
	 */
	public final void onLaunchTabSelect() {
		// Ignored until initView has finished, because the tab views and navigation do not exist
		// before that.
		if (initViewDone) {
			if (fromSharePage || fromDownloadNotice) {
				this.showBookshelf();
			} else {
				this.selectDefaultTab();
			}
		}
	}

	/**
	 * 设置默认tab
	 */
	public final void selectDefaultTab() {

		// The first-launch loading dialog is closed before switching tabs.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismissDialog();
			loadingDialog = null;
		}

		// startTab is mapped to its navigation tag; for example, startTab 2 selects TAB_TAG_NEWS.
		// Any value other than 0 or 2 selects TAB_TAG_BOOKSTORE.
		if (tabRestorePending) {
			String tabTag = "TAB_TAG_BOOKSTORE";
			if (this.startTab == 0) {
				tabTag = "TAB_TAG_BOOKSHELF";
			} else if (2 == this.startTab) {
				tabTag = "TAB_TAG_NEWS";
			} else if (1 == this.startTab) {
				tabTag = "TAB_TAG_BOOKSTORE";
			}

			bottomNavigation.selectTab(tabTag);
			this.switchTab(this.startTab);
			tabRestorePending = false;
		} else {
			switchTab(startTab);
		}
		// The bookstore view is reset to its first inner tab on every call.
		this.bookstoreView.setCurrentTab(0, true);
	}

	/**
	 * 选择书城tab
	 */
	public final void selectBookstoreTab() {

		// Closes any loading dialog, shows tab 1 and resets the bookstore view to its first inner
		// tab; both branches do the same switch.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismissDialog();
			loadingDialog = null;
		}
		if (bookstoreRestorePending) {
			this.bookstoreView.setCurrentTab(0, true);
			this.switchTab(1);
			bookstoreRestorePending = false;
		} else {
			this.bookstoreView.setCurrentTab(0, true);
			switchTab(1);
		}
	}

	/**
	 * Marks startup as complete, so onNewIntent, onDestroy and clear do their full work from now
	 * on. It then runs first-launch cleanup, fixes the launcher shortcuts and shows any pending
	 * reminder.
	 */
	private void refreshView() {
		Logger.debug("startup", "[LocalMainActivity] refreshView");
		initCompleteFlag = true;

		// First-launch steps are skipped while an SMS wake-up is running.
		if (AppContext.isFirstLaunch() && !SMS_wakeup.isRunning()) {
			Logger.debug("startup", "[LocalMainActivity] initScrawl 1");
			scrawlPending = true;

			// Deletes only the plain files in the cached script directory, not its subdirectories;
			// any error is ignored.
			try { // 清除js
				File f = new File("/data/data/com.bysf.client/cache/vmag/js");
				if (f.exists() && f.isDirectory()) {
					File[] fc = f.listFiles();
					if (fc != null && fc.length > 0) {
						for (int i = 0; i < fc.length; i++) {
							if (fc[i] != null && fc[i].exists() && fc[i].isFile()) {
								fc[i].delete();
							}
						}
					}
				}
			} catch (Exception e) {
			}
			// The dialog is shown now only if the bookshelf is the current tab; otherwise
			// scrawlPending stays set and switchTab(0) shows it later.
			if (currentTab == 0 && scrawlPending == true) {
				loadingDialog = new LoadingDialog(this, "2");
				if (loadingDialog != null) {
					loadingDialog.show();
					scrawlPending = false;
				}
			}
		}

		// 先删除已有的快捷方式
		if (AppContext.isFirstLaunch()) {
			removeShortcut(AppContext.getContext().getResources().getString(R.string.app_name),
					"com.obletec.bplusc.bookshelf", "LocalMainActivity", false);
			AppConfig.setShortcutCreated(false);
		}

		// Shortcuts under the old app name are removed for both the old and the current package on
		// every call.
		removeShortcut(AppContext.getContext().getResources().getString(R.string.old_app_name),
				"com.bysf.client", "Loading", true);
		removeShortcut(AppContext.getContext().getResources().getString(R.string.old_app_name),
				"com.obletec.bplusc.bookshelf", "LocalMainActivity", false);
		// Adds the launcher shortcut only when none is recorded. The extra "duplicate" set to
		// false asks the launcher not to add a second copy, and the flag is stored afterwards.
		if (!AppConfig.isShortcutCreated()) {
			// 添加快捷方式
			Intent i = new Intent(this.getApplicationContext(), LocalMainActivity.class);
			i.setClass(this, LocalMainActivity.class);
			i.setAction(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			i.addCategory(Intent.CATEGORY_LAUNCHER);

			Intent addIntent = new Intent(launcherInstallAction);
			String name = this.getString(R.string.app_name);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			addIntent.putExtra("duplicate", false);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
					.fromContext(this, R.drawable.cmcc_mainmenu_mobilereader));
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);

			this.sendBroadcast(addIntent);
			AppConfig.setShortcutCreated(true);
		}
		showPendingRemind();
	}

	/**
	 * 删除快捷方式：isOldPackage为true时按指定包名删除，否则按当前包名删除
	 */
	private void removeShortcut(String name, String packageName, String actName,
			boolean isOldPackage) {
		// 删除的快捷方式的package的activity路径
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		// The class name is the package name plus the activity name; for example,
		// "com.bysf.client" and "Loading" give "com.bysf.client.Loading".
		String className = packageName + "." + actName;
		// For an old package the component uses that package; otherwise it uses this app's package
		// name with the class name built above.
		if (isOldPackage) {
			// 指定删除的包路径（之前安装的包路径）
			shortcutIntent.setComponent(new ComponentName(packageName, className));
		} else {
			// 指定删除的包路径（当前的路径）
			shortcutIntent.setComponent(new ComponentName(this.getPackageName(), className));
		}
		shortcutIntent.setAction("android.intent.action.MAIN");
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// 创建删除快捷方式的Intent
		Intent removeIntent = new Intent(launcherUninstallAction);
		// 指定快捷方式的名称
		removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// 指定快捷方式的Intent
		removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		// 发送广播启动Launcher删除快捷方式
		this.sendBroadcast(removeIntent);
	}

	/**
	 * Refreshes the bookshelf and the eye protection icon and may show the wake-up dialog. It may
	 * start the external office reader once, and applies any refresh requested for the personal
	 * tab.
	 */
	@Override
	public void onResume() {
		Logger.info("lifecycle", "<LocalMainActivity>onResume--taskId: " + getTaskId()
				+ "isTaskRoot(): " + isTaskRoot());
		// The shelf is not refreshed while it is in edit mode.
		if (null != localBookShelf && !this.localBookShelf.getShelfBlock().isEditMode()) {
			this.localBookShelf.getShelfBlock().refresh();
		}
		// getReaderView creates the bookshelf if onResume runs before initView, for example while
		// the welcome page is still up, so the next line always has a shelf.
		getReaderView().onResume();
		showPendingRemind();

		// 护眼模式图标
		if (eyeProtectionView != null) {
			if (AppConfig.isEyeProtectionOn()) {
				eyeProtectionView.setBackgroundResource(R.drawable.eye_protection_open);
			} else {
				eyeProtectionView.setBackgroundResource(R.drawable.eye_protection_close);
			}
		}

		// The wake-up dialog is shown only on the bookshelf tab, after the welcome page, and when
		// it is not suppressed. The pending flag is then cleared so it shows once.
		if (AppConfig.isWakeupPending() && currentTab == 0 &&
				!AppConfig.isWakeupSuppressed() && welcomeShown) {
			this.smsWakeupHelper.showWakeupDialog(context);
			AppConfig.setWakeupPending(false);
		}

		try {
			// officeResumePending, set by onNewIntent, skips this one resume and is cleared
			// afterwards. If starting the external reader throws, the exception is printed and
			// both flags keep their values.
			if (!officeResumePending && officeNoticePending && !startTtsFlag && !ttsPending) {
				Intent in = new Intent();
				in.setClassName("com.ophone.reader.office", "com.ophone.reader.ui.office.OfficeReader");
				in.putExtra("STARTFROMMAINAPP", true);
				startActivity(in);
				officeNoticePending = false;
			}
			officeResumePending = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (currentTab == 2) {
			updateMenuFlags();
		}
		// Set by requestRefresh. It switches to the personal tab once, then clears.
		if (refreshRequested) {
			showPersonalTab();
			refreshRequested = false;
		}
		super.onResume();
	}

	/**
	 * Shows the new-function dialog only after the welcome page, while the remind page is not
	 * showing, when SystemUiHelper.isMiui() is true and the remind flag is set. The flag is then
	 * cleared, so it happens once.
	 */
	private void showPendingRemind() {
		if (LocalMainActivity.getInstance() != null && welcomeShown
				&& !NewFunctionRemindPageActivity.isShowing()) {
			SystemUiHelper.getInstance();
			// 展现新功能提醒页面
			if (SystemUiHelper.isMiui() && AppConfig.needNewFunctionRemind()) {
				SystemUiHelper.getInstance().showMiuiDialog(LocalMainActivity.this);
				AppConfig.clearNewFunctionRemind();
			}
		}
	}

	@Override
	public void onPause() {
		Logger.info("lifecycle", "<LocalMainActivity>onPause--taskId: " + getTaskId()
				+ "isTaskRoot(): " + isTaskRoot());
		// onResume always creates the bookshelf through getReaderView, so it exists by the time
		// onPause runs.
		this.localBookShelf.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		// The floating icon is hidden only while the app is still in the foreground.
		if (isAppOnForeground() && FloatingIcon.getView() != null) {
			FloatingIcon.getView().setVisibility(View.GONE);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Logger.info("lifecycle", "<LocalMainActivity>onDestroy--taskId: " + getTaskId()
				+ "isTaskRoot(): " + isTaskRoot());
		// A copy finished in onCreate, or one that never reached refreshView, skips cleanup so it
		// cannot tear down the running instance's shared state.
		if (!initCompleteFlag || instance != this) {
			Logger.debug("startup", "[LocalMainActivity] onDestroy mInitCompleteFlag = false");
			super.onDestroy();
		} else {
			if (LoginModel.smsAckPending) {
				SmsAckStore.clearAll();
			}
			// 清理完成后，再调用onDestroy
			clear();
			super.onDestroy();
			System.gc();
			// After cleanup, all notifications posted by this app are cancelled.
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.info("lifecycle", "<LocalMainActivity>onNewIntent--taskId: " + getTaskId()
				+ "isTaskRoot(): " + isTaskRoot());
		// 预先缓存相关标志
		this.fromSharePage = intent.getBooleanExtra("isFromSharePage", false);
		this.fromDownloadNotice = intent.getBooleanExtra("isFromDownloadNotice", false);
		// The branches are tested in order and only the first match runs. Download and
		// notification intents open a reader, a wake-up returns to a tab, a share page adds a
		// bookmark, and anything else after startup brings this screen to the front.
		if (intent.getBooleanExtra("IS_FROM_DOWNLOAD", false)) {
			Logger.debug("wakeup", "[SMS_wakeup] onCreate() 18");
			// Stops the next onResume from starting the office reader over the reader opened here.
			officeResumePending = true;
			Intent i = (Intent) intent.getExtras().get("SMS_wakeupintent");
			handleNotificationIntent(i);
		} else if (intent.getBooleanExtra("is_from_notification", false)) {
			Logger.debug("wakeup", "[SMS_wakeup] onCreate() 19");
			officeResumePending = true;
			handleNotificationIntent(intent);
		} else if (intent.getBooleanExtra("from_sms_wakeup", false)
				&& intent.getBooleanExtra("return_bookstore", false)) {
			Logger.debug("wakeup", "[SMS_wakeup] onCreate() 20");
			if (NetworkStateManager.getInstance().isNetworkAvailable()) {
				selectDefaultTab();
			} else {
				showBookshelf();
			}
		} else if (intent.getBooleanExtra("isFromSharePage", false)) {
			Logger.debug("wakeup", "[SMS_wakeup] onCreate() 21");
			String contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
			String contentId = intent.getStringExtra("CONTENT_ID_TAG");
			String chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
			String bigLogo = intent.getStringExtra("BIG_LOGO_TAG");
			String bookName = intent.getStringExtra("BOOKNAME_TAG");

			// Before anything is added, the book is looked up in downloads and in bookmarks; a hit
			// in either only shows the already-exists toast.
			DownloadData downloadData = DownloadDao.getInstance().findByContentId(contentId);
			this.showBookshelf();
			// 检查书架是否存在，如果存在，则提示
			if (downloadData != null || BookmarkDatabase.getInstance().contains(contentId)) {
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(
						R.string.abstract_addshelfbookmark_has_exist),
						Toast.LENGTH_SHORT).show();

			} else {
				// 自动添加书签到书架
				BookmarkSyncHelper.sync(contentType, contentId, chapterId);

				ImageInfo imageInfo = new ImageInfo();
				imageInfo.contentId = contentId;
				imageInfo.contentName = bookName;
				imageInfo.contentType = contentType;
				imageInfo.chapterInfo.chapterId = chapterId;
				imageInfo.coverUrl = bigLogo;
				imageInfo.source = "88888";
				BookmarkDatabase.getInstance().insert(imageInfo);
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(
						R.string.abstract_addshelfbookmark_from_bs_successed),
						Toast.LENGTH_SHORT).show();
			}
		} else if (!initCompleteFlag) {
			Logger.debug("wakeup", "[SMS_wakeup] onCreate() 22");
		} else {
			// After startup, every activity above this one is closed; a local-bookshelf return
			// also moves to tab 0.
			popAllActivityExceptOne();

			if (intent.getBooleanExtra("return_local_bookshelf", false)) {
				Logger.debug("wakeup", "[SMS_wakeup] onCreate() 23");
				officeResumePending = true; // 注：从本地文件回到书架也需要设置
				bottomNavigation.selectTab("TAB_TAG_BOOKSHELF");
				switchTab(0);
			}
		}
	}

	/**
	 * 根据通知中的内容类型打开对应的阅读器
	 */
	private void handleNotificationIntent(Intent notificationintent) {
		// Content type 1 opens the book reader and 3 the magazine reader, with the extras copied
		// over; any other type opens nothing. A data Uri overrides both with the local file
		// reader; for example, type 3 with a file Uri opens the local file reader.
		Intent aIntent = null;
		switch (notificationintent.getIntExtra("notification_contentType", 0)) {
			case 1:
				aIntent = new Intent(getApplicationContext(), BookReader.class);

				aIntent.putExtra("CONTENT_ID_TAG", notificationintent
						.getStringExtra("CONTENT_ID_TAG"));
				aIntent.putExtra("BOOKNAME_TAG", notificationintent
						.getStringExtra("BOOKNAME_TAG"));
				aIntent.putExtra(
						"PATH", notificationintent
								.getStringExtra("PATH"));
				// The chapter id is copied only when present, so the reader does not receive a
				// null extra.
				if (notificationintent
						.getStringExtra(
								"CHAPTER_ID_TAG") != null) {
					aIntent.putExtra(
							"CHAPTER_ID_TAG", notificationintent
									.getStringExtra(
											"CHAPTER_ID_TAG"));
				}
				aIntent.putExtra("CHAPTER_NUM_TAG", notificationintent.getIntExtra(
						"CHAPTER_NUM_TAG", 0));
				aIntent.putExtra("DOWNLOAD_FLAG", true);
				aIntent.putExtra("BIG_LOGO_TAG", notificationintent
						.getStringExtra("BIG_LOGO_TAG"));
				aIntent.putExtra("COME_FROM_OFFLINE", true);
				break;
			case 3:
				aIntent = new Intent(getApplicationContext(), MagazineReader.class);

				aIntent.putExtra("CONTENT_ID_TAG", notificationintent
						.getStringExtra("CONTENT_ID_TAG"));
				aIntent.putExtra("BOOKNAME_TAG", notificationintent
						.getStringExtra("BOOKNAME_TAG"));

				aIntent.putExtra("CHAPTER_NUM_TAG", notificationintent.getIntExtra(
						"CHAPTER_NUM_TAG", 0));
				aIntent.putExtra("DOWNLOAD_FLAG", true);
				aIntent.putExtra("BIG_LOGO_TAG", notificationintent
						.getStringExtra("BIG_LOGO_TAG"));
				aIntent.putExtra("COME_FROM_OFFLINE", true);
				break;
			default:
				break;
		}
		Uri localUri = notificationintent.getData();
		if (localUri != null) {
			aIntent = new Intent(getApplicationContext(), LocalBookReader.class);
			aIntent.putExtra(LocalBookReader.EXTRA_OPEN_TYPE, LocalBookReader.OPEN_TYPE_FILE);
			aIntent.putExtra(LocalBookReader.EXTRA_FILE_PATH, localUri.getPath());
			aIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}

		// refreshView runs before the reader starts, which marks startup as complete even on this
		// path.
		if (aIntent != null) {
			refreshView();
			startActivity(aIntent);
		}
	}

	public final void selectBookstoreCategory(String category_name) {
		if (this.bookstoreView != null) {
			selectDefaultTab();
			selectTabByName(category_name);
		}
	}

	/**
	 * The name is read as a 1-based inner tab number. "1" gives 0 and "3" gives 2, while "5" or a
	 * non-number becomes 1 through the range check (a non-number starts at 2 and is decremented to
	 * 1).
	 */
	public final void selectTabByName(String tabName) {
		int index = 2;
		try {
			index = Integer.parseInt(tabName);
		} catch (Throwable e) {
			// not an integer
		}

		index--;
		if (index < 0 || index > 2) {
			// invalid tab -> set to default
			index = 1;
		}
		this.bookstoreView.setCurrentTab(index, true);
	}

	public final void showBookshelf() {
		this.bottomNavigation.selectTab("TAB_TAG_BOOKSHELF");
		this.switchTab(0);
	}

	/**
	 * Switches to tab 3 through switchTab, which also updates the bottom navigation.
	 */
	public final void showPersonalTab() {
		this.currentTab = 3;
		this.switchTab(this.currentTab);
	}

	/**
	 * Returns null before onCreate has run and after clear.
	 */
	public static LocalMainActivity getInstance() {
		return instance;
	}

	/**
	 * 获取当前显示的TAB
	 */
	public final int getCurrentTab() {
		return currentTab;
	}

	public final Handler getMainHandler() {
		return mainHandler;
	}

	/**
	 * Reads the polling type and time and the picture list from the same result into the
	 * activity's fields, for saveWelcomePictures to store.
	 */
	static void parseWelcomePictures(LocalMainActivity activity, ResultData result) {
		WelcomePictureParser parser = new WelcomePictureParser(activity.mainHandler);
		activity.pollingType = WelcomePictureParser.getPollingType(result);
		activity.pollingTime = WelcomePictureParser.getPollingTime(result);
		activity.welcomePictures = parser.parse(result);
	}

	/**
	 * 所有欢迎图片都已存在时，把图片信息写入paperwelcome表
	 */
	static void saveWelcomePictures(LocalMainActivity activity) {
		boolean allImagesExist = activity.welcomePictures != null && activity.welcomePictures.size() != 0;
		if (allImagesExist) {
			for (int i = 0; i < activity.welcomePictures.size(); i++) {
				String imagePath = ((WelcomePicture) activity.welcomePictures.get(i)).imagePath;
				if (imagePath == null || !new File(imagePath).exists()) {
					allImagesExist = false;
					break;
				}
			}
		}
		if (allImagesExist) {
			List<ContentValues> valuesList = new ArrayList<ContentValues>();
			for (int i = 0; i < activity.welcomePictures.size(); i++) {
				WelcomePicture picture = (WelcomePicture) activity.welcomePictures.get(i);
				ContentValues values = new ContentValues();
				values.clear();
				values.put("show_type", picture.showType);
				values.put("detail_url", picture.detailUrl);
				values.put("image_url", picture.imagePath);
				values.put("share_text", picture.shareText);
				values.put("polling_type", activity.pollingType);
				values.put("polling_time", activity.pollingTime);
				values.put("online_url", picture.onlineUrl);
				valuesList.add(values);
			}
			PaperWelcomeDbHelper helper = null;
			SQLiteDatabase database = null;
			try {
				helper = new PaperWelcomeDbHelper(instance);
				database = helper.getWritableDatabase();
				// Delete and inserts run in one transaction; endTransaction rolls back unless
				// setTransactionSuccessful was reached.
				database.beginTransaction();
				try {
					database.delete("paperwelcome", null, null);
					for (int i = 0; i < activity.welcomePictures.size(); i++) {
						database.insert("paperwelcome", null, valuesList.get(i));
					}
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Database and helper are closed on every path, including after an exception.
				if (database != null && database.isOpen()) {
					database.close();
				}
				if (helper != null) {
					helper.close();
				}
			}
		}
	}

	/**
	 * 切换Tab内容
	 * 
	 * @param flag
	 *           0书架 1书城 2资讯 3个人
	 */
	public final void switchTab(int flag) {
		Logger.debug("wakeup", "[LocalMainActivity] contentChange() flag =" + flag);

		switch (flag) {
			case 0:// 书架
				this.currentTab = 0;
				this.bottomNavigation.setCurrentTab("TAB_TAG_BOOKSHELF");

				Logger.debug("startup", "[LocalMainActivity] showBookShelfScrawl isNeedShowBookShelfScrawl = " + scrawlPending);
				// Shows the first-launch loading dialog left pending by refreshView, then clears
				// the flag so it appears once.
				if (scrawlPending) {
					this.loadingDialog = new LoadingDialog(this, "2");
					if (this.loadingDialog != null) {
						this.loadingDialog.show();
						scrawlPending = false;
					}
				}
				// The edit-mode title is kept when returning to a shelf that is still being
				// managed.
				if (this.localBookShelf.getShelfBlock().isEditMode()) {
					this.setManageTitle();
				} else {
					this.setBookshelfTitle();
				}
				if (localBookShelf.popupMenu != null && localBookShelf.popupMenu.showing) {
					localBookShelf.popupMenu.dismiss();
				}
				break;
			case 1:// 书城
				this.currentTab = 1;
				this.bottomNavigation.setCurrentTab("TAB_TAG_BOOKSTORE");
				this.setBookstoreTitle(R.string.bottom_navigation_bookstore_text);
				if (localBookShelf.popupMenu != null && localBookShelf.popupMenu.showing) {
					localBookShelf.popupMenu.dismiss();
				}
				bottomNavigation.hasNewContent = false;
				break;
			case 2:// 资讯
				this.currentTab = 2;
				this.bottomNavigation.setCurrentTab("TAB_TAG_NEWS");
				this.setBookstoreTitle(R.string.bottom_navigation_information_text);
				if (localBookShelf.popupMenu != null && localBookShelf.popupMenu.showing) {
					localBookShelf.popupMenu.dismiss();
				}
				break;
			case 3:// 个人
				this.currentTab = 3;
				this.bottomNavigation.setCurrentTab("TAB_TAG_PERSONAL");

				// 设置标题栏
				setTitleBarText(R.string.cm_title_bar_personpage_text);
				setTitleBarSettingVisibility(View.VISIBLE);
				setTitleBarSearchVisibility(View.GONE);
				setTitleBarMenuVisibility(View.GONE);
				setTitleBarLeftMenuVisibility(View.GONE);
				setTitleBarListeningVisibility(View.GONE);
				setTitleBarBackStyle(2);
				setTitleBarVisibility(View.VISIBLE);

				if (localBookShelf.popupMenu != null && localBookShelf.popupMenu.showing) {
					localBookShelf.popupMenu.dismiss();
				}
				break;
			default:
				break;
		}

		// A view can have only one parent, so the old tab view is removed before the new one is
		// added.
		this.contentContainer.removeAllViews();
		this.contentContainer.addView((View) this.tabViews.get(this.currentTab));
	}

	/**
	 * Resets the screen to the news tab.
	 */
	public final void onTabsReset() {
		this.currentTab = 2;
		this.switchTab(this.currentTab);
	}

	@Override
	protected final void fillTabMap(HashMap tabInfo) {

		String tabKey = (String) tabInfo.get("BOTTOM_NAVIGATION_VIEW");
		if (tabKey.equalsIgnoreCase("TAB_TAG_BOOKSHELF")) {
			tabContentMap.put(tabInfo, this.localBookShelf);
		} else if (tabKey.equalsIgnoreCase("TAB_TAG_NEWS")) {
			tabContentMap.put(tabInfo, this.newsView);
		} else if (tabKey.equalsIgnoreCase("TAB_TAG_BOOKSTORE")) {
			tabContentMap.put(tabInfo, this.bookstoreView);
		}
	}

	@Override
	protected final ViewGroup getContentContainer() {
		return this.contentContainer;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean returnValue = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (currentTab == 0) {
				//处理书架菜单键
				getReaderView().dispatchKeyEvent(event);
			} else if (currentTab == 3) {
				settingView.dispatchKeyEvent(event);
			} else if (currentTab == 2) {
				newsView.dispatchKeyEvent(event);
			} else if (currentTab == 1 && bookstoreView != null) {
				bookstoreView.dispatchKeyEvent(event);
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// While the title bar is shown, the default dispatch also receives the back press.
			if (this.getTitleBarView().isShown()) {
				super.dispatchKeyEvent(event);
			}
			if (this.currentTab != 0) {
				//判断当前的tab是否是书架TAB如果不是则跳转到书架界面
				this.switchTab(0);
				// The same wake-up dialog rule as in onResume applies on arrival at the bookshelf,
				// without the welcome check.
				if (AppConfig.isWakeupPending() && currentTab == 0 &&
						!AppConfig.isWakeupSuppressed()) {
					this.smsWakeupHelper.showWakeupDialog(context);
					AppConfig.setWakeupPending(false);
				}
			} else {
				//处理书架返回键
				getReaderView().dispatchKeyEvent(event);
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (currentTab == 2) {
				newsView.dispatchKeyEvent(event);
			} else if (currentTab == 1) {
				bookstoreView.dispatchKeyEvent(event);
			}
		} else {
			returnValue = super.dispatchKeyEvent(event);
		}
		return returnValue;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 2秒内连续按两次返回键退出应用
	 */
	public final void exitOnDoubleBack() {
		// Within 2000 ms of the last press, the app exits; otherwise the time is stored and a
		// toast shown. For example, presses at 10000 and 11500 exit (1500 ms apart), while a
		// second press at 12500 only shows the toast again.
		long now = System.currentTimeMillis();
		if (lastBackTime != 0 && (now - lastBackTime) < 2000L) {
			exitApp();
		} else {
			lastBackTime = now;
			Toast.makeText(this.context, R.string.toast_quit, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 121, 15 and 16 belong to the bookshelf. The welcome page is recognized by
		// its request code REQUEST_COVER_WELCOME, whatever its result; the main screen is built
		// then. Any other result goes to the wakeup helper.
		if (requestCode != 121 && requestCode != 15 && requestCode != 16) {
			if (requestCode == REQUEST_PERSONAL_SETTING) {
				if (currentTab == 3) {
					showPersonalTab();
				}
			}
			// 从欢迎页面回来
			else if (requestCode == REQUEST_COVER_WELCOME) {
				Logger.debug("startup", "[LocalMainActivity] onActivityResult");
				init();

				// The welcome picture request is sent with an empty channel id and the app's
				// enterprise id. Login type 2 adds a login-type header with value "4".
				dataPresenter = new WelcomePicturePresenter(refreshHandler);
				Bundle bundle = new Bundle();
				bundle.putString("channelid", "");
				bundle.putString("enterpriseid", AppContext.enterpriseId);

				if (2 == LoginModel.getInstance().getLoginType()) {
					HashMap headers = new HashMap();
					headers.put("x-obletec-login-type", "4");
					bundle.putSerializable("headers", headers);
				}
				dataPresenter.sendRequest(bundle);

				// welcomeShown is set before refreshView because showPendingRemind, called from
				// there, requires it.
				welcomeShown = true;
				refreshView();
				if (smsWakeupHelper != null) {
					LocalLoginUtil.onWelcomeFinished();
				}
				// 升级处理
				LoginModel.getInstance().showPendingUpgrade();
			} else {
				// A result that arrives before init has set the helper fetches it here.
				if (smsWakeupHelper == null)
					smsWakeupHelper = LocalLoginUtil.getInstance();
				smsWakeupHelper.onResult(resultCode);
			}
		} else {
			localBookShelf.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 程序是否已完成初始化
	 */
	public static boolean isInitComplete() {
		return initCompleteFlag;
	}

	/**
	 * Creates the bookshelf on first use with context and instance, so it must not be called
	 * before onCreate has set them.
	 */
	public final LocalBookShelf getReaderView() {
		if (localBookShelf == null) {
			localBookShelf = new LocalBookShelf(context, instance);
		}
		return localBookShelf;
	}

	public final View getLocalView() {
		return localMainView;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the welcome state read back in onCreate.
		super.onSaveInstanceState(outState);
		// 保存欢迎界面是否已显示
		outState.putBoolean("mHasShowWelcomeView", welcomeShown);
	}

	public static boolean canShowGuide() {
		return true;
	}

	public final void hideBottomNav() {
		this.bottomNavigation.setVisibility(View.GONE);
	}

	public final void showBottomNav() {
		this.bottomNavigation.setVisibility(View.VISIBLE);
	}

	/**
	 * Called from onResume on the news tab and from setBookstoreTitle. It clamps pendingOffset to
	 * at least 0 and sets hasPendingUrl from whether pendingUrl is non-null.
	 */
	private void updateMenuFlags() {
		if (this.pendingOffset < 0) {
			this.pendingOffset = 0;
		}
		if (this.pendingUrl != null) {
			this.hasPendingUrl = true;
		} else {
			this.hasPendingUrl = false;
		}
	}

	/**
	 * Bookshelf title: search and left menu shown, back style 3, bar visible.
	 */
	public final void setBookshelfTitle() {
		setTitleBarText(R.string.bottom_navigation_bookshelf_text);
		setTitleBarSearchVisibility(View.VISIBLE);
		setTitleBarMenuVisibility(View.GONE);
		setTitleBarLeftMenuVisibility(View.VISIBLE);
		setTitleBarSettingVisibility(View.GONE);
		setTitleBarListeningVisibility(View.GONE);
		setTitleBarBackStyle(3);
		setTitleBarVisibility(View.VISIBLE);
	}

	/**
	 * Bookstore and news title: the text and search are set, then the whole bar is hidden.
	 */
	private void setBookstoreTitle(int titleResId) {
		setTitleBarText(titleResId);
		setTitleBarSearchVisibility(View.VISIBLE);
		setTitleBarMenuVisibility(View.GONE);
		setTitleBarLeftMenuVisibility(View.GONE);
		setTitleBarSettingVisibility(View.GONE);
		updateMenuFlags();
		setTitleBarBackStyle(2);
		setTitleBarVisibility(View.GONE);
	}

	/**
	 * Edit-mode title: every button hidden, back style 1.
	 */
	public final void setManageTitle() {
		setTitleBarText(R.string.manage_bookshelf);
		setTitleBarSettingVisibility(View.GONE);
		setTitleBarSearchVisibility(View.GONE);
		setTitleBarMenuVisibility(View.GONE);
		setTitleBarLeftMenuVisibility(View.GONE);
		setTitleBarListeningVisibility(View.GONE);
		setTitleBarBackStyle(1);
		setTitleBarVisibility(View.VISIBLE);
	}

	@Override
	public void onMenuClickListener() {
		startTrackOnEvent(
				"bs_click_menuIcon", "");
		localBookShelf.showMenu(false);
	}

	/**
	 * On the bookshelf the local search opens; on the bookstore a web search page opens with an
	 * empty keyword and search type 1; other tabs use the inherited handler.
	 */
	@Override
	public void onSearchClickListener() {
		switch (currentTab) {
			case 0:
				localBookShelf.showLocalSearch();
				break;
			case 1:
				Intent webSearchIntent = new Intent(this, WebSearchResultPage.class);
				webSearchIntent.putExtra("Keyword", "");
				webSearchIntent.putExtra("URL", searchUrl);
				webSearchIntent.putExtra("searchType", 1);
				this.startActivity(webSearchIntent);
				break;
			default:
				super.onSearchClickListener();
				break;
		}
	}

	@Override
	public void onListeningClickListener() {
	}

	/**
	 * Only acts in edit mode: it leaves edit mode, refreshes the shelf and restores the bottom
	 * navigation, bookshelf title and eye protection view.
	 */
	@Override
	public void onBackClickListener() {
		ShelfBlock shelfCore = getReaderView().getShelfBlock();
		if (shelfCore.isEditMode()) {
			shelfCore.exitEditMode();
			shelfCore.refresh();
			// 已进入管理状态，点击取消按钮时的处理
			showBottomNav();
			setBookshelfTitle();
			instance.showEyeProtection();// 显示护眼视图
		}
	}

	/**
	 * Opens the settings page with the personal item code 6 and the menu setting title.
	 */
	@Override
	public void onSettingClickListener() {
		Intent intent = new Intent(context, SettingActivity.class);
		intent.putExtra("isFromSetting", true);
		intent.putExtra("PERSONAL_INT", 6);
		intent.putExtra("PERSONAL_INT_TITLE",
				getResources().getString(R.string.menu_setting));
		context.startActivity(intent);
	}

	/** 清理资源 **/
	@Override
	public void clear() {
		if (!initCompleteFlag) {
			Logger.debug("startup", "[LocalMainActivity] clear mInitCompleteFlag = false");
		} else {

			if (contentContainer != null) {
				contentContainer.removeAllViews();
				contentContainer.setBackgroundDrawable(null);
				contentContainer = null;
			}
			if (localContentView != null) {
				localContentView.removeAllViews();
				localContentView = null;
			}
			if (localBookShelf.popupMenu != null && localBookShelf.popupMenu.showing) {
				if (LocalLoginUtil.getInstance().wakeupDialog != null) {
					LocalLoginUtil.getInstance().wakeupDialog.dismiss();
				}
			}

			if (localBookShelf != null) {
				this.localBookShelf.onDestroy();
				localBookShelf = null;
			}

			if (settingView != null) {
				settingView.release();
				settingView = null;
			}

			if (bookstoreView != null) {
				bookstoreView = null;
			}
			if (newsView != null) {
				newsView = null;
			}
			if (welcomePictures != null) {
				welcomePictures.clear();
				welcomePictures = null;
			}
			if (loadingDialog != null) {
				this.loadingDialog.release();
				loadingDialog = null;
			}
			if (this.bottomNavigation != null) {
				this.bottomNavigation.release();
				this.bottomNavigation = null;
			}

			if (this.localMainView != null) {
				this.localMainView = null;
			}
			if (smsWakeupHelper != null) {
				smsWakeupHelper.release();
				smsWakeupHelper = null;
			}

			if (presenter != null) {
				presenter.destroy();
				presenter = null;
			}
			// release content view resources
			if (contentRootView != null) {
				contentRootView.setBackgroundDrawable(null);
				contentRootView = null;
			}
			if (tabViews != null) {
				tabViews.clear();
				tabViews = null;
			}

			if (confirmDialog != null) {
				confirmDialog.dismiss();
			}

			if (noticeDialog != null) {
				noticeDialog.dismiss();
				noticeDialog = null;
			}

			if (eyeProtectionView != null) {
				eyeProtectionView = null;
			}

			if (paperCatalog != null) {
				paperCatalog = null;
			}

			if (newsCatalog != null) {
				newsCatalog = null;
			}

			if (null != dataPresenter) {
				dataPresenter.destroy();
				dataPresenter = null;
			}

			ReaderThemeManager.getInstance().release();

			StorageUtil.clearResponseCache();
			StorageUtil.unregisterMediaReceiver(getApplicationContext());

			NetworkStateManager.getInstance().release();

			// The broadcast action is the fixed prefix followed by the package name, and the
			// current offlineDownloadFlag is sent with it.
			Intent intent = new Intent("OFFLINE_DOWNLOAD_BROADCASTcom.bysf.client");
			intent.putExtra("OFFLINE_DOWNLOAD_FLAG", offlineDownloadFlag);
			sendBroadcast(intent);

			// Pending messages are removed before the handlers are dropped, so queued work cannot
			// reach the torn-down screen.
			if (mainHandler != null) {
				mainHandler.removeCallbacksAndMessages(null);
				mainHandler = null;
			}

			// With instance cleared, a later onCreate builds a fresh screen instead of finishing
			// itself.
			instance = null;

			if (refreshHandler != null) {
				refreshHandler.removeCallbacksAndMessages(null);
				refreshHandler = null;
			}
			if (catalogList != null) {
				catalogList.clear();
				catalogList = null;
			}
			if (bookstoreItems != null) {
				bookstoreItems.clear();
				bookstoreItems = null;
			}
		}
	}

	/**
	 * Clears the flag that holds back the office reader start in onResume.
	 */
	public final void resetTtsPending() {
		this.ttsPending = false;
	}

	public final void showEyeProtection() {// 显示护眼视图
		eyeProtectionView.setVisibility(View.VISIBLE);
	}

	public final void hideEyeProtection() {
		eyeProtectionView.setVisibility(View.GONE);
	}

	public final MainPageBottomNavigationView getBottomNavigationView() {
		return bottomNavigation;
	}

	/**
	 * Applied on the next onResume, which switches to the personal tab.
	 */
	public final void requestRefresh() {
		this.refreshRequested = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Stops presenters, pauses downloads when needed, reports push state, saves settings and
	 * reading state, restores brightness and closes every activity.
	 */
	public final void exitApp() {
		AbsPresenter.setEnabled(false);
		String networkType = NetworkStateManager.getNetworkType();
		boolean mobileDownloadAllowed = AppConfig.isMobileDownloadAllowed();
		// The && binds first: downloads pause when the network type is known and not "WIFI", or
		// when mobile downloads are not allowed. On WIFI with downloads allowed they continue;
		// with a null type and downloads allowed they continue too.
		if (null != networkType && !"WIFI".equals(networkType) || !mobileDownloadAllowed) {
			// 下载暂停
			new DownloadTask(null, DownloadAction.DOWNLOAD_ALL_PAUSE).sendRequest(null);
			// 插件下载暂停
			new DownloadTask(null, DownloadAction.DOWNLOAD_PLUGIN_ALL_PAUSE).sendRequest(null);
		}

		/* 用户退出时，统计信息 */
		if (!GexinSdkMsgReceiver.isStarted || GexinSdkMsgReceiver.hasClientId) {
			if (!StringUtil.isEmpty(AppConfig.getPushClientId())) {
				if (LoginModel.isLoggedIn()) {
					if (GexinSdkMsgReceiver.hasClientId && GexinSdkMsgReceiver.isStarted) {
						PushEventReporter.report(context, 1, -2);
					} else {
						PushEventReporter.report(context, 2, -1);
					}
				} else {
					PushEventReporter.report(context, 3, -1);
				}
			} else if (LoginModel.isLoggedIn()) {
				if (GexinSdkMsgReceiver.hasClientId && GexinSdkMsgReceiver.isStarted) {
					PushEventReporter.report(context, 1, -2);
				} else {
					PushEventReporter.report(context, 6, -1);
				}
			} else {
				PushEventReporter.report(context, 7, -1);
			}
		}

		LocalFileActivity.resetState();
		AppConfig.setLastReadCategory("electronicbook");
		RecentlyReadManager.save(context);
		AppConfig.init(context);
		AppConfig.setExited(true);
		AppConfig.clearCookies();
		AppConfig.commit();
		JSWebView.clearHTTPCache();
		LoginModel.getInstance(context).reset();

		AppUtil.getInstance().flush();

		// The window brightness returns to the system brightness saved in initFlag.
		ScreenBrightnessUtil.setWindowBrightness(this, AppConfig.getSystemBrightness());
		DatabaseManager.resetAll();
		// 退出并销毁所有ACTIVITY
		CMActivity.popAllActivity();
		ThirdFileDownloadQueue.getInstance().stop();
	}

	public final boolean isWelcomeShown() {
		return this.welcomeShown;
	}

}
