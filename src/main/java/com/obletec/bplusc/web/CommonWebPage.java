/*
 * Shows a web page whose address arrives in the launching Intent, wrapped in pull-to-refresh, a
 * progress bar, a loading hint and a 45-second load timeout. Every link goes through the
 * WebViewClient back into loadUrl, which records the address, picks the cache mode and arms the
 * timeout. The page callbacks, the timer's Handler and the error path share flags that onResume
 * reads to decide whether to load again and whether to skip the cache. Only one instance is kept
 * live, and broadcasts let other screens refresh it, close it or pass download progress to the
 * page.
 */
package com.obletec.bplusc.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.gexin.GexinItemData;
import com.obletec.bplusc.gexin.GexinReporter;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.reader.theme.ReaderThemeManager;
import com.obletec.bplusc.reader.ui.ColorResolver;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.util.AppUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ScreenUtil;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.obletec.bplusc.websearch.WebSearchResultPage;
import com.stonesun.mandroid.itf.CPlusBJsInterface;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * class CommonWebPage 通用页面，用来显示任意URL处返回的页面内容。
 * */

public class CommonWebPage extends CMActivity implements PullRefreshListener {

    private final String TAG = "CommonWebPage";

    /**
     * Timeout in milliseconds before an unfinished load is treated as failed; 45 * 1000 gives
     * 45000.
     */
    private final int TIME_OUT_DELAY = 45 * 1000;
    
    /**
     * Values compared with the "right_icon" Intent extra in initView to choose which title bar
     * button appears.
     */
    public static String TOP_TITLE_ID_BOOKSTORE = "0";
    public static String TOP_TITLE_ID_SETTING = "1";

    /**
     * Address of the current page, only ever set from URLs that pass FilterWebView.isUrlValide;
     * refresh and onResume reload from it.
     */
    public String mUrl;

    String mTitleText;

    String mTitlePersonal = "";

    /**
     * Read from the "PERSONAL_INT" extra when opened from the personal area; -1 if the extra is
     * absent.
     */
    private int mIconId = 0;

    FilterWebView mWebView;

    ProgressBarImplBlock mProgressBar;
    
    /**
     * Set when the back key goes down here, so onKeyUp only acts on a press that started in this
     * activity.
     */
    private boolean mIsKeyDown = false;

    /**
     * True while no load is in progress, or after an error or timeout. It starts true, so the
     * first onResume calls loadUrl(mUrl, false) and makes the first load. The page-finished and
     * resource callbacks skip their success handling while it is true.
     */
    boolean mHasCanceled = true;

    /**
     * Set when a reload is needed; onResume then reloads without cache.
     */
    boolean mNeedRefresh = false;
    /**是否需要强制无缓存重新加载页面 */
    private boolean isLoadNoCache = false;

    /**
     * Set once a page or page resource arrives, cleared on error or timeout; the back handler
     * closes the page while it is false.
     */
    boolean mHasEverSucceeded = false;

    /**
     * True when launched from a push notice; the click is reported once on the first finished page
     * and then the flag is cleared.
     */
    boolean mIsFromNotice = false;
    
	/**
	 * Pages opened from the personal space always load with LOAD_NO_CACHE and restore the personal
	 * tab on back.
	 */
	private boolean isFromMyspace = false;
	
    boolean mIsFromPersonal = false;

    // just for kpi analyse
    boolean cmTrackRefresh = false;

    /**
     * Push item passed in with a notice launch; reported through GexinReporter in onPageFinished.
     */
    GexinItemData mGexinItemData;

    /**
     * Null whenever no timeout is pending; startTimeoutTimer uses that to avoid arming a second
     * one.
     */
    private Timer mTimer;

    private TimeoutTask mTimeoutTask;
    private CenterMenuItem mCenterMenuItem;
    /**
     * Menu panel, rebuilt each time the menu key is pressed and attached to the window through wm
     * and lp.
     */
    CenterMenuPanel mCenterMenuPanel;
    
    private PullRefreshView mPullRefreshView;
    
    /**
     * Static so getBackToMMStatus can read it without an instance; set from the SHOW_BACK_MM_BAR
     * extra.
     */
    private static boolean mShowBackMMBar = false;
    
    /**
     * Last token-free URL whose tracked page finished loading; start and end analytics events skip
     * a URL equal to it.
     */
    String prevUrl;
    /**
     * Set in onPageStarted from the page address and read by onSearchClickListener to choose the
     * search type.
     */
    boolean isStudyPage, isVideoPage;

    /**
     * Window manager and layout params for the menu panel, filled in by setCenterMenuPanel.
     */
    private WindowManager wm;

    private WindowManager.LayoutParams lp;

    private FrameLayout mPageContentLayout;

    /**
     * Single live instance; onCreate finishes any older one, and clear resets it only when it
     * still points at this page.
     */
    private static CommonWebPage mInstance = null;

    /**上次记录的MM状态 */
    private int mMMStatus;

    /**
     * Path fragments searched for in token-free URLs to tell which kind of detail page is loading,
     * for analytics.
     */
    private final String BOOK_LISTEN_DETAIL_URL = "rbc/v.jsp";

    private final String COMIC_IMAGE_DETAIL_URL = "mbc/v.jsp";

    private final String MAGZINE_DETAIL_URL = "cbc/v.jsp";

    private final String MY_BOOK_MARK = "http://wap.reader.example/rbc/p/mybookmark.jsp";

    /**
     * True while the bundled error page is showing, so onPageFinished does not close the activity
     * on about:blank.
     */
    boolean mIsErrorPage = false;

    public static final String SHOW_BACK_MM_BAR = "SHOW_BACK_MM_BAR";

    private View mBackMMView;

    private LogionLoadingHintView mLogionLoadingHintView;

    FrameLayout mContentLayout;

    /**
     * Routes every navigation back through loadUrl and turns page events into state changes:
     * success shows the web view and stops the timeout, while errors load the bundled error page
     * and mark the load as cancelled.
     */
    WebViewClient mWebViewClient = new WebViewClient()
    {
        /**
         * Give the host application a chance to take over the control when a new url is about to be loaded in the
         * current WebView.
         * 
         * @param view
         * @param url
         * @return true if this WebView needs to load the url
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {

            // A "sms:" link is rewritten to "smsto:" and handed to the system, so "sms:10086"
            // becomes "smsto:10086" in an ACTION_SENDTO Intent.
            if (-1 != url.indexOf("sms:"))
            {
                url = "smsto:" + url.substring(url.indexOf("sms:") + 4);
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(it);
            }
            else if (url.contains("tel:"))
            {
                // do nothing
            }
            else if (url.contains("http://m.site.example"))
            {
                // Addresses containing this host string are never loaded; the bundled error page
                // is shown in their place.
                view.loadDataWithBaseURL("file:///android_asset/error.html", AppContext.readAsset(CommonWebPage.this, "error.html"), "text/html", "utf-8", null);
                mIsErrorPage = true;
            }
            else if (url.contains("grnc_android.jsp") || url.contains("grtx_android.jsp"))
            {
                loadUrl(url, true);
            }
            else{
                loadUrl(url, false);
            }
            // Always true, so the WebView never navigates by itself; every load goes through
            // loadUrl, which arms the timeout and sets the cache mode.
            return true;
        }

        /**
         * Notify the host application that a page has started loading. This method is called once for each main frame
         * load so a page with iframes or framesets will call onPageStarted one time for the main frame. This also means
         * that onPageStarted will not be called when the contents of an embedded frame changes, i.e. clicking a link
         * whose target is an iframe.
         * 
         * @param view
         *            The WebView that is initiating the callback
         * @param url
         *            The url to be loaded
         * @param favicon
         *            The favicon for this page if it already exists in the database
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Reset for every page so the search button follows only the page now loading.
            isStudyPage = false;
            isVideoPage = false;
            if(url.contains("zxkt_android.jsp")){ 
                isStudyPage = true;
            }
            if(url.contains("qysp_android.jsp")){
                isVideoPage = true;
            }
            if(mProgressBar != null){
            	mProgressBar.startLoad();    
            }
            Logger.e(TAG, "onPageStarted URL=" + getUrlNoToken(url));
            // A page that navigates to about:blank closes the activity.
            if (url.contains("about:blank"))
            {
                finish();
            }
            else
            {   
                // Only http addresses outside "/l/s.jsp" that pass the URL filter become the page
                // to refresh and reload.
                if (url.contains("http") && (!url.contains("/l/s.jsp")))
                {
                    if (FilterWebView.isUrlValide(url))
                    {
                    	mUrl = url;
                    }
                }
            	// The title bar search button is shown only on pages whose address holds one of
            	// these fragments.
            	if(url.contains("tobookdetails") || 
            		url.contains("tomagazinedetails") || 
            		url.contains("yueduMore_android") ||
           			url.contains("sk_android") ||
           			url.contains("skfl2_android.jsp") ||
           			url.contains("qysp_android.jsp")||
           			url.contains("grdg2_android.jsp")||
           			url.contains("qynk2_android.jsp")||
           			url.contains("zxkt_android.jsp")){
                    setTitleBarSearchVisibility(View.VISIBLE);
                }
                else{
                	setTitleBarSearchVisibility(View.GONE);
                }
                if (AppUtil.trackEnabled){
                    /** 以下是集团访问内容分析代码 */
                    String tempUrl = getUrlNoToken(url);
                    // The patterns match any path such as ".../rbc/123/index.htm?x=1"; "\d*" also
                    // allows ".../rbc//index.htm".
                    Pattern bookDetailPattern = Pattern.compile(".*/rbc/\\d*/index.htm.*");
                    Pattern comicImageDetailPattern = Pattern.compile(".*/mbc/\\d*/index.htm.*");
                    Pattern magazineDetailPattern = Pattern.compile(".*/cbc/\\d*/index.htm.*");  
                    
                    Matcher bookDetailMatcher = bookDetailPattern.matcher(tempUrl);
                    Matcher ComicImageDetailMatcher = comicImageDetailPattern.matcher(tempUrl);
                    Matcher magazineDetailMatcher = magazineDetailPattern.matcher(tempUrl);
                    // The first matching branch starts a timed analytics event. A URL equal to
                    // prevUrl is skipped, and because onPageFinished sets prevUrl, loading the
                    // same detail page again is not counted twice.
                    if (!cmTrackRefresh && !tempUrl.equalsIgnoreCase(prevUrl)
                        && (tempUrl.indexOf(BOOK_LISTEN_DETAIL_URL) >= 0 || bookDetailMatcher.matches())){
                        startTrackOnEvent("rate_visBoOLDetail", "");
                        onKVEventStart("time_bookOrLisDetai", "tbold_bookOrListenBookDetail");
                        
                    }else if (!cmTrackRefresh && !tempUrl.equalsIgnoreCase(prevUrl)
                            && (tempUrl.indexOf(MAGZINE_DETAIL_URL) >= 0 || magazineDetailMatcher.matches())){
                        startTrackOnEvent("rate_visMagDetail", "");
                        onKVEventStart("time_magzineDetail", "tmd_magzineDetail");
                        
                    }else if (!cmTrackRefresh && !tempUrl.equalsIgnoreCase(prevUrl)
                            && (tempUrl.indexOf(COMIC_IMAGE_DETAIL_URL) >= 0 || ComicImageDetailMatcher.matches())){
                        startTrackOnEvent("rate_visComOrImaDe", "");
                        onKVEventStart("time_comOrImaDetail", "time_comicOrImageDetail");
                    }else if(!cmTrackRefresh && !tempUrl.equalsIgnoreCase(prevUrl) 
                            && (tempUrl.indexOf(MY_BOOK_MARK) >= 0) ){
                        
                        Logger.debug("Jordan", "book_mark onPageStarted....");
                        onKVEventStart("time_myBookMark", "tmbm_myBookMark");
                    }else if(!cmTrackRefresh && !tempUrl.equalsIgnoreCase(prevUrl) 
                            && (tempUrl.indexOf("MyPHomepage.jsp") >= 0) ){
                        
                        Logger.debug("Jordan", "person space onPageStarted....");
                        onKVEventStart("time_personSpace", "tps_personSpace");
                    	startTrackOnEvent("rate_visitMySpace", "");
                    }
                }
                // Arms the timeout for loads the WebView starts itself; if loadUrl already armed
                // it, this does nothing.
                startTimeoutTimer();
            }

        }

        /**
         * Notify the host application that a page has finished loading. This method is called only for main frame. When
         * onPageFinished() is called, the rendering picture may not be updated yet. To get the notification for the
         * new Picture, use {@link WebView.PictureListener#onNewPicture}.
         * 
         * @param view
         *            The WebView that is initiating the callback
         * @param url
         *            The url of the page
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            Logger.e(TAG, "onPageFinished URL=" + getUrlNoToken(url));
            // An empty or null finished URL closes the page; about:blank also closes it unless the
            // error page is showing.
            if(url == null || url.equals("")){
                finish();
                return;
            }else if(url.contains("about:blank") && !mIsErrorPage){
                finish();
                return;
            }
            else
            {   
                // Skipped after an error or timeout, so the bundled error page is neither counted
                // as a success nor shown with its own title.
                if (!mHasCanceled)
                {
                    mHasEverSucceeded = true;
                    pullRefreshFinish(true);
                    
                    mTitleText = view.getTitle();
                    // Falls back to the title passed in from the personal area when the page has
                    // no usable title; otherwise the old title stays.
                    if(mTitleText == null || mTitleText.equals("") || mTitleText.equals("about:blank"))
                    {
                        if(mIsFromPersonal)
                        {
                            setTitleBarText(mTitlePersonal);
                        }
                    }
                    else
                    {
                        setTitleBarText(mTitleText);
                    }
                    // Book and magazine detail pages always get a fixed title, replacing the
                    // page's own title.
                    if(url.contains("tobookdetails")){
                        setTitleBarText(getResources().getString(R.string.book_details_text));
                    }
                    if(url.contains("tomagazinedetails")){
                    	setTitleBarText(getResources().getString(R.string.magazine_details_text));
                    }
                    if (mWebView != null)
                    {
                        mWebView.setVisibility(View.VISIBLE);
                    }
                    hideLogionLoadingHintView();
                    if (AppUtil.trackEnabled){
                        /** 以下是集团访问内容分析代码 */
                        String tempUrl = getUrlNoToken(url);
                        Pattern bookDetailPattern = Pattern.compile(".*/rbc/\\d*/index.htm.*");
                        Pattern comicImageDetailPattern = Pattern.compile(".*/mbc/\\d*/index.htm.*");
                        Pattern magazineDetailPattern = Pattern.compile(".*/cbc/\\d*/index.htm.*");  
                        
                        Matcher bookDetailMatcher = bookDetailPattern.matcher(tempUrl);
                        Matcher ComicImageDetailMatcher = comicImageDetailPattern.matcher(tempUrl);
                        Matcher magazineDetailMatcher = magazineDetailPattern.matcher(tempUrl);
                        // Same matching as in onPageStarted, but here prevUrl is updated, so the
                        // end event fires once for each distinct URL.
                        if (!cmTrackRefresh && !tempUrl.equalsIgnoreCase(prevUrl)
                            && (tempUrl.indexOf(BOOK_LISTEN_DETAIL_URL) >= 0 || bookDetailMatcher.matches())){
                            prevUrl = tempUrl;
                            startTrackOnEvent("rate_visBoOLDetailS", "");
                            onKVEventEnd("time_bookOrLisDetai", "tbold_bookOrListenBookDetail");
                        }else if (!cmTrackRefresh && !tempUrl.equalsIgnoreCase(prevUrl)
                                && (tempUrl.indexOf(MAGZINE_DETAIL_URL) >= 0 || magazineDetailMatcher.matches())){
                            prevUrl = tempUrl;
                            startTrackOnEvent("rate_visMagDetailS", "");
                            onKVEventEnd("time_magzineDetail", "tmd_magzineDetail");
                        }else if (!cmTrackRefresh && !tempUrl.equalsIgnoreCase(prevUrl)
                                && (tempUrl.indexOf(COMIC_IMAGE_DETAIL_URL) >= 0 || ComicImageDetailMatcher.matches())){
                            prevUrl = tempUrl;
                            startTrackOnEvent("rate_visComOrImaDeS", "");
                            onKVEventEnd("time_comOrImaDetail", "time_comicOrImageDetail");
                        }else if(!cmTrackRefresh && !tempUrl.equalsIgnoreCase(prevUrl) 
                                && (tempUrl.indexOf(MY_BOOK_MARK) >= 0) ){
                            prevUrl = tempUrl;
                            Logger.debug("Jordan", "book_mark onPageFinished....");
                            onKVEventEnd("time_myBookMark", "tmbm_myBookMark");
                        }else if(!cmTrackRefresh && !tempUrl.equalsIgnoreCase(prevUrl) 
                                && (tempUrl.indexOf("MyPHomepage.jsp") >= 0) ){
                            prevUrl = tempUrl;
                            Logger.debug("Jordan", "person space onPageFinished....");
                            onKVEventEnd("time_personSpace", "tps_personSpace");
                        	startTrackOnEvent("rate_visitMySpaceS", "");
                        }
                    }
                    /**
                     * StopTimer
                     */
                    stopTimeoutTimer();
                    /**
                     * 加载页面成功时,重置mIsErrorPage状态. 这种状态可能是由于之前加载页面错误导致成的,
                     * 因此如果加载页面成功,一定要重置.
                     */
                    mIsErrorPage = false;
                }
                // Runs whether or not the load succeeded; the flag is cleared so the notice click
                // is reported only once.
                if(mIsFromNotice){
                    GexinReporter
                    		.getInstance(CommonWebPage.this).reportClicked(mGexinItemData);
                    mIsFromNotice = false;
                }
            }

        }

        /**
         * Notify the host application that an SSL error occurred while loading a resource. The host application must
         * call either handler.cancel() or handler.proceed(). Note that the decision may be retained for use in response
         * to future SSL errors.
         * 
         * @param view
         *            The WebView that is initiating the callback
         * @param handler
         *            An SslErrorHandler object that will handle the user's response
         * @param error
         *            The SSL error object
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {

            // Cancels the load; the page is never shown over a connection with a certificate
            // error.
            handler.cancel();

            // Marks the load as failed so onResume retries it and onPageFinished skips success
            // handling for the error page.
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);           
            
            if (mWebView != null)
            {
                mWebView.setVisibility(View.VISIBLE);
            }
            // Shows the bundled error page from the app assets in place of the failed page.
            view.loadDataWithBaseURL("file:///android_asset/error.html", AppContext.readAsset(CommonWebPage.this, "error.html"), "text/html", "utf-8", null);
            mIsErrorPage = true;
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        /**
         * Report an error to the host application. These errors are unrecoverable (i.e. the main resource is
         * unavailable). The errorCode parameter corresponds to one of the ERROR_* constants.
         * 
         * @param view
         *            The WebView that is initiating the callback
         * @param errorCode
         *            The error code corresponding to an ERROR_* value
         * @param description
         *            A String describing the error
         * @param failingUrl
         *            The url that failed to load
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {

            // Same failure handling as the SSL error path, without a handler to cancel.
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);
            
            if (mWebView != null)
            {
                mWebView.setVisibility(View.VISIBLE);
            }
            view.loadDataWithBaseURL("file:///android_asset/error.html", AppContext.readAsset(CommonWebPage.this, "error.html"), "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            mIsErrorPage = true;
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        /**
         * Notify the host application that the WebView will load the resource specified by the given url.
         * 
         * @param view
         *            The WebView that is initiating the callback
         * @param url
         *            The url of the resource the WebView will load
         */

        @Override
        public void onLoadResource(WebView view, String url)
        {
            Logger.e(TAG, "onLoadResource URL=" + getUrlNoToken(url));
            // The first resource that StringUtil.isPageResource accepts counts as proof the page
            // has arrived, so the web view is shown and the timeout stopped before onPageFinished.
            if (!mHasCanceled)
            {
                if(StringUtil.isPageResource(url))
                {
                    mHasEverSucceeded = true;
                    pullRefreshFinish(true);
                    
                    if (mWebView != null)
                    {
                        mWebView.setVisibility(View.VISIBLE);
                    }
                    hideLogionLoadingHintView();
                    stopTimeoutTimer();
                }
            }
        }

    };

    /**
     * 创建超时TimerTask来进行超时处理。
     */
    public static class TimeoutTask extends TimerTask
    {
        /**
         * Weak reference so a pending timer does not keep a closed activity alive.
         */
        WeakReference<CommonWebPage> m_commonWebPage;

        public TimeoutTask(CommonWebPage commonWebPage)
        {
            m_commonWebPage = new WeakReference<CommonWebPage>(commonWebPage);

        }

        @Override
        public void run()
        {
            if (m_commonWebPage != null && m_commonWebPage.get() != null)
            {
                // The timer runs on its own thread, so the timeout is handed to mTimeoutHandler,
                // which handles it on the thread that created it.
                m_commonWebPage.get().mTimeoutHandler.sendEmptyMessage(1);

                Logger.e("CommonWebPage", "CommonWebPage TimeoutTask run");
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // Must come before setContentView; the platform does not accept window features after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏

        super.onCreate(savedInstanceState);
        
        // Keeps one instance: an older page is closed before this one registers itself.
        if(mInstance != null && mInstance != this){
            mInstance.finish();
            mInstance = null;
        }
        mInstance = this;
        setContentView(R.layout.common_simple_page_layout);

        initData();
        initView();
        
        // The flag is looked up by reflection because the constant is not exposed on every
        // platform level; if the lookup fails, the flag is skipped.
        try {
            Field needsMenuKeyFlag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
            getWindow().addFlags(needsMenuKeyFlag.getInt(null));
        } catch (NoSuchFieldException e) {
        } catch  (IllegalAccessException e) {
        }
    }

    /**
     * Opens the search screen; study pages take precedence over video pages, giving searchType 4,
     * then 3, else 1.
     */
    @Override
    public void onSearchClickListener() {
        Intent intent = new Intent(this, WebSearchResultPage.class);
        intent.putExtra("Keyword", "");
        if(isStudyPage){
        	intent.putExtra("URL", "http://wap.reader.example/hybc/p/search_sp.jsp?vt=3");
        	intent.putExtra("searchType", 4);
        }else if(isVideoPage){
            intent.putExtra("URL", "http://wap.reader.example/hybc/p/search_sp.jsp?vt=3");
            intent.putExtra("searchType", 3);
        }else{
            intent.putExtra("URL", "http://wap.reader.example/hybc/p/search_android.jsp?vt=3");
            intent.putExtra("searchType", 1);
        }
        startActivity(intent);
    }
    
    public String getUrl() {
    	return mUrl;
    }
    
    public static CommonWebPage getInstance(){
    	return mInstance;
    }

    /**
     * The receiver registered here is unregistered in clear, so the two must stay paired.
     */
    private void initData()
    {
        getIntentData();

        // 注册广播
        IntentFilter initIntentFilter = new IntentFilter("WEB_VIEW_REFRESH_ACTIONcom.bysf.client");
        initIntentFilter.addAction("CHANGE_CITY_REFRESH_ACTIONcom.bysf.client");
        initIntentFilter.addAction("FINISH_COMMON_WEB_PAGEcom.bysf.client");
        initIntentFilter.addAction("VOICESEARCH");
        initIntentFilter.addAction("third_file_download_broadcastcom.bysf.client");
        registerReceiver(mBroadcastReceiver, initIntentFilter);
      
    }

    /**
     * Get Intent Data
     */
    private void getIntentData()
    {

        // finish only schedules the close, so the remaining extras are still read when the URL is
        // missing or rejected.
        Intent i = getIntent();
        if (i.getStringExtra("URL") != null && i.getStringExtra("URL").length() > 0)
        {
            String tempUrl = i.getStringExtra("URL");
            if (FilterWebView.isUrlValide(tempUrl))
            {
                mUrl = tempUrl; 
            }
            else
            {
                finish();
            }
        }
        else
        {
            finish();
        }

        mIsFromPersonal = i.getBooleanExtra("isFromPersonal", false);

        mIsFromNotice = i.getBooleanExtra("isFromNotice", false);
        
        isFromMyspace = i.getBooleanExtra("isFromMyspace", false);
        
        isLoadNoCache = i.getBooleanExtra("isLoadNoCache", false);
        
        if (mIsFromNotice)
        { // 推送点击跳转
            mGexinItemData = (GexinItemData) i
                    .getSerializableExtra("GexinItemData");
        }
        
        if (mIsFromPersonal)
        {
            // Read only for the personal-area launch; otherwise mIconId stays 0 and mTitlePersonal
            // stays "".
            mIconId = getIntent().getIntExtra("PERSONAL_INT", -1);
            mTitlePersonal = getIntent().getStringExtra("PERSONAL_INT_TITLE");
        }
        
        mShowBackMMBar = i.getBooleanExtra(SHOW_BACK_MM_BAR, false);

    }

    /**
     * Initialize View
     */
    private void initView()
    {
        // The bar starts hidden and is shown only when SHOW_BACK_MM_BAR was set; tapping it exits
        // the whole app.
        mBackMMView = findViewById(R.id.common_secondary_mm_bar);
        mBackMMView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LocalMainActivity.getInstance().exitApp();
            }
        });
        
        if(mShowBackMMBar){
            mBackMMView.setVisibility(View.VISIBLE);
        }
        
        mPageContentLayout = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
        
        Intent intent = getIntent();
        String rightIconString = intent.getStringExtra("right_icon");
        // "right_icon" equal to TOP_TITLE_ID_SETTING shows the settings button; any other value,
        // or no value, shows the bookstore button.
        if(intent != null && rightIconString != null && rightIconString.equals(TOP_TITLE_ID_SETTING)){
            setTitleBarSettingVisibility(View.VISIBLE);
        }else{
            setTitleBarBookStoreVisibility(View.VISIBLE);
        }
        
        // Personal-area pages always show the bookstore button, in addition to a settings button
        // that may already be visible.
        if(mIsFromPersonal){
            setTitleBarBookStoreVisibility(View.VISIBLE);
        }
        mWebView = new FilterWebView(CommonWebPage.this);
        
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        mWebView.setBackgroundColor(ColorResolver.getColor(R.color.background_color_oct));
        mWebView.setWebViewClient(mWebViewClient);
        // Baseline value; onResume reloads without cache when the web view later reports a
        // different one.
        mMMStatus = mWebView.getMMState(this);

        mContentLayout = new FrameLayout(this);
        mContentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        // The content frame stacks the web view with the progress bar above it, and the
        // pull-to-refresh view wraps that frame.
        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        
        mContentLayout.addView(mWebView);
        mContentLayout.addView(mProgressBar.getProgressBar());
        AppUtil.checkTrackState();
        // The JavaScript interface is attached only when tracking is enabled, after
        // checkTrackState refreshes that flag.
        if(AppUtil.trackEnabled){
        	new CPlusBJsInterface(this, mWebView, mProgressBar.mWebChromeClient);
        }
        mPullRefreshView = new PullRefreshView(this, mContentLayout, mWebView, this);
        
        // Placed over the hidden web view; hideLogionLoadingHintView removes it once a page or
        // error shows.
        mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater.from(this).inflate(R.layout.logion_loading_data_hint, null);
        mPageContentLayout.addView(mPullRefreshView);

        /** 在显示主页面之前显示等待条 */
        mWebView.setVisibility(View.INVISIBLE);
        mPageContentLayout.addView(mLogionLoadingHintView);
    }

    /**
     * The && binds tighter than the || around it, so the page closes when there is no network,
     * when the current URL is the personal homepage, or when nothing has loaded yet.
     */
    @Override
    public void onBackClickListener()
    {
        // 若是来源于个人空间的url，如果Webview无法返回了则关闭该页面
        if (!NetworkStateManager.getInstance().isNetworkAvailable()
                || mUrl != null
                && mUrl.contains("http://wap.reader.example/hbc/p/MyPHomepage.jsp?vt=3")
                || !mHasEverSucceeded)
        {
            finish();
        }
        //从个人空间页面返回后，显示个人空间标签
        if(isFromMyspace){
            LocalMainActivity.getInstance().showPersonalTab();
        }
        // The page handles back through its own script; the web view's history is not used here.
        String ss = mWebView.getJavaScript("c2b_pressGoBack.js");
        mWebView.loadUrl("javascript:" + ss);
    }
    
    /**
     * Central load path: arms the timeout, clears the failure, refresh and no-cache flags, records
     * the URL, then picks the cache mode. With clearData true, clearSessionStorage runs on the
     * current page before the new URL replaces it.
     */
    final void loadUrl(String url, boolean clearData)
    {
        if (mWebView != null)
        {
            startTimeoutTimer();
            
            mHasCanceled = false;
            mNeedRefresh = false;
            isLoadNoCache = false;
            /**
             * 增加协议过滤
             */
            if(FilterWebView.isUrlValide(url)){
                mUrl = url; 
            }

            if (isFromMyspace)
            { // 个人空间加载内容，目前只清除sessionstorage
                if (clearData)
                {
                        mWebView.loadUrl("javascript:clearSessionStorage()");
                }
                else
                {
                    // After a successful load, an ordinary link hides the back bar.
                    if(mHasEverSucceeded){
                        hideBackToMMBar();
                    }
                }
                // Pages opened from the personal space always load without cache, whatever
                // clearData is.
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            else
            {
                if (clearData)
                {
                    mWebView.loadUrl("javascript:clearSessionStorage()");
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                }
                else
                {
                    if(mHasEverSucceeded){
                        hideBackToMMBar();
                    }
                    // Ordinary navigation reuses cached content when present and uses the network
                    // only otherwise.
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }

            mWebView.loadUrl(url);
        }
    }

    /**
     * Refresh 重新刷新本页面,功能是进行重新请求网络并加载数据
     */

    final void refresh()
    {
        // Reloads the last accepted URL with session storage cleared and no cache.
        loadUrl(mUrl, true);
    }

    /**
     * Load Url First
     */
    public void loadUrlFirst()
    {
        if (mWebView != null)
        {
            loadUrl(mUrl, true);
        }
    }

    /**
     * Safe to call more than once: removing a view the layout no longer holds does nothing.
     */
    final void hideLogionLoadingHintView(){
        if(mLogionLoadingHintView != null){
            mLogionLoadingHintView.hide();
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }

    /**
     * Runs the timeout on the thread that created it, since TimeoutTask only posts message 1 from
     * the timer thread.
     */
    Handler mTimeoutHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case 1:
                    mHasCanceled = true;
                    mHasEverSucceeded = false;

                    pullRefreshFinish(false);                   
                    
                    if (mWebView != null)
                    {
                        mWebView.setVisibility(View.VISIBLE);
                        // Stops the hung load before the error page is loaded over it.
                        mWebView.stopLoading();
                    }
                    hideLogionLoadingHintView();
                    // loadUrl arms a new timer and clears mHasCanceled, so the next two steps set
                    // the failure flag again and stop that timer.
                    loadUrl("file:///android_asset/error.html", false);
                    mHasCanceled = true;
                    stopTimeoutTimer();
                    mWebView.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A pending timer is not restarted, so the 45 seconds count from the first call since the last
     * stop. A Timer cannot be reused once cancelled, which is why a new one is made each time.
     */
    final void startTimeoutTimer()
    {
        if (mTimer == null)
        {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask(this);
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }

    /**
     * Cancels the pending task and sets mTimer to null so the next startTimeoutTimer creates a
     * fresh timer.
     */
    synchronized final void stopTimeoutTimer()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        mWebView.onResume();

        // A changed value from getMMState forces a reload without cache.
        if (mMMStatus != mWebView.getMMState(this))
        {
            mNeedRefresh = true;
            mMMStatus = mWebView.getMMState(this);
        }

        // The first true flag wins: forced refresh, then a requested no-cache load (both without
        // cache), then a retry with cache after a failure or on the first resume.
        if (mNeedRefresh)
        {
            loadUrl(mUrl, true);
        }
        else if (isLoadNoCache)
        { 
        	//强制无缓存加载页面
            loadUrl(mUrl, true);
        }
        else if (mHasCanceled)
        {
            loadUrl(mUrl, false);
        }

    }

    @Override
    protected void onPause()
    {

        super.onPause();

        mWebView.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Releases the receiver, timer, views and web view once the platform has destroyed the
        // activity.
        clear();
    }

    /**
     * BroadcastReceiver
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            String action = intent.getAction();

            // On the personal homepage the refresh broadcast simply reloads with cache. Elsewhere
            // mLoginB absorbs one broadcast and clears itself. Otherwise an expired session clears
            // cookies and reloads the web view's success URL without cache, if it has one.
            if ("WEB_VIEW_REFRESH_ACTIONcom.bysf.client".equals(action))
            {
                if (mUrl.contains("http://wap.reader.example/hbc/p/MyPHomepage.jsp?vt=3")){
                    loadUrl(mUrl, false);
                }else{
                    if(mWebView.mLoginB){
                        mWebView.mLoginB = false;
                    }else{

                        if (mWebView.sessionOut){
                            mNeedRefresh = true;
                            mWebView.sessionOut = false;
                            if (mWebView.getSuccessUrl() != null && (!mWebView.getSuccessUrl().equalsIgnoreCase(""))){
                                mWebView.clearCookies(CommonWebPage.this);
                                loadUrl(mWebView.getSuccessUrl(), true);
                            }

                        }else{
                            mNeedRefresh = false;
                        }
                    }
                }
            }
            else if ("CHANGE_CITY_REFRESH_ACTIONcom.bysf.client".equals(action))
            {
                // A city change reloads the current page without cache.
                refresh();
            }else if("VOICESEARCH".equals(action)){
                String kw = intent.getStringExtra("KEYWORD");
                String url = intent.getStringExtra("URL");
                // The keyword is added after "&kw=", so the URL is expected to carry a query
                // string already; a null keyword is added as the text "null".
                if (url != null && FilterWebView.isUrlValide(url))
                {
                    mWebView.loadUrl(url+"&kw=" + kw);
                }
            }
            else if ("FINISH_COMMON_WEB_PAGEcom.bysf.client".equalsIgnoreCase(action))
            {
                finish();
            }
            else if ("third_file_download_broadcastcom.bysf.client".equalsIgnoreCase(action))
            {
                Bundle bundle = intent.getExtras();
                DownloadData apd = (DownloadData) bundle
                        .getSerializable("apk_download_data");
                if(apd != null){
                    int status = apd.status;
                    String filename = apd.fileName;
                    int currlen = apd.downloadSize;
                    // Maps the download status to the code passed to the page: 0 to 1, 1 to 2, 2
                    // to 5, 3 to 3, and 4 to 6 all to 4. Any other status sends nothing.
                    switch(status){
                        case 0:
                            mWebView.notifyFileDownloadProgress(String.valueOf(1),filename);break;
                        case 1:
                            mWebView.notifyFileDownloadProgress(String.valueOf(2),filename);break;
                        case 2:
                            mWebView.notifyFileDownloadProgress(String.valueOf(5),filename);break;
                        case 3:
                            mWebView.notifyFileDownloadProgress(String.valueOf(3),filename);break;
                        case 4:
                        case 5:
                        case 6:
                            mWebView.notifyFileDownloadProgress(String.valueOf(4),filename);break;
                    }
                }
              }
        }
    };
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {        
        //捕获menu键事件        
        if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)        
        {          
            try       
             {         
                 startTrackOnEvent("my_click_menu", "");
                 setCenterMenuPanel();
                 // The panel is attached only if it has no parent, so a second press does not add
                 // it twice.
                 if(mCenterMenuPanel.getParent() == null)
                 {     
                     wm.addView(mCenterMenuPanel, lp);         
                 }                               
            }         
            catch(Exception e)       
            {           
                Logger.e("xr", "[CommonWebPage] dispatchKeyEvent() e = " + e);      
            }        
            return true;            
        }        
        else        
        {
            return super.dispatchKeyEvent(event);       
        }
    }
    
    /**  
     * 设置界面菜单  
     */  
    private void setCenterMenuPanel()  
    {    
        // An existing panel is dismissed first, so the second check always passes and each menu
        // press builds a panel in the current day or night style.
        if(mCenterMenuPanel != null)
        {
            mCenterMenuPanel.dismiss();
            mCenterMenuPanel = null;
        }
        if(mCenterMenuPanel == null)            
        {                
            mCenterMenuItem = new CenterMenuItem();
            if(!AppConfig.isNightMode()){
                mCenterMenuItem.setStyle(77);
            }else{
                mCenterMenuItem.setStyle(91);
            }
            mCenterMenuPanel = new CenterMenuPanel(this,  
                    mCenterMenuItem.getItemIcons(),   
                    mCenterMenuItem.getItemNames(),    
                    mCenterMenuItem.getItemTags());            
            mCenterMenuPanel.setVisibility(View.VISIBLE);
            wm = getWindowManager();
            mCenterMenuPanel.setWindowManager(wm);
            // Full screen width, height sized to content, anchored at the bottom centre by the
            // gravity below.
            lp = new WindowManager.LayoutParams(ScreenUtil.getScreenWidth(this),   
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,   
                    0,   
                    0,   
                    1000,     
                    135168,  
                    -2);  
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;   
            mCenterMenuPanel.setOnItemClickListener(mPopupMenuClickListener);  
        }  
    }   
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue;
        switch (keyCode) {
            // Back is only recorded on key-down; the action happens in onKeyUp so one press acts
            // once.
            case KeyEvent.KEYCODE_BACK:
                mIsKeyDown = true;
                returnValue = true;
                break;

            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
        }

        return returnValue;
    }

    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean ret = true;
        
        // Back is always consumed here, even when no matching key-down was seen and nothing
        // happens.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (mIsKeyDown) {
                mIsKeyDown = false;
                onBackClickListener();
            }
        }
        else
        {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }
    
    /**  
     * 菜单项点击监听  
     */  
    protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener()  
    {  
        @Override  
        public void onClick(View v)  
        {  
            // Menu items carry numeric tags: 0 refreshes and 46 toggles night mode; other tags do
            // nothing. A tag that is not a number makes parseInt throw.
            int actionid = Integer.parseInt(v.getTag().toString());
            switch(actionid)
            {
                case 0:
                    mCenterMenuPanel.dismiss();
                    refresh();
                    startTrackOnEvent("my_menu_refresh", "" );
                    break;
                case 46:
                    boolean isNightMode = AppConfig.isNightMode();
                    if(AppUtil.trackEnabled){
                        // Tracks the mode being switched to, before the switch, so day mode logs
                        // "night".
                        if(!isNightMode){
                            startTrackOnEvent("my_menu_night", "" );
                        }else{
                            startTrackOnEvent("my_menu_day", "" );
                        }
                    }
                    mCenterMenuPanel.dismiss();
                    if(!isNightMode)
                    {
                        ReaderThemeManager.getInstance().applyNightMode();
                        AppConfig.setNightMode(true);
                    }else 
                    {
                        ReaderThemeManager.getInstance().applyDayMode();
                        AppConfig.setNightMode(false);
                    }
                    break;                
            }
            
        }  
    };

    @Override
    public void pullRefreshStart() {       
        refresh();
    }
    
    /**
     * 刷新当前页面。
     */
    final void refreshWebPage() {
        // These two pages refresh to the general personal page, not to themselves; for example a
        // URL holding "grtx_android.jsp" reloads the general page. Any other URL, including null
        // or empty, is reloaded as it is.
        String refreshUrl = mUrl;
        if (!StringUtil.isEmpty(mUrl)) {
            if (mUrl.contains("grtx_android.jsp") || mUrl.contains("grnc_android.jsp")) {
                refreshUrl = "http://wap.reader.example/hybc/p/gr_android.jsp?vt=3";
                Logger.e("xr", "[CommonWebPage] refreshWebPage 2 refreshUrl = " + refreshUrl);
            }
        }
        loadUrl(refreshUrl, true);
    }
    
    /**
     * 页面加载状态发生变化后调用的方法，负责更改Header布局.
     * */
    public void pullRefreshFinish(boolean enable) {
        if (this.mPullRefreshView != null) {
            this.mPullRefreshView.onRefreshComplete();
        }
    }
    
    
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Result code 2 from a started activity reloads the page without cache; other results are
      // ignored.
      if(resultCode == 2)
      {
          refresh();
      }
  }
    
    /**
     * 获取去除tokenid的url
     * @return 返回去除tokenid的url
     */
    final String getUrlNoToken(String url) {
        // Cuts everything from "&tokenid=" onwards, so "a.jsp?x=1&tokenid=9&y=2" becomes
        // "a.jsp?x=1". Null or empty input returns null.
        if (url != null && (!url.equalsIgnoreCase(""))) {
            int index = url.indexOf("&tokenid=");
            if (index != -1) {
                url = url.substring(0 ,index);
            }
        } else {
            url = null;
        }
        return url;
    }
    
    /**
     * 判断当前是否为返回MM 页面.
     * @return 返回值如果为true，为返回MM页面，false不是
     */
    public static boolean getBackToMMStatus() {
        return mShowBackMMBar;
    }
    
    /**
     * 隐藏返回MM栏.
     */
    public void hideBackToMMBar() {
        mBackMMView.setVisibility(View.GONE);
    }
    
    @Override
    public void clear()
    {
        super.clear();
        
        // The timeout is cancelled first so no timeout message is queued while the views are torn
        // down.
        if (mTimeoutTask != null)
        {
            mTimeoutTask.cancel();
            mTimeoutTask = null;
        }
        
        // Pairs with the registration in initData; the field is nulled afterwards.
        unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
        stopTimeoutTimer();
        if(mCenterMenuPanel != null)
        {
            mCenterMenuPanel.dismiss();
            mCenterMenuPanel = null;
        }
        /**
         * clearHTTPCache
         */
        JSWebView.clearHTTPCache();
        // The web view is detached from its parent before destroy and set to null, so later null
        // checks in callbacks skip it.
        if (mWebView != null)
        {
        	if(mContentLayout != null){
        		mContentLayout.removeView(mWebView);
        	}
            mWebView.removeAllViews();
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        
        if(mPageContentLayout != null){
            mPageContentLayout.removeAllViews();
            mPageContentLayout.setBackgroundDrawable(null);
            mPageContentLayout = null;
        }
        if(mProgressBar != null)
        {
            mProgressBar.clear();
            mProgressBar = null;
        }
        if(mPullRefreshView != null){
        	mPullRefreshView.release();
        	mPullRefreshView = null;
        }
        mUrl = null;
        mTitleText = null;
        mGexinItemData = null;
        if(mCenterMenuPanel != null)
        {
            mCenterMenuPanel.dismiss();
            mCenterMenuPanel = null;
        }
        if(mCenterMenuItem != null)
        {
            mCenterMenuItem = null;
        }
        wm = null;
        lp = null;
        if(mContentLayout != null){
            mContentLayout.removeAllViews();
            mContentLayout.setBackgroundDrawable(null);
            mContentLayout = null;
        }
        if(mLogionLoadingHintView != null){
        	mLogionLoadingHintView.release();
            mLogionLoadingHintView = null;
        }
        prevUrl = null;
        mPopupMenuClickListener = null;
        mTimeoutHandler = null;
        mWebViewClient = null;
        if(mBackMMView != null){
            mBackMMView.setBackgroundDrawable(null);
            mBackMMView = null;
        }
        // Resets the static instance only if it still points here, so a newer page registered in
        // onCreate is left alone.
        if(mInstance == this)
        {
        	mInstance = null;
        }
    }

}
