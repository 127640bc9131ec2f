/*
 * Coordinates the app's login as a single shared instance: it chooses a method from the saved
 * login type, the SIM state and the network (stored long token, WAP, SMS token, user name and
 * password, third-party token or visitor), builds the request bundle and sends it through a
 * presenter. Presenter answers come back through messageHandler into the static handlers
 * handleGetDescription, handleGetToken and handleAuthenticateResult, which update the shared
 * static flags and AppConfig and report to uiHandler with integer message codes. After a
 * successful login, initUserData loads the user's bookshelf, bookmarks and user info, and
 * handleGetAuthenticate decides whether an upgrade is required. Most request builders set
 * loginInProgress and return early while it is already set, so one authentication runs at a time,
 * and each result handler clears it. As a Handler the instance also reacts to network-change
 * messages by logging in again when the old method no longer fits the network.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookShelfSyncManager;
import com.obletec.bplusc.bookshelf.BookmarkStore;
import com.obletec.bplusc.bookshelf.LocalBookshelfLoader;
import com.obletec.bplusc.bookshelf.LocalLoginUtil;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.client.AuthAsyncTask;
import com.obletec.bplusc.client.ClientConfig;
import com.obletec.bplusc.client.ClientHashProvider;
import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.crypto.CryptoUtil;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.httpservice.network.ProxyType;
import com.obletec.bplusc.httpservice.network.SimCardManager;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.preferences.AccountPrefs;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.presenter.AuthPresenter;
import com.obletec.bplusc.presenter.BookmarkSyncPresenter;
import com.obletec.bplusc.presenter.BookshelfPresenter;
import com.obletec.bplusc.presenter.ConfigPresenter;
import com.obletec.bplusc.presenter.LongTokenPresenter;
import com.obletec.bplusc.presenter.TokenPresenter;
import com.obletec.bplusc.presenter.UserInfoPresenter;
import com.obletec.bplusc.presenter.model.ResponseNode;
import com.obletec.bplusc.presenter.parser.ConfigParser;
import com.obletec.bplusc.presenter.parser.SessionState;
import com.obletec.bplusc.reader.ui.ColorResolver;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.util.AppInfo;
import com.obletec.bplusc.util.AppUtil;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.EventTag;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.AccountItem;
import com.ophone.dm.android.ObleTecManager;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title:         LoginModel</p>
 * <p>Description:  Android阅读器登录业务类 </p>
 */
public final class LoginModel extends Handler {
    /**
     * Lazily created singleton; initialize and both getInstance overloads build it on first use,
     * and reset() nulls it so the next call creates a fresh object with new presenters.
     */
    private static LoginModel instance;
    /**
     * UTF-8 URL-encoded user name sent in the msisdn header by the password and third-party paths;
     * setCredentials and saveUserCredentials set it and leave the old value when given an empty
     * name.
     */
    private static String encodedUserName;
    /**
     * Plain password as last given to setCredentials or saveUserCredentials; encryptPassword and
     * encryptPasswordWithKey fall back to it when passed null.
     */
    private static String loginPassword;
    private static String userId;
    /**
     * Shared login flag: set by the long-token start-up branch and by a successful authentication,
     * cleared at the start of each authentication result, by a mandatory upgrade and by reset, and
     * read by isValidLogin.
     */
    static boolean loggedIn = false;
    /**
     * Server SMS switch taken from the config answer; "0" sends handleGetDescription to the login
     * screen or to visitor login, while any other value (default "1", restored by reset) lets it
     * read the page id list.
     */
    public static String smsSwitch = "1";
    /**
     * Set while an SMS token login is being recorded; the token and authentication handlers then
     * write the login statistics record and the SMS acknowledgement record before clearing it.
     */
    public static boolean smsTokenPending = false;
    /**
     * Set when an acknowledgement record has been saved and messageHandler registered for its
     * result; handleSmsAckResult clears it first thing.
     */
    public static boolean smsAckPending = false;
    /**
     * Set when a login finishes through the recovery branch of handleAuthenticateResult or through
     * long-token data loading in initUserData.
     */
    static boolean directLoginRecovered = false;
    /**
     * Marks a WAP login started from a non-WAP network; while set, smsDirectLogin stops
     * redirecting to WAP. Cleared by initialize, by smsDirectLogin once it proceeds, and by a
     * successful WAP authentication.
     */
    static boolean attemptingCmwapLogin = false;
    private ConfigPresenter configPresenter;
    /**
     * Result code of a type 1 or 2 authentication whose answer required a password login; replayed
     * as arg1 if that follow-up password login fails.
     */
    String oldResult;
    private LongTokenPresenter longTokenPresenter;
    /**
     * Upgrade type and URL kept by showUpgradeDialog while the welcome screen is not yet shown, so
     * showPendingUpgrade can replay them.
     */
    private int upgradeType;
    private boolean upgradePending;
    /**
     * Snapshots taken by handleAuthenticateResult before it clears the login state;
     * restoreLoginState writes them back.
     */
    boolean savedDirectLogin;
    boolean previousLoggedIn;
    /**
     * Step code set just before a token timer starts: 4 on the direct token path, 8 on the SMS
     * session path.
     */
    int nextStep;
    /**
     * Timer handler on the main looper, replaced by each sendGetTokenRequest call and re-posted by
     * resendSms.
     */
    Handler tokenHandler;
    /**
     * Marks an SMS authentication that may still be retried once on code 9004 or abandoned on 9002
     * or 9003; both cases clear it.
     */
    boolean smsDirectPending;
    /**
     * When set, handleAuthenticateResult drops the next result and clears the flag; every login
     * request clears it before sending.
     */
    public boolean cancelled;
    private String selectedAccount;
    /**
     * Target of result messages: what 1 for success (or upgrade code 2 or 3), 5 for failure with
     * the code in arg1, -2 for SMS and token failures, 4 for code 7070.
     */
    Handler uiHandler;
    /**
     * Copied into the includeResponse key of the SMS authentication bundle built by
     * sendAuthenticateRequest.
     */
    private boolean includeResponse;
    /**
     * Parsed authentication answer; getAuthUserId and getAuthTicket return "" until a successful
     * answer with a file sets it.
     */
    AuthResult authResult;
    /**
     * When not null, parsed as an integer into arg2 of the success message; a non-number is caught
     * and leaves arg2 at 0.
     */
    String extraResult;
    TokenPresenter tokenPresenter;
    /**
     * -1 means no method chosen yet; getLoginType recomputes it whenever it is zero or below.
     * Inline comments give 1 WAP, 2 SMS, 3 user password, 4 visitor, 5 third party.
     */
    int loginType = -1;
    private String selectedPath = "";
    String loginPageName = "";
    String loginPageId = "";
    String decryptedToken = "";
    /**
     * Set while an automatic start-up login is running, so a second autoLoginForStart returns
     * false instead of starting another; result handlers, failure paths and cancelAuthenticate
     * clear it.
     */
    public boolean autoLoggingIn = false;
    /**
     * Set when a token failure away from the login screen fell back to visitor login, so the next
     * successful authentication still writes the SMS login record.
     */
    boolean visitorFlag = false;
    /**
     * One-request guard read by autoLogin and the request builders; handleAuthenticateResult,
     * handleGetToken failures and finishSmsTokenCheck clear it.
     */
    boolean loginInProgress = false;
    /**
     * True only during the long-token branch of autoLoginForStart, so initUserData knows to send
     * the long-token request.
     */
    private boolean longTokenLogin = false;
    /**
     * Once set by a long-token start-up, isLongTokenLoginPossiable returns false until reset
     * clears it.
     */
    private boolean longTokenLogined = false;
    /**
     * Set while a password login runs in place of a direct login whose answer asked for one; it
     * keeps the earlier state snapshot and silences failure messages to the UI.
     */
    boolean recoveringDirectLogin = false;
    /**
     * Set through setPasswordRequired and cleared on the singleton by every successful
     * authentication; with code 7076 it marks the password as empty.
     */
    boolean passwordRequired = false;
    boolean passwordEmpty = false;
    /**
     * Lets visitorLogin open the login chooser only once per instance.
     */
    private boolean manualLoginTried = false;
    private String upgradeUrl = "";
    /**
     * Receives presenter answers and the SMS acknowledgement result; reset() nulls it on the
     * discarded instance.
     */
    Handler messageHandler = new LoginMessageHandler(this);
    int tokenRetryCount = 0;
    private Handler bookmarkHandler = new BookmarkMessageHandler(this);
    /**
     * Wraps RecordResponseHandler for the bookshelf answer requested by initUserData.
     */
    Handler bookshelfHandler = new Handler(new RecordResponseHandler(this));
    Context context;
    SimCardManager simManager;
    private AuthPresenter authPresenter;
    /**
     * Source of local bookmarks for syncLocalBookmarks; cleared when the authenticated user
     * changes.
     */
    private BookmarkStore bookshelfStore;

    private LoginModel(Context loginContext) {
        // A null context falls back to the current activity, which is then used for broadcasts,
        // permission checks and dialogs.
        if (loginContext == null) {
            context = CMActivity.getCurrentActivity();
        } else {
            context = loginContext;
        }
        simManager = SimCardManager.getInstance();
        authPresenter = new AuthPresenter(messageHandler);
        bookshelfStore = BookmarkStore.getInstance(context);
        // The static userId starts from the stored value each time an instance is created.
        userId = AppConfig.getUserId();
    }

    /**
     * Package-level helpers that let other classes force login type 2, clear the shared login flag
     * and clear visitorFlag.
     */
    static void setMessageLoginType(LoginModel model) {
        model.loginType = 2;
    }

    static void clearLoggedIn() {
        loggedIn = false;
    }

    static void clearVisitorFlag(LoginModel model) {
        model.visitorFlag = false;
    }

    /**
     * Set when a password login had no password, or when the server answered 7076 while a password
     * was required.
     */
    public boolean isPasswordEmpty() {
        return passwordEmpty;
    }

    /**
     * @return the passwordRequired
     */
    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    public void setPasswordRequired() {
        this.passwordRequired = true;
    }

    public static void setCredentials(String msisdn, String password) {
        // The name is encoded only when non-empty; for example "a b" becomes "a+b". An empty or
        // null name leaves the previous encoded value, while the password is replaced even by
        // null.
        try {
            if (msisdn != null && !"".equals(msisdn)) {
                encodedUserName = URLEncoder.encode(msisdn, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        loginPassword = password;
    }

    public static String getMsisdn() {
        // Read from AccountPrefs, not from the encoded name held here.
        return AccountPrefs.getMsisdn();
    }

    public static String getLoginPassword() {
        return loginPassword;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public void restoreLoginState() {
        // Reverses the snapshot handleAuthenticateResult took before clearing the state, and
        // reloads the type from the last saved login type.
        loggedIn = previousLoggedIn;
        AppConfig.setLoginRequired(savedDirectLogin);
        loginType = AppConfig.getLastLoginType();
    }

    public static boolean isValidLogin() {
        // True only when loggedIn is set and the last saved type is neither 4 nor -1; after a
        // visitor success, for example, it returns false.
        return (!loggedIn || AppConfig.getLastLoginType() == 4 || AppConfig.getLastLoginType() == -1 ? false : true);
    }

    public static void initialize(Context context) {
        Logger.info("LoginModel", "initLoginModel");
        // Creates the singleton only once, but every call resets attemptingCmwapLogin and
        // initialises AccountPrefs with the given context.
        if (instance == null) {
            instance = new LoginModel(context);
        }
        attemptingCmwapLogin = false;
        AccountPrefs.init(context);
    }

    static void handleSmsAckResult(int result) {
        // Result 0 moves the pending acknowledgement file to its final name and uploads records,
        // -1 deletes the pending file and uploads the rest, and any other value only clears the
        // pending state.
        smsAckPending = false;
        if (result == 0) {
            SmsAckStore.clearPending();
            File file = new File(SmsAckStore.ackDir + "smsDirectloginAck001.xml");
            if (file.exists()) {
                file.renameTo(new File(SmsAckStore.ackDir + "smsDirectloginAck.xml"));
                SmsAckStore.uploadRecords();
            }
        } else if (result == -1) {
            File file = new File(SmsAckStore.ackDir + "smsDirectloginAck001.xml");
            if (file.exists()) {
                file.delete();
                SmsAckStore.uploadRecords();
            }
        } else {
            SmsAckStore.clearPending();
        }
    }

    /**
     * Broadcasts the request id so listeners can pick up the recommendation message result.
     */
    static void sendRecommendMessageBroadcast(LoginModel model, long requestId) {
        Intent intent = new Intent("GET_RECOMMENDMSG_SUCCESScom.bysf.client");
        intent.putExtra("req_id", requestId);
        model.context.sendBroadcast(intent);
    }

    static void handleGetDescription(LoginModel model, String result, ResponseNode node) {
        // Handles the config answer requested by requestToken. With result "0" and a node it reads
        // the SMS switch and page id list and may start an SMS session; any other result, or an
        // exception, sends what -2 to the login screen when it shows and falls back to visitor
        // login otherwise. Result "0" with a null node does nothing.
        try {
            if (result.equals("0")) {
                if (node != null) {
                    Map<String, String> map = ConfigParser.parse(node);
                    // A missing switch key counts as "1", so only an explicit "0" closes SMS
                    // login.
                    if (map.get("pub_client_sms_switch") != null) {
                        smsSwitch = map.get("pub_client_sms_switch");
                    } else {
                        smsSwitch = "1";
                    }
                    // SMS closed: the login screen gets a plain -2 (arg1 0), otherwise visitor
                    // login runs without a UI target.
                    if (smsSwitch != null && smsSwitch.equals("0")) {
                        if (LoginActivity.isShowing) {
                            Message message = Message.obtain();
                            message.what = -2;
                            model.uiHandler.sendMessage(message);
                        } else {
                            Logger.error("LoginModel", "smsSwitch is null visitorLogin()");
                            model.visitorLogin(true, null);
                        }
                    } else {
                        // The page id list decides per SIM type whether an SMS login mode is
                        // configured.
                        String pageIdConfig = map.get("pub_reserve_bc_page_id");
                        if (pageIdConfig != null) {
                            // entries look like {mode,pageId}, one for each SIM type
                            String[] pageIds = {"0,\"\"", "0,\"\"", "0,\"\""};
                            // The loop cuts one "{...}" entry at a time: for "{2,p1}{0,x}" it
                            // stores "2,p1", shortens the text to "{0,x}" and then stores "0,x".
                            // Entries not present keep their default with mode 0, and a fourth
                            // entry would overflow the array into the catch below.
                            int start = 0;
                            int count = 0;
                            for (int i = 0; i < pageIdConfig.length(); i++) {
                                if (pageIdConfig.charAt(i) == '{') {
                                    start = i;
                                }
                                if (pageIdConfig.charAt(i) == '}') {
                                    pageIds[count] = pageIdConfig.substring(start + 1, i);
                                    count++;
                                    i++;
                                    pageIdConfig = pageIdConfig.substring(i);
                                    i = 0;
                                }
                            }
                            // SIM type 1 uses the first entry, 3 the second and 2 the third. The
                            // first character is the mode and the text after the comma the page
                            // id, so "2,p1" gives mode 2 and page id "p1"; mode "0" skips the
                            // entry.
                            SimCardManager.getInstance();
                            int simType = SimCardManager.getSimType();
                            if (simType == 1 && !pageIds[0].substring(0, 1).equals("0")) {
                                SimCardManager.primarySmsMode = Integer.parseInt(pageIds[0].substring(0, 1));
                                SimCardManager.primaryPageId = pageIds[0].substring(2);
                                model.handleSmsResult(SimCardManager.primarySmsMode);
                                return;
                            }
                            if (simType == 3 && !pageIds[1].substring(0, 1).equals("0")) {
                                SimCardManager.secondarySmsMode = Integer.parseInt(pageIds[1].substring(0, 1));
                                SimCardManager.secondaryPageId = pageIds[1].substring(2);
                                model.handleSmsResult(SimCardManager.secondarySmsMode);
                                return;
                            }
                            if (simType == 2 && !pageIds[2].substring(0, 1).equals("0")) {
                                SimCardManager.tertiarySmsMode = Integer.parseInt(pageIds[2].substring(0, 1));
                                SimCardManager.tertiaryPageId = pageIds[2].substring(2);
                                model.handleSmsResult(SimCardManager.tertiarySmsMode);
                                return;
                            }
                            // No entry fits this SIM: the login screen gets -2 with arg1 -1, and
                            // otherwise visitor login runs.
                            if (LoginActivity.isShowing) {
                                Message message = Message.obtain();
                                message.what = -2;
                                message.arg1 = -1;
                                model.uiHandler.sendMessage(message);
                                return;
                            }
                            Logger.error("LoginModel", "unknow simcard type or sms switch is closed!");
                            model.visitorLogin(true, null);
                            return;
                        }
                        // No page id key at all is treated the same as no matching entry.
                        if (LoginActivity.isShowing) {
                            Message message = Message.obtain();
                            message.what = -2;
                            message.arg1 = -1;
                            model.uiHandler.sendMessage(message);
                        } else {
                            Logger.error("LoginModel", "unknow simcard type or sms switch is closed!");
                            model.visitorLogin(true, null);
                        }
                    }
                }
            } else {
                if (LoginActivity.isShowing) {
                    Message message = Message.obtain();
                    message.what = -2;
                    message.arg1 = -1;
                    model.uiHandler.sendMessage(message);
                } else {
                    Logger.error("LoginModel", "result is null visitorLogin()");
                    model.visitorLogin(true, null);
                }
                // Only this failure branch clears smsTokenPending; the success branches leave it
                // to the token handlers.
                if (smsTokenPending) {
                    smsTokenPending = false;
                }
            }
        } catch (Exception e) {
            // Any exception during parsing, including a malformed entry, ends in the same -2 or
            // visitor fallback.
            if (LoginActivity.isShowing) {
                Message message = Message.obtain();
                message.what = -2;
                model.uiHandler.sendMessage(message);
            } else {
                Logger.error("LoginModel", "handleGetDescription visitorLogin()");
                e.printStackTrace();
                model.visitorLogin(true, null);
            }
        }
    }

    private void handleSmsResult(int result) {
        // Mode 0 means visitor login. For SIM types other than 2 and 3 it starts the SMS session
        // and the token timer with step 8 at once. For types 2 and 3 it first asks the user about
        // SMS charges when tokenRetries is still at 2, its value after a successful token;
        // otherwise it goes straight to the session.
        if (result == 0) {
            visitorLogin(true, null);
        } else {
            SimCardManager.getInstance();
            int simType = SimCardManager.getSimType();
            if (simType != 2 && simType != 3) {
                // The toast only appears while the login screen is showing.
                if (LoginActivity.isShowing) {
                    Toast.makeText(context,
                            R.string.wlan_mobile_sms_login_promt,
                            Toast.LENGTH_SHORT).show();
                }
                simManager.startSmsSession(context);
                nextStep = 8;
                simManager.resetState();
                sendGetTokenRequest();
            } else if (SimCardManager.tokenRetries == 2) {
                LocalMainActivity activity = LocalMainActivity.getInstance();
                // The current includeResponse is captured for the dialog listeners, which act
                // after this method returns.
                boolean includeResponse = this.includeResponse;
                Logger.error("Morgan", "showSMSChargeAlertDialog()");
                ReaderAlertDialog dialog = new ReaderAlertDialog(activity, 2);
                View smsChargeView = LayoutInflater.from(context).inflate(
                        R.layout.bookstore_dialog, null);
                LinearLayout titleMiddleLine = (LinearLayout) smsChargeView
                        .findViewById(R.id.line_layout);
                titleMiddleLine.setVisibility(View.VISIBLE);
                ((TextView) smsChargeView.findViewById(R.id.TitleText))
                        .setText(R.string.sms_charge_title);
                TextView dialogTextView = (TextView) smsChargeView
                        .findViewById(R.id.DialogText);
                dialogTextView.setTextColor(ColorResolver
                        .getColor(R.color.content_text_color));
                dialogTextView.setText(R.string.sms_charge_message);
                dialogTextView.setGravity(Gravity.CENTER_VERTICAL);
                RelativeLayout checkBoxGroup = (RelativeLayout) smsChargeView
                        .findViewById(R.id.DialogLinearLayout_checkbox);
                checkBoxGroup.setVisibility(View.GONE);
                dialog.setContent(smsChargeView);
                // Confirming only dismisses the dialog, while the cancel button and cancelling the
                // dialog go to the retry listeners with the captured flag.
                dialog.setPositiveButton(R.string.sms_charge_confirm,
                        new DialogDismissClickListener(this, dialog));
                dialog.setNegativeButton(R.string.sms_charge_cancel, new RetryClickListener(
                        this, dialog, includeResponse));
                RetryCancelListener retryCancelListener = new RetryCancelListener(
                        this, includeResponse);
                dialog.setOnCancelListener(retryCancelListener);
                dialog.show();
                // Step 8 is set here, but no token request starts until a listener acts.
                nextStep = 8;
            } else {
                simManager.startSmsSession(context);
                nextStep = 8;
                simManager.resetState();
                sendGetTokenRequest();
            }
        }
    }

    public static LoginModel getInstance(Context context) {
        // The context is used only on first creation; later calls return the existing instance
        // unchanged.
        if (instance == null) {
            instance = new LoginModel(context);
        }
        return instance;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userID) {
        // The argument is used only when a user id is stored; with none, "00000" is kept whatever
        // is passed. With a stored id, the placeholder ids passed by the login methods replace it
        // until applyAuthenticatedUser sets the real one.
        AppConfig.init(AppContext.getContext());
        if (AppConfig.getUserId() == null) {
            // 目前未下载客户端的客户也按未登录用户处理,服务器资源分配需要
            userId = "00000";
        } else {
            userId = userID;
        }
        Logger.info("LoginModel", "ReaderPreferences.getUserID()="
                + AppConfig.getUserId());
    }

    public void cancelAuthenticate() {
        // Only marks the next authentication result to be dropped and stops the automatic-login
        // guard; the presenters are not touched.
        cancelled = true;
        autoLoggingIn = false;
        Logger.info("LoginModel", "cancelAuthenticate()");
    }

    public boolean autoLoginForStart(Handler handler) {
        // Returns true at once when already logged in. It tries a stored long token first: that
        // branch marks the session logged in without an authentication request, loads user data
        // when online and reports what 1, arg1 0. Without one it returns false when offline or
        // when an automatic login is already running, and otherwise starts a login chosen from the
        // last saved type.
        if (loggedIn) {
            return true;
        }
        Logger.info("LoginModel", "autoLoginForStart, " + Logger.getStackTrace(new Throwable()));
        // 启动时自动登录
        boolean longTokenLoginPossiable = isLongTokenLoginPossiable();
        // The check may also clear the long token and phone password when the SIM changed; see
        // isLongTokenLoginPossiable.
        if (longTokenLoginPossiable) {
            longTokenLogin = true;
            String eventTypeStart = String.valueOf(AppInfo.eventPrefix);
            eventTypeStart += (AppInfo.eventBase + 18);
            String typeContentStart = "LoginModel.autoLoginForStart() "
                    + "entered:isLongTokenLogin:" + longTokenLogin
                    + ", lastLoginType:" + AppConfig.getLastLoginType();
            if (ErrorReporter.getInstance() != null) {
                ErrorReporter.getInstance().report(CMActivity.getCurrentActivity(),
                        new EventTag("Service", eventTypeStart), typeContentStart);
            }
            Logger.debug("LoginModel", "longTokenLogin");
            // loggedIn and the last type are in place before initUserData runs, because
            // isValidLogin gates its server bookshelf requests.
            loggedIn = true;
            longTokenLogined = true;
            AppConfig.setLoginRequired(false);
            AppConfig.setUserChanged(false);
            // 检查当前网络情况
            if (!NetworkStateManager.getInstance().isNetworkAvailable()) {
                CMActivity.getCurrentActivity();
                LocalLoginUtil.getInstance().setLoginState(-1);
                CMActivity.getCurrentActivity();
                LocalLoginUtil.getInstance().notifyLoginState();
            } else {
                CMActivity.getCurrentActivity();
                LocalLoginUtil.getInstance().setLoginState(1);
                initUserData();
            }
            // arg1 0 matches the success code "0" of a server answer, so the UI handles both
            // alike.
            Message msg = Message.obtain();
            msg.what = 1;
            try {
                msg.arg1 = Integer.valueOf("0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != handler) {
                uiHandler = handler;
                handler.sendMessage(msg);
                Logger.info("LoginModel", "send message to ui");
            }
            // Restores the previous method so later checks, such as handleMessage on a network
            // change, see it.
            int lastType = AppConfig.getLastLoginType();
            Logger.error("Morgan", "setLoginType:" + lastType);
            loginType = lastType;
            // 上次登录为手机号密码登录，且成功。
            if (AppConfig.getPhonePassword() != null && AppConfig.isPhonePasswordLogin()) {
                // Loads the phone number and phone password into the static credentials when the
                // last login used them, and the saved user name and password otherwise.
                AppConfig.setPhonePasswordLogin(true);
                String userPassword = AppConfig.getPhonePassword();
                setCredentials(AppConfig.getPhoneNumber(), userPassword);
            } else {
                AppConfig.setPhonePasswordLogin(false);
                setCredentials(AppConfig.getUserName(), AppConfig.getPassword());
            }
            // Cleared only after initUserData, which reads it to send the long-token request.
            longTokenLogin = false;
            Logger.debug("LoginModel", "longTokenLogin finish");
        } else {
            Logger.debug("LoginModel", "longToken login failed.");
            longTokenLogin = false;
            if (!NetworkStateManager.getInstance().isNetworkAvailable()) {
                CMActivity.getCurrentActivity();
                LocalLoginUtil.getInstance().setLoginState(-1);
                CMActivity.getCurrentActivity();
                LocalLoginUtil.getInstance().notifyLoginState();
                return false;
            } else {
                // 如果正在进行自动登录过程，直接返回。
                if (autoLoggingIn) {
                    return false;
                } else {
                    // Stays set until a result or failure arrives or cancelAuthenticate runs,
                    // which blocks parallel start-up logins.
                    autoLoggingIn = true;
                }

                Logger.error("LoginModel", "autoLoginForStart() lastLoginType:" + AppConfig.getLastLoginType()
                        + "loginType:" + getLoginType());
                if (CMActivity.getCurrentActivity() != null) {
                    String eventTypeStart = String.valueOf(AppInfo.eventPrefix);
                    eventTypeStart += (AppInfo.eventBase + 1);
                    String typeContentStart = "LoginModel.autoLoginForStart() "
                            + "entered:lastLoginType:" + AppConfig.getLastLoginType() + "loginType:" + getLoginType();
                    ErrorReporter.getInstance().report(CMActivity.getCurrentActivity(), new EventTag("Service", eventTypeStart), typeContentStart);
                }
                // Cleared so the coming result is not dropped by an earlier cancel.
                cancelled = false;

                if (null != handler) {
                    uiHandler = handler;
                }
                // 更改默认的自动登录方式：尚无保存的登录方式时用默认账号
                if (AppConfig.getLastLoginType() == -1) {
                    // With no saved method, fixed credentials and type 3 are stored so the switch
                    // below has an account to log in with.
                    AppConfig.setUserName("13900000000");
                    AppConfig.setPassword("PASSWORD_PLACEHOLDER");
                    AppConfig.setLastLoginType(3);
                }
                int lastType = AppConfig.getLastLoginType();
                // This local shadows the field; getLoginType may compute a type and store it in
                // the field first.
                int loginType = getLoginType();
                // A stored phone password goes through loginWithSimState first (for types -1, 4
                // and 3 only when phone-password login is flagged). Otherwise type 1 uses WAP only
                // when the computed type is also 1 and a SIM is present, 2 goes through
                // doSmsDirectLogin, 3 uses the saved name and password, 5 the third-party token,
                // and any other type returns false.
                switch (lastType) {
                    case -1:
                    case 4:
                        if (AppConfig.isPhonePasswordLogin() && AppConfig.getPhonePassword() != null) {
                            loginWithSimState(handler);
                        } else {
                            autoLogin(handler);
                        }
                        break;
                    case 1:
                        if (AppConfig.getPhonePassword() != null) {
                            loginWithSimState(handler);
                        } else if (loginType == 1 && SimCardManager.getInstance().isSimAvailable()) {
                            cmwapLogin(true, handler);
                        } else {
                            autoLogin(handler);
                        }
                        break;
                    case 2:
                        if (AppConfig.getPhonePassword() != null) {
                            loginWithSimState(handler);
                        } else {
                            doSmsDirectLogin(handler);
                        }
                        break;
                    case 3:
                        if (AppConfig.getPhonePassword() != null && AppConfig.isPhonePasswordLogin()) {
                            loginWithSimState(handler);
                        } else {
                            AppConfig.setPhonePasswordLogin(false);
                            getInstance(context);
                            setCredentials(AppConfig.getUserName(), AppConfig.getPassword());
                            userPasswordLogin(handler, encodedUserName, loginPassword);
                        }
                        break;
                    case 5:
                        CMActivity.getCurrentActivity();
                        tpAuthLogin(true, handler);
                        break;
                    default:
                        return false;
                }
                // True means a login was started, not that it succeeded; the outcome arrives later
                // on the handler.
                return true;
            }
        }
        return true;
    }

    /**
     * 根据SIM卡状态处理自动登录
     */
    private void loginWithSimState(Handler handler) {
        // SIM present and unchanged: password login with the stored phone number and phone
        // password. A changed SIM clears the phone password before falling back to autoLogin, and
        // so does a missing SIM without clearing it.
        if (SimCardManager.getInstance().isSimAvailable()) {
            if (SimCardManager.getInstance().isSimChanged()) {
                AppConfig.setPhonePassword(null);
                autoLogin(handler);
            } else {
                AppConfig.setPhonePasswordLogin(true);
                String userPassword = AppConfig.getPhonePassword();
                userPasswordLogin(handler, AppConfig.getPhoneNumber(), userPassword);
            }
        } else {
            autoLogin(handler);
        }
    }

    /**
     * 上一次保存的登录方式登录。
     */
    public boolean autoLogin(Handler handler) {
        // Returns false while a request is running, without touching uiHandler; a non-null handler
        // becomes the UI target.
        if (loginInProgress) {
            return false;
        }
        Logger.error("LoginModel", "autoLogin() mIsAutoLoggingIn=" + autoLoggingIn);
        if (handler != null) {
            uiHandler = handler;
        }
        // getLoginType may compute the method from the network and SIM when none is chosen yet.
        switch (getLoginType()) {
            case 1: // LOGIN_TYPE_CMWAP
                cmwapLogin(true, handler);
                break;
            case 2: // LOGIN_TYPE_MESSAGE
                doSmsDirectLogin(handler);
                break;
            case 3: // LOGIN_TYPE_USER_PASSWORD
                // The phone-password pair is used only when the flag says the last password login
                // used it; otherwise the saved name and password are loaded into the static fields
                // and sent.
                if (AppConfig.getPhonePassword() != null && AppConfig.isPhonePasswordLogin()) {
                    AppConfig.setPhonePasswordLogin(true);
                    String userPassword = AppConfig.getPhonePassword();
                    userPasswordLogin(handler, AppConfig.getPhoneNumber(), userPassword);
                } else {
                    AppConfig.setPhonePasswordLogin(false);
                    getInstance(context);
                    setCredentials(AppConfig.getUserName(), AppConfig.getPassword());
                    userPasswordLogin(handler, encodedUserName, loginPassword);
                }
                break;
            case 4: // LOGIN_TYPE_VISITOR
                visitorLogin(true, handler);
                break;
            case 5: // LOGIN_TYPE_THIRD_PART
                CMActivity.getCurrentActivity();
                tpAuthLogin(true, handler);
                break;
            // Covers -1, such as when offline: the automatic-login guard is cleared and what 5 is
            // sent with no code.
            default: {
                autoLoggingIn = false;
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(5);
                    Logger.info("LoginModel", "send message to ui");
                }
                return false;
            }
        }
        return true;
    }

    private void doSmsDirectLogin(Handler handler) {
        Logger.error("LoginModel", "doSmsDerectLogin()"
                + "includeResponse :" + true);
        SimCardManager.getInstance();
        // SIM types 2 and 3 always use SMS login. Type 1 uses SMS on mobile data or WiFi and WAP
        // on a WAP proxy; for example, type 1 with no network proxy matching either goes to
        // visitor login, as do other SIM types.
        int simType = SimCardManager.getSimType();
        NetworkStateManager.getInstance();
        ProxyType netType = NetworkStateManager.getProxyType();
        if (simType != 2 && simType != 3) {
            if (simType == 1
                    && (netType == ProxyType.MOBILE_NET || netType == ProxyType.WIFI)) {
                // 直连网络
                smsDirectLogin(true, handler);
            } else if (simType == 1 && netType == ProxyType.MOBILE_WAP) {
                // WAP网络
                cmwapLogin(true, handler);
            } else {
                visitorLogin(true, null);
            }
        } else {
            smsDirectLogin(true, handler);
        }
    }

    public void cmwapLogin(boolean includeResponse, Handler handler) {
        Logger.error("LoginModel",
                "cmwapLogin()includeResponse :"
                        + includeResponse);
        // The guard is set before anything else, so a second call returns until the result handler
        // clears it.
        if (loginInProgress) {
            return;
        }
        loginInProgress = true;

        // A changed SIM wipes the saved token, so a later SMS authentication first fetches a new
        // one.
        if (SimCardManager.getInstance().isSimChanged()) {
            SimCardManager.getInstance();
            SimCardManager.setToken("");
        }
        simManager.resetState();

        String eventTypeStart = String.valueOf(AppInfo.eventPrefix);
        eventTypeStart += (AppInfo.eventBase + 2);
        String typeContentStart = "LoginModel.cmwapLogin() entered";
        ErrorReporter.getInstance().report(context, new EventTag("Service", eventTypeStart), typeContentStart);
        // Starts the timed WAP event that the success branch of handleAuthenticateResult ends when
        // the login type is still 1.
        logUserEvent("rate_wapL_callWapL", "");

        Logger.error("Alex", "CMWAP LoginModel onKVEventStart");
        logNetworkEvent("time_wapLogin", "twl_wapLogin");

        loginType = 1; // LOGIN_TYPE_CMWAP;
        if (handler != null) {
            uiHandler = handler;
        }
        cancelled = false;
        // A placeholder id is set before sending; applyAuthenticatedUser replaces it with the real
        // id on success.
        setUserId("00000");

        ClientHashProvider.getInstance();
        // The client hash bytes become a String with the platform default charset before going
        // into the bundle.
        byte[] clientHashByte = ClientHashProvider.getClientHash();
        String clientHashStr = new String(clientHashByte);
        Bundle headers = new Bundle();
        headers.putString("clientHash", clientHashStr);
        headers.putBoolean("cataloglist", true);
        headers.putBoolean("systembookmark", false);
        headers.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
        headers.putBoolean("includeResponse", includeResponse);
        // Every authentication bundle built here carries the same catalog, bookmark and channel
        // keys; only the credential keys differ.
        headers.putString("homeChannelID", "48");
        if (authPresenter != null) {
            authPresenter.sendRequest(headers);
        }
        NetworkStateManager.getInstance();
        // Set only when not on a WAP proxy, i.e. when reached from smsDirectLogin on mobile data;
        // a failure code 6000 then makes handleAuthenticateResult switch to trySmsLogin.
        if (NetworkStateManager.getProxyType() != ProxyType.MOBILE_WAP) {
            attemptingCmwapLogin = true;
            Logger.error("LoginModel", "isAttemptingCmwapLogin = true");
        }
    }

    public void smsDirectLogin(boolean includeResponse, Handler handler) {
        // Always logs in as SMS type 2 with includeResponse true, whatever the argument.
        Logger.error("LoginModel", "smsDirectLogin()includeResponse :true");
        String eventTypeStart = String.valueOf(AppInfo.eventPrefix);
        eventTypeStart += (AppInfo.eventBase + 3);
        String typeContentStart = "LoginModel.smsDirectLogin() entered";
        ErrorReporter.getInstance().report(context, new EventTag("Service", eventTypeStart), typeContentStart);
        logUserEvent("rate_mesDirL_cMesDL", "");
        Logger.error("Alex", "SMS Login Model onKVEventStart");
        logNetworkEvent("time_messgeDirectly", "tmd_messegeDirectly");
        NetworkStateManager.getInstance();
        SimCardManager.getInstance();
        // With SIM type 1 on mobile data the first call goes to WAP instead; attemptingCmwapLogin
        // lets a later call go on to SMS.
        if (SimCardManager.getSimType() == 1 && !attemptingCmwapLogin) {
            NetworkStateManager.getInstance();
            if (NetworkStateManager.getProxyType() == ProxyType.MOBILE_NET) {
                Logger.error("LoginModel", "attemp cmwapLogin~");
                cmwapLogin(true, handler);
                return;
            }
        }
        attemptingCmwapLogin = false;
        Logger.error("LoginModel", "smsDirectLogin(): isAttemptingCmwapLogin = false");
        NetworkStateManager.getInstance();
        // On mobile data or WiFi, a blocked SMS login or a missing SEND_SMS permission ends in
        // visitor login without a UI target.
        boolean directNetwork = NetworkStateManager.getProxyType() == ProxyType.MOBILE_NET;
        if (!directNetwork) {
            NetworkStateManager.getInstance();
            directNetwork = NetworkStateManager.getProxyType() == ProxyType.WIFI;
        }
        if (directNetwork) {
            SimCardManager.getInstance();
            if (SimCardManager.isSmsLoginBlocked()) {
                visitorLogin(true, null);
                return;
            }
            if (context.checkCallingOrSelfPermission("android.permission.SEND_SMS") != PackageManager.PERMISSION_GRANTED) {
                Logger.warn("LoginModel", "SEND_SMS, PERMISSION_DENIED");
                visitorLogin(true, null);
                return;
            }
            Logger.debug("LoginModel", "SEND_SMS, PERMISSION_GRANTED");
            loginType = 2;
        }
        // Type 2 is set on every path that reaches this point, direct network or not.
        loginType = 2;
        this.includeResponse = true;
        if (handler != null) {
            uiHandler = handler;
            // cancelled is set during automatic login, but sendAuthenticateRequest clears it again
            // before sending.
            if (autoLoggingIn) {
                cancelled = true;
            }
        }
        smsDirectPending = true;
        SimCardManager.getInstance();
        // A saved token is reused only if non-empty and the SIM is unchanged; otherwise
        // requestToken fetches one, possibly loading the config first.
        if (!SimCardManager.getToken().equals("") && !SimCardManager.getInstance().isSimChanged()) {
            sendAuthenticateRequest();
            Logger.error("LoginModel", "already have token and sms direct connect===");
        } else {
            requestToken(true);
        }
    }

    public void trySmsLogin(boolean includeResponse, Handler handler) {
        // Like smsDirectLogin, but keeps the caller's includeResponse and requires a subscriber id
        // and an available SIM. Without them it sends -2 to the given handler while the login
        // screen shows, which then needs a non-null handler, and otherwise runs visitor login.
        loginType = 2;
        this.includeResponse = includeResponse;
        if (handler != null) {
            uiHandler = handler;
        }
        smsDirectPending = true;
        if (SimCardManager.getInstance().getSubscriberId() != null && SimCardManager.getInstance().isSimAvailable()) {
            SimCardManager.getInstance();
            if (!SimCardManager.getToken().equals("") && !SimCardManager.getInstance().isSimChanged()) {
                sendAuthenticateRequest();
                Logger.error("LoginModel", "already have token and sms direct connect===");
            } else {
                requestToken(true);
            }
        } else if (LoginActivity.isShowing) {
            handler.sendEmptyMessage(-2);
        } else {
            visitorLogin(includeResponse, handler);
        }
    }

    final void sendAuthenticateRequest() {
        // Authenticates with the saved SMS token; called directly when a token exists and from
        // handleGetToken after a new one arrives.
        if (loginInProgress) {
            return;
        }
        loginInProgress = true;
        // During an SMS token login the statistics record is marked at step "1" before the request
        // goes out.
        if (smsTokenPending) {
            LoginStatistics.getInstance().getLoginRecord().setStep("1");
            LoginStatistics.getInstance().getLoginRecord().save();
        }
        cancelled = false;
        setUserId("00000");

        ClientHashProvider.getInstance();
        byte[] clientHashByte = ClientHashProvider.getClientHash();
        String clientHashStr = new String(clientHashByte);
        SimCardManager.getInstance();
        int msisdnCounter = SimCardManager.getCounter();
        // The stoken is built from the decrypted stored token and the current counter; the counter
        // is also sent on its own, with the random value and IMSI.
        String token = CryptoUtil.decrypt(AppConfig.getEncryptedToken());

        Bundle headers = new Bundle();
        headers.putString("clientHash", clientHashStr);
        headers.putBoolean("cataloglist", true);
        headers.putBoolean("systembookmark", false);
        headers.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
        headers.putBoolean("includeResponse", includeResponse);
        headers.putString("homeChannelID", "48");
        headers.putInt("counter", msisdnCounter);
        headers.putString("random", simManager.getRandom());
        headers.putString("simsi", simManager.getImsi());
        SimCardManager.getInstance();
        headers.putString("stoken", SimCardManager.buildSToken(token, msisdnCounter));
        if (authPresenter != null) {
            authPresenter.sendRequest(headers);
        }
        Logger.error("LoginModel", "sendAuthenticateRequest get parse Token");
    }

    public void userPasswordLogin(Handler handler, String msisdn, String password) {
        Logger.error("LoginModel", "userPasswordLogin()includeResponse :true");
        // An empty password never reaches the server: it reports what 5 with code 7076, the same
        // code a server rejection can carry, and clears both automatic-login and recovery flags.
        if (StringUtil.isEmpty(password)) {
            Logger.debug("LoginModel", "password is empty, just return result as 7076");
            passwordEmpty = true;
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 5;
                msg.arg1 = 7076;
                handler.sendMessage(msg);
            }
            autoLoggingIn = false;
            recoveringDirectLogin = false;
        } else if (loginInProgress) {
            recoveringDirectLogin = false;
        } else {
            loginInProgress = true;
            String eventTypeStart = String.valueOf(AppInfo.eventPrefix);
            eventTypeStart += (AppInfo.eventBase + 4);
            String typeContentStart = "LoginModel.userPasswordLogin() entered";
            ErrorReporter.getInstance().report(context, new EventTag("Service", eventTypeStart), typeContentStart);
            Logger.error("Alex", "USER Login Model onKVEventStart");
            logNetworkEvent("time_userNameLogin", "tunl_userNameLogin");
            logUserEvent("rate_usLog_callUsLo", "");
            if (handler != null) {
                uiHandler = handler;
            }
            loginType = 3; // LOGIN_TYPE_USER_PASSWORD;
            cancelled = false;
            setUserId("00000");

            ClientHashProvider.getInstance();
            byte[] clientHashByte = ClientHashProvider.getClientHash();
            String clientHashStr = new String(clientHashByte);
            // The password travels encrypted in the body while the msisdn goes in a request
            // header; includeResponse is always true on this path.
            String encryptedPassword = encryptPassword(password);

            Bundle headers = new Bundle();
            headers.putString("clientHash", clientHashStr);
            headers.putBoolean("cataloglist", true);
            headers.putBoolean("systembookmark", false);
            headers.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
            headers.putBoolean("includeResponse", true);
            headers.putString("password", encryptedPassword);
            headers.putString("homeChannelID", "48");
            Map<String, String> httpHeaders = new HashMap<String, String>();
            httpHeaders.put("x-obletec-msisdn", msisdn);
            headers.putSerializable("headers", (HashMap<String, String>) httpHeaders);
            if (authPresenter != null) {
                authPresenter.sendRequest(headers);
            }
            Logger.info("m", "showReAuthenticateDialog LOGIN_TYPE_USER_PASSWORD");
        }
    }

    public void tpAuthLogin(boolean includeResponse, Handler handler) {
        Logger.error("LoginModel",
                "TpAuthLogin()"
                        + "includeResponse :"
                        + includeResponse);
        // Third-party login uses the same one-request guard as the other methods.
        if (loginInProgress) {
            return;
        }
        loginInProgress = true;

        String eventTypeStart = String.valueOf(AppInfo.eventPrefix);
        eventTypeStart += (AppInfo.eventBase + 5);
        String typeContentStart = "LoginModel.TpAuthLogin() entered";
        ErrorReporter.getInstance().report(context, new EventTag("Service", eventTypeStart), typeContentStart);
        int tpCode = AppConfig.getThirdPartyType();
        // Type code 1 and 2 pick different analytics events; other codes log none.
        if (tpCode == 1) {
            logUserEvent("rate_qqLog_callQQLo", "");
        } else if (tpCode == 2) {
            logUserEvent("rate_sinaL_calSinaL", "");
        }

        if (handler != null) {
            uiHandler = handler;
        }
        this.loginType = 5; // LOGIN_TYPE_THIRD_PART;
        cancelled = false;
        setUserId("00000");

        ClientHashProvider.getInstance();
        byte[] clientHashByte = ClientHashProvider.getClientHash();
        String clientHashStr = new String(clientHashByte);
        SimCardManager.getInstance();
        int msisdnCounter = SimCardManager.getCounter();

        Bundle headers = new Bundle();
        headers.putString("clientHash", clientHashStr);
        headers.putBoolean("cataloglist", true);
        headers.putBoolean("systembookmark", false);
        headers.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
        headers.putBoolean("includeResponse", includeResponse);
        headers.putInt("counter", msisdnCounter);
        headers.putString("homeChannelID", "48");
        // 添加第三方登陆参数
        SimCardManager.getInstance();
        // The third-party token is sent twice: encrypted in the body and raw in a header next to
        // the encoded user name.
        String token = SimCardManager.encryptThirdPartyToken(AppConfig.getThirdPartyToken());
        headers.putString("tpAuthToken", token);

        Map<String, String> httpHeaders = new HashMap<String, String>();
        httpHeaders.put("x-obletec-msisdn", encodedUserName);
        httpHeaders.put("tpToken", AppConfig.getThirdPartyToken());
        headers.putSerializable("headers", (HashMap<String, String>) httpHeaders);

        if (authPresenter != null) {
            authPresenter.sendRequest(headers);
        }
    }

    public void visitorLogin(boolean includeResponse, Handler handler) {
        Logger.debug("LoginModel",
                "tryManualLogin, hadTryMaunalLogin is " + manualLoginTried
                        + ", LastLoginType is " + AppConfig.getLastLoginType());
        boolean shouldManualLogin = false;
        // The chooser replaces visitor login only once per instance and only when no login type
        // was ever saved; then no request is sent.
        if (manualLoginTried || AppConfig.getLastLoginType() != -1) {
            shouldManualLogin = false;
        } else {
            showLoginChooser();
            manualLoginTried = true;
            shouldManualLogin = true;
        }
        if (!shouldManualLogin) {
            if (loginInProgress) {
                return;
            }
            // Visitor login then follows the same guard and bundle layout as the others, without
            // credentials.
            loginInProgress = true;

            String eventTypeStart = String.valueOf(AppInfo.eventPrefix);
            eventTypeStart += (AppInfo.eventBase + 6);
            String typeContentStart = "LoginModel.visitorLogin() entered";
            ErrorReporter.getInstance().report(context, new EventTag("Service", eventTypeStart), typeContentStart);

            if (handler != null) {
                uiHandler = handler;
            }
            loginType = 4; // LOGIN_TYPE_VISITOR;
            cancelled = false;
            // Visitors get the placeholder id "00001" instead of "00000", subject to the same rule
            // in setUserId.
            setUserId("00001");
            ClientHashProvider.getInstance();
            byte[] clientHashByte = ClientHashProvider.getClientHash();
            String clientHashStr = new String(clientHashByte);

            Bundle headers = new Bundle();
            headers.putString("clientHash", clientHashStr);
            headers.putBoolean("cataloglist", true);
            headers.putBoolean("systembookmark", false);
            headers.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
            headers.putBoolean("includeResponse", includeResponse);
            headers.putString("homeChannelID", "48");

            if (authPresenter != null) {
                authPresenter.sendRequest(headers);
            }
        }
    }

    private static boolean saveUserCredentials() {
        // True only when the saved name is non-empty and encodes; it also loads the static name
        // and password, which the password path of autoLogin reads.
        boolean hasCredentials = false;

        String userPassword = AppConfig.getPassword();
        String userName = AppConfig.getUserName();
        if (!StringUtil
                .isEmpty(userName)) {
            try {
                encodedUserName = URLEncoder.encode(userName, "UTF-8");
                loginPassword = userPassword;
                hasCredentials = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return hasCredentials;
    }

    public static String encryptPassword(String password) {

        if (password == null) {
            password = loginPassword;
        }

        String passwordParserKey;
        passwordParserKey = AppContext.getVersion();
        String nation = AppContext.getChannel();
        passwordParserKey = passwordParserKey + nation;

        String passowrdParsed = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            passowrdParsed = CryptoUtil.encrypt(password,
                    md.digest(passwordParserKey.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return passowrdParsed;
    }

    public static String encryptPasswordWithKey(String password) {

        if (password == null) {
            password = loginPassword;
        }

        String passwordParserKey;
        passwordParserKey = "PASSWORD_KEY_PLACEHOLDER";
        String nation = AppContext.getChannel();
        passwordParserKey = passwordParserKey + nation;

        String passowrdParsed = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            passowrdParsed = CryptoUtil.encrypt(password,
                    md.digest(passwordParserKey.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return passowrdParsed;
    }

    public int getLoginType() {
        // A type is computed only when none is set; a stored positive type is returned as is, even
        // if the network changed.
        if (loginType <= 0) {
            loginType = getCurrentLoginType();
        }
        if (loginType == 4) {
            AppContext.getVisitorId();
        }
        Logger.error("LoginModel", "getLoginType:" + loginType);
        return loginType;
    }

    private int getCurrentLoginType() {
        // Offline it returns -1 without storing it. Remembered credentials give 3. Otherwise the
        // SIM type decides: 0 gives visitor, 1 depends on the proxy, and 2 or 3 give SMS only with
        // an available SIM and SEND_SMS permission.
        int loginType = 3;
        if (!NetworkStateManager.getInstance().isNetworkAvailable()) {
            // 如果网络未建立
            Logger.error("Morgan", "getCurrentLoginType Network did not connect-1");
            loginType = -1;
        } else {
            // saveUserCredentials also loads the static name and password as a side effect.
            if (AppConfig.isRememberPassword() && saveUserCredentials()) {
                this.loginType = 3; // LOGIN_TYPE_USER_PASSWORD;
                Logger.error("Morgan", "getCurrentLoginType record user name/password 3");
            } else {
                SimCardManager.getInstance();
                switch (SimCardManager.getSimType()) {
                    case 0:
                        loginType = 4; // LOGIN_TYPE_VISITOR;
                        break;
                    // SIM type 1: a WAP proxy gives 1, mobile data or WiFi gives 2, and any other
                    // network gives 4.
                    case 1:
                        NetworkStateManager.getInstance();
                        if (NetworkStateManager.getProxyType() == ProxyType.MOBILE_WAP) {
                            // WAP网络
                            loginType = 1; // LOGIN_TYPE_CMWAP;
                            break;
                        }
                        NetworkStateManager.getInstance();
                        if (NetworkStateManager.getProxyType() != ProxyType.MOBILE_NET) {
                            NetworkStateManager.getInstance();
                            if (NetworkStateManager.getProxyType() != ProxyType.WIFI) {
                                loginType = 4; // LOGIN_TYPE_VISITOR;
                                break;
                            }
                        }
                        loginType = 2; // LOGIN_TYPE_MESSAGE;
                        break;
                    case 2:
                    case 3:
                        if (SimCardManager.getInstance().isSimAvailable()
                                && context.checkCallingOrSelfPermission("android.permission.SEND_SMS")
                                        == PackageManager.PERMISSION_GRANTED) {
                            loginType = 2; // LOGIN_TYPE_MESSAGE;
                            break;
                        }
                        loginType = 4; // LOGIN_TYPE_VISITOR;
                        break;
                    default:
                        loginType = 4; // LOGIN_TYPE_VISITOR;
                        break;
                }
            }
            Logger.error("LoginModel", "getCurrentLoginType " + loginType);
            // Stores the computed type, so getLoginType will not recompute it.
            this.loginType = loginType;
        }
        return loginType;
    }

    /**
     * Package-level helpers: fetch a token without loading the config first, and rerun the
     * automatic login on the current UI target.
     */
    static void requestTokenDirectly(LoginModel model) {
        model.requestToken(false);
    }

    static void runLoginTask(LoginModel model) {
        model.autoLogin(model.uiHandler);
    }

    /**
     * 短信已发出、即将取令牌：保存令牌记录
     */
    static void reportSmsToken(LoginModel model) {
        LoginStatistics.getInstance().getTokenRecord().save();
    }

    /**
     * 网络断开，结束等待令牌
     */
    static void finishSmsTokenCheck(LoginModel model) {
        // Clears both guards so a new login can start, then reports -2.
        model.autoLoggingIn = false;
        model.loginInProgress = false;
        if (model.uiHandler != null) {
            model.uiHandler.sendEmptyMessage(-2);
        }
    }

    /**
     * 短信还没有发送结果：重发短信，4秒后再检查（计时起点不变）
     */
    static void resendSms(LoginModel model) {
        // Restarts the SMS session and posts message 0 to the current token timer after 1000 ms
        // with step 4.
        model.simManager.startSmsSession(model.context);
        model.simManager.resetState();
        model.nextStep = 4;
        model.tokenHandler.sendEmptyMessageDelayed(0, 1000L);
    }

    private void requestToken(boolean includeResponse) {
        Logger.info("LoginModel", "requestToken checkSimState");
        // The config request is made only when it is not loaded and includeResponse is true; the
        // retry in handleGetToken passes false and goes straight to the token timer.
        if (!simManager.isConfigLoaded() && includeResponse) {
            Bundle bundle = new Bundle();
            configPresenter = new ConfigPresenter(messageHandler);
            ArrayList<String> keys = new ArrayList<String>();
            keys.add("pub_client_smstoken_switch");
            keys.add("pub_client_sms_switch");
            keys.add("pub_reserve_bc_page_id");
            bundle.putStringArrayList("keys", keys);
            Map<String, String> httpHeaders = new HashMap<String, String>();
            // The config request is sent with a login-type header of "4".
            httpHeaders.put("x-obletec-login-type", "4");
            bundle.putSerializable("headers",
                    (HashMap<String, String>) httpHeaders);
            configPresenter.sendRequest(bundle);
        } else {
            nextStep = 4;
            sendGetTokenRequest();
            Logger.info("LoginModel", " send get Token request");
        }
    }

    public void sendGetTokenRequest() {
        // The presenter is created once and reused; each call records the start time and starts a
        // new timer handler with message 0.
        if (tokenPresenter == null) {
            tokenPresenter = new TokenPresenter(messageHandler);
        }
        Looper looper = Looper.getMainLooper();
        LoginStatistics.getInstance().getTimerRecord().recordTime();
        tokenHandler = new TokenTimerHandler(this, looper);
        tokenHandler.sendEmptyMessage(0);
    }

    static void handleGetToken(LoginModel model, String result, ResponseNode node) {
        // Handles the token answer: "0" saves the token and, for SMS login, authenticates; "-1"
        // and "-2" end the attempt at once; any other code retries while tokenRetries lasts, then
        // gives up.
        String eventType = String.valueOf(AppInfo.eventPrefix);
        eventType += (AppInfo.eventBase + 10);
        String typeContent = "LoginModel.handleGetToken() resResult:" + result;
        ErrorReporter.getInstance().record(model.context, new EventTag("Service", eventType), typeContent);
        // The SIM manager is told about the answer before any branch runs.
        model.simManager.onTokenResponse();
        if (result.equals("0")) {
            LoginStatistics.getInstance().getTokenRecord().setResult("0");
            LoginStatistics.getInstance().getTokenRecord().setResultCode("0");
            model.tokenRetryCount = 0;
            // Success restores the retry budget and starts the counter at 0 for the new token.
            SimCardManager.tokenRetries = 2;
            String token = TokenParser.parse(node);
            SimCardManager.getInstance();
            SimCardManager.setToken(token);
            SimCardManager.getInstance();
            SimCardManager.setCounter(0);
            AppConfig.setTokenRandom(SimCardManager.getInstance().getRandom());
            Logger.error("LoginModel", "save token");
            model.decryptedToken = CryptoUtil.decrypt(token);
            Logger.error("LoginModel", "decrypt Token");
            // The token alone does not log in; authentication follows only when the current type
            // is SMS.
            if (model.getLoginType() == 2) {
                model.sendAuthenticateRequest();
                Logger.error("LoginModel", " get token sucess,sms login.");
            }
            model.logUserEvent("rate_messDL_getTokS", "");
        } else if (!result.equals("-1") && !result.equals("-2")) {
            // Retry budget: from 2 the first failure leaves 1 and retries, the second leaves 0 and
            // retries, the third leaves -1 and stops, so up to three attempts.
            model.loginInProgress = false;
            if (--SimCardManager.tokenRetries >= 0) {
                Logger.error("LoginModel", "Get token failure try again.");
                model.requestToken(false);
            } else if (model.getLoginType() == 2) {
                model.tokenRetryCount = 0;
                LoginStatistics.getInstance().getTokenRecord().setResult("1");
                LoginStatistics.getInstance().getTokenRecord().setResultCode(result);
                model.tokenRetryCount = 0;
                SimCardManager.tokenRetries = 2;
                smsTokenPending = false;
                model.autoLoggingIn = false;
                if (model.uiHandler != null) {
                    if (LoginActivity.isShowing) {
                        smsTokenPending = false;
                        model.visitorFlag = false;
                        LoginStatistics.getInstance().getLoginRecord().setStep("0");
                        LoginStatistics.getInstance().getLoginRecord().setResult("1");
                        LoginStatistics.getInstance().getLoginRecord().setResultCode(result);
                        LoginStatistics.getInstance().getLoginRecord().save();
                        SmsAckStore.saveRecord();
                        smsAckPending = true;
                        SmsAckStore.register(model.messageHandler);
                        model.uiHandler.sendEmptyMessage(-2);
                        Logger.info("LoginModel", "send message to ui");
                    } else {
                        model.uiHandler.sendEmptyMessage(-2);
                        Logger.info("LoginModel", "send message to ui");
                        model.visitorFlag = true;
                        LoginStatistics.getInstance().getLoginRecord().setStep("1");
                        LoginStatistics.getInstance().getLoginRecord().save();
                        Logger.info("LoginModel", "Get token failed ------Vistitor");
                        model.visitorLogin(true, model.uiHandler);
                    }
                }
            }
        } else {
            // "-1" and "-2" are not retried; the code goes to the UI in arg1 after the SMS record
            // is closed.
            model.tokenRetryCount = 0;
            if (smsTokenPending) {
                smsTokenPending = false;
                LoginStatistics.getInstance().getTokenRecord().setResult("1");
                LoginStatistics.getInstance().getTokenRecord().setResultCode(result);
                LoginStatistics.getInstance().getLoginRecord().setStep("0");
                LoginStatistics.getInstance().getLoginRecord().save();
                smsTokenPending = false;
                model.visitorFlag = false;
                LoginStatistics.getInstance().getLoginRecord().setResult("1");
                LoginStatistics.getInstance().getLoginRecord().setResultCode(result);
                SmsAckStore.saveRecord();
            }
            if (model.uiHandler != null) {
                model.tokenRetryCount = 0;
                Message message = Message.obtain();
                message.what = -2;
                message.arg1 = Integer.valueOf(result);
                model.uiHandler.sendMessage(message);
            }
            model.loginInProgress = false;
            model.autoLoggingIn = false;
        }
    }

    static void handleAuthenticateResult(LoginModel model, String result, String filePath) {
        // Both guards are cleared before anything else, so later branches can start new logins.
        model.autoLoggingIn = false;
        model.loginInProgress = false;
        // A cancelled request is dropped here and the flag reset.
        if (model.cancelled) {
            model.cancelled = false;
            return;
        }
        // During recovery the snapshot from the first answer is kept; otherwise the current state
        // is saved and loggedIn cleared until this result is applied.
        if (!model.recoveringDirectLogin) {
            model.previousLoggedIn = loggedIn;
            loggedIn = false;
            model.savedDirectLogin = AppConfig.isLoginRequired();
            AppConfig.setLoginRequired(true);
        }
        if (result.equals("0")) {
            // Grouped as (type 2 and smsTokenPending) or visitorFlag; either closes the SMS login
            // record as a success.
            if (model.loginType == 2 && smsTokenPending || model.visitorFlag) {
                smsTokenPending = false;
                model.visitorFlag = false;
                LoginStatistics.getInstance().getLoginRecord().setLoginType(Integer.toString(model.loginType));
                LoginStatistics.getInstance().getLoginRecord().setEndTime();
                LoginStatistics.getInstance().getLoginRecord().setResult("0");
                LoginStatistics.getInstance().getLoginRecord().setResultCode("0");
                SmsAckStore.saveRecord();
                smsAckPending = true;
                SmsAckStore.register(model.messageHandler);
            }
            Logger.debug("LoginModel", "Authenticate success");
            String eventType = String.valueOf(AppInfo.eventPrefix);
            eventType += (AppInfo.eventBase + 11);
            String typeContent = "LoginModel.doAuthSucess(),mLoginType:" + model.loginType;
            ErrorReporter.getInstance().report(model.context, new EventTag("Service", eventType), typeContent);
            // The last type is saved and loggedIn set before the isValidLogin checks below.
            AppConfig.setLastLoginType(model.loginType);
            loggedIn = true;
            // Cleared through the singleton, which is the same object when this model is the
            // shared instance.
            getInstance(model.context).passwordRequired = false;
            SessionState.getInstance().reloginRequired = false;
            // WAP and SMS logins mark the account as not anonymous; a WAP success also ends the
            // WAP attempt started from mobile data.
            if (model.loginType == 2 || model.loginType == 1) {
                AppConfig.setAnonymous(false);
                AppConfig.commit();
                if (model.loginType == 1) {
                    attemptingCmwapLogin = false;
                    Logger.error("LoginModel", "doAuthSucess(): isAttemptingCmwapLogin = false");
                }
            }
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = Integer.valueOf(result);
            // The labelled block lets the recovery branch skip the state updates and UI message
            // below; they are sent once the recovery login answers.
            authSuccess: {
                // Without a result file the answer is not parsed: no user, upgrade or data
                // loading, just the login state and the success message.
                if (filePath != null && new File(filePath).exists()) {
                    Logger.logFile(filePath);
                    model.authResult = new AuthResult(model.context, filePath);
                    // Code 1 keeps what 1; 2 or 3 replace it so the UI sees the upgrade case.
                    int updateCode = model.handleGetAuthenticate();
                    if (updateCode != 1) {
                        message.what = updateCode;
                    }
                    model.applyAuthenticatedUser();
                    AppContext.onAuthenticated();
                    // A direct login whose answer needs a password starts a password login at
                    // once, with no UI target of its own; its result comes back here.
                    if (AuthResult.userInfo.needsPasswordLogin() && (model.loginType == 1 || model.loginType == 2)) {
                        Logger.debug("LoginModel",
                                "doAuthSucess, change login type to user_password for stoken issue of platform.");
                        model.recoveringDirectLogin = true;
                        model.oldResult = result;
                        model.loginWithSimState(null);
                        break authSuccess;
                    }
                    // Visitor and unknown types clear the reported user; valid logins set the
                    // stored id and name.
                    if (!isValidLogin()) {
                        AppUtil.getInstance().clearUserId();
                        ErrorReporter.getInstance().clearUser();
                    } else {
                        String currentUserId = AppConfig.getUserId();
                        String userName = AppConfig.getUserName();
                        AppUtil.getInstance().setUserId(currentUserId);
                        ErrorReporter.getInstance().setUserName(userName);
                        ErrorReporter.getInstance().setUserId(currentUserId);
                    }
                    model.logUserEvent("login_sucess", "ls_login_sucess");
                    if (!isValidLogin()) {
                        model.logUserEvent("login_visitorLogin", "");
                    }
                    // The timed events started by the login methods end here per type when
                    // tracking is enabled.
                    if (AppUtil.trackEnabled) {
                        if (getInstance(model.context).getLoginType() == 1) {
                            model.logUserEvent("rate_wapL_wapLogSu", "");
                            model.logSimpleEvent("time_wapLogin", "twl_wapLogin");
                        } else if (getInstance(model.context).getLoginType() == 2) {
                            model.logUserEvent("rate_mesDirL_mesDSu", "");
                            model.logSimpleEvent("time_messgeDirectly", "tmd_messegeDirectly");
                        } else if (getInstance(model.context).getLoginType() == 3) {
                            model.logUserEvent("rate_usLog_usLoSuc", "");
                            model.logSimpleEvent("time_userNameLogin", "tunl_userNameLogin");
                        } else if (getInstance(model.context).getLoginType() == 5) {
                            int tpCode = AppConfig.getThirdPartyType();
                            if (tpCode == 1) {
                                model.logUserEvent("rate_qqLog_qqLogSuc", "");
                            } else if (tpCode == 2) {
                                model.logUserEvent("rate_sinaL_sinaLogS", "");
                            }
                        } else {
                            Logger.debug("LoginModel", "login sucess type");
                        }
                    }
                    CMActivity.getCurrentActivity();
                    LocalLoginUtil.getInstance().onLoginFinished();
                    // A mandatory upgrade skips loading user data.
                    if (updateCode != 2) {
                        model.initUserData();
                        try {
                            if (model.extraResult != null) {
                                message.arg2 = Integer.parseInt(model.extraResult);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                AppConfig.recordLogin();
                AppConfig.setLoginRequired(false);
                AppConfig.setLoginPending(false);
                CMActivity.getCurrentActivity();
                LocalLoginUtil.getInstance().setLoginState(1);
                CMActivity.getCurrentActivity();
                LocalLoginUtil.getInstance().notifyLoginState();
                if (model.uiHandler != null) {
                    model.uiHandler.sendMessage(message);
                    Logger.info("LoginModel", "send message to ui");
                }
            }
            // A type 3 success ends any recovery, including the password login recovery started.
            if (AppConfig.getLastLoginType() == 3) {
                model.recoveringDirectLogin = false;
            }
        } else {
            Logger.debug("LoginModel", "doAuthFailed, resResult = " + result);
            String eventType = String.valueOf(AppInfo.eventPrefix);
            eventType += (AppInfo.eventBase + 17);
            String typeContent = "LoginModel.doAuthFailed() ok.mLoginType:" + model.loginType;
            ErrorReporter.getInstance().report(model.context, new EventTag("Service", eventType), typeContent);
            // 9002, 9003 and 9004 take the branch further down; 9011 logs out locally and sends
            // the user to the login screen.
            if (!result.equals("9002") && !result.equals("9003") && !result.equals("9004")) {
                if (result.equals("9011")) {
                    CMActivity.getCurrentActivity();
                    LocalLoginUtil.getInstance().clearLogin();
                    CMActivity.getCurrentActivity();
                    LocalLoginUtil.getInstance().setLoginState(-1);
                    // Already on the login screen, it reports what 5; elsewhere it opens that
                    // screen with a flag marking the third-party token as expired.
                    if (CMActivity.getCurrentActivity() instanceof LoginActivity) {
                        if (model.uiHandler != null) {
                            Message message = Message.obtain();
                            message.what = 5;
                            message.arg1 = Integer.valueOf(result);
                            model.uiHandler.sendMessage(message);
                            Logger.info("LoginModel", "send message to ui");
                        }
                    } else {
                        Intent intent = new Intent(CMActivity.getCurrentActivity(), LoginActivity.class);
                        intent.putExtra("tpTokenExpired", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        CMActivity.getCurrentActivity().startActivity(intent);
                    }
                } else {
                    // 7076 marks the local login state -1 unless a recovery attempt is running.
                    if (result.equals("7076") && !model.recoveringDirectLogin) {
                        CMActivity.getCurrentActivity();
                        LocalLoginUtil.getInstance().setLoginState(-1);
                    }
                    model.logLoginFailure("login_failed", "lg_login_failed", result);
                    Logger.debug("LoginModel", "dealError, resultCode = " + result);
                    if (result.equals("7070")) {
                        if (model.uiHandler != null) {
                            model.uiHandler.sendEmptyMessage(4);
                            Logger.info("LoginModel", "send message to ui");
                        }
                    } else if (model.loginType == 1 && result.equals("6000")) {
                        Logger.error("LoginModel",
                                "dealError(): wap login failed,try sms direct login");
                        model.trySmsLogin(true, model.uiHandler);
                        // 短信登录已开始，不再恢复登录方式
                        FileUtil.deleteFile(filePath);
                        return;
                    } else {
                        // With a password required, 7076 marks the password as empty.
                        if (model.passwordRequired && result.equals("7076")) {
                            model.passwordEmpty = true;
                        }
                        // Failure messages are silenced during recovery, because the earlier
                        // direct success is reported instead.
                        if (model.uiHandler != null && !model.recoveringDirectLogin) {
                            Message message = Message.obtain();
                            message.what = 5;
                            message.arg1 = Integer.valueOf(result);
                            model.uiHandler.sendMessage(message);
                            Logger.info("LoginModel", "send message to ui, mUIHandler = " + model.uiHandler);
                        }
                    }
                }
            } else {
                model.logLoginFailure("login_failed", "lg_login_failed", result);
                // Third-party login retries with includeResponse false, or falls back to visitor
                // login, and makes messageHandler the UI target either way.
                if (model.loginType == 5) {
                    if (AppConfig.getThirdPartyToken() != null) {
                        CMActivity.getCurrentActivity();
                        model.tpAuthLogin(false, model.messageHandler);
                    } else {
                        model.visitorLogin(true, model.messageHandler);
                    }
                } else if (model.getLoginType() == 2 && model.smsDirectPending) {
                    if (result.equals("9004")) {
                        model.smsDirectPending = false;
                        model.sendAuthenticateRequest();
                    } else if (result.equals("9002") || result.equals("9003")) {
                        model.smsDirectPending = false;
                        SimCardManager.getInstance();
                        SimCardManager.setToken("");
                        model.showLoginChooser();
                    }
                }
            }
            // Closes the SMS login record; an acknowledgement is awaited unless the code is "-1".
            if (model.loginType == 2 && smsTokenPending) {
                smsTokenPending = false;
                LoginStatistics.getInstance().getLoginRecord().setResult("1");
                LoginStatistics.getInstance().getLoginRecord().setResultCode(result);
                SmsAckStore.saveRecord();
                if (!result.equals("-1")) {
                    smsAckPending = true;
                    SmsAckStore.register(model.messageHandler);
                }
            }
            // The type reverts to the last successful one so automatic login retries it.
            model.loginType = AppConfig.getLastLoginType();
            // A failed recovery login still reports the earlier direct success, using its result
            // code and the authResult parsed from it.
            if (model.recoveringDirectLogin) {
                Logger.debug("LoginModel", "recoverDirectLoginState, oldResult = " + model.oldResult);
                Message message = Message.obtain();
                message.what = 1;
                try {
                    message.arg1 = Integer.valueOf(model.oldResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int updateCode = model.handleGetAuthenticate();
                if (updateCode != 1) {
                    message.what = updateCode;
                }
                // For a mandatory upgrade the stored client version is updated instead of loading
                // data.
                if (updateCode != 2) {
                    model.initUserData();
                } else {
                    AppConfig.setClientVersion(AppContext.getVersion());
                    AppConfig.commit();
                }
                CMActivity.getCurrentActivity();
                LocalLoginUtil.getInstance().onLoginFinished();
                directLoginRecovered = true;
                Logger.info("", "Authences success");
                AppConfig.recordLogin();
                AppConfig.setLoginRequired(false);
                CMActivity.getCurrentActivity();
                LocalLoginUtil.getInstance().setLoginState(1);
                CMActivity.getCurrentActivity();
                LocalLoginUtil.getInstance().notifyLoginState();
                if (model.uiHandler != null) {
                    model.uiHandler.sendMessage(message);
                    Logger.info("LoginModel", "send message to ui");
                }
            }
            // Cleared after each failure, so a recovery attempt runs once.
            model.recoveringDirectLogin = false;
        }
        // The result file is deleted on every path except the cancelled return at the top.
        FileUtil.deleteFile(filePath);
    }

    public void registerSmsReceiver() {
        // Registers messageHandler for the SMS acknowledgement result without saving a record.
        SmsAckStore.register(messageHandler);
    }

    final void showLoginChooser() {
        // The chooser opens on the main activity instance, and its callback refers back to this
        // model.
        LocalMainActivity activity = LocalMainActivity.getInstance();
        LoginDialogHelper.showLoginDialog(activity, new LoginCallback(this));
    }

    final int handleGetAuthenticate() {
        // Returns 1 for no upgrade, 2 for a mandatory one, which also logs out and requires login,
        // and 3 for an optional one not ignored. For example, installed "A", server "B" and
        // pending "A": pending becomes "B", downloaded is reset and 3 is returned; if installed
        // already equals the server version, 1 stays.
        int code = 1;
        String version = AppContext.getVersion();
        boolean hasNewVersion = authResult.hasNewVersion();
        String serverVersion = AppConfig.getServerVersion();
        String pUpgradeVersion = AppConfig.getPendingUpgradeVersion();

        if (hasNewVersion) {
            // 有新的版本，检查是否是强升
            if (AppConfig.isMandatoryUpdate()) {
                loggedIn = false;
                AppConfig.setLoginRequired(true);

                String eventTypeUpdate = String.valueOf(AppInfo.eventPrefix);
                eventTypeUpdate += (AppInfo.eventBase + 16);
                String typeContentUpdate = "LoginModel.handleGetAuthenticate() ok----MANDATORY_UPDATE";
                ErrorReporter.getInstance().report(context, new EventTag("Service", eventTypeUpdate), typeContentUpdate);

                code = 2;
            } else if (!version.equals(serverVersion)) {
                if (!pUpgradeVersion.equals(serverVersion)) {
                    AppConfig.setPendingUpgradeVersion(serverVersion);
                    AppConfig.setUpgradeDownloaded(false);
                    AppConfig.commit();
                }

                if (!AppConfig.isUpgradeIgnored()) {
                    String eventTypeUpdateNo = String.valueOf(AppInfo.eventPrefix);
                    eventTypeUpdateNo += (AppInfo.eventBase + 15);
                    String typeContentUpdateNo = "LoginModel.handleGetAuthenticate() ok----NON_MANDATORY_UPDATE";
                    ErrorReporter.getInstance().report(context, new EventTag("Service", eventTypeUpdateNo), typeContentUpdateNo);
                    code = 3;
                }
            }
        }
        return code;
    }

    final void applyAuthenticatedUser() {
        // The path of the current account is looked up case-insensitively; with no match or no
        // account the previous selectedPath, initially "", is stored.
        selectedAccount = authResult.getCurrentAccount();
        if (selectedAccount != null && !selectedAccount.equalsIgnoreCase("")) {
            ArrayList<AccountItem> accountInfo = authResult.getAccounts();
            if (accountInfo != null && accountInfo.size() > 0) {
                for (int i = 0; i < accountInfo.size(); i++) {
                    if (accountInfo.get(i).account
                            .equalsIgnoreCase(selectedAccount)) {
                        selectedPath = accountInfo.get(i).path;
                        break;
                    }
                }
            }
        }
        // 保存当前账户和角色
        AppConfig.setCurrentAccount(selectedAccount);
        AppConfig.setCurrentPath(selectedPath);
        // 用于心跳上报
        String heartbeatId = AuthResult.userInfo.heartbeatId;
        // An empty heartbeat id is stored as "", so an old value does not stay.
        if (!StringUtil.isEmpty(heartbeatId)) {
            AccountPrefs.setHeartbeatId(heartbeatId);
        } else {
            AccountPrefs.setHeartbeatId("");
        }
        // The success intent gets the user-change extra when the id differs.
        Intent authenticateSuccessIntent = new Intent("AUTHENTICATE_SUCCESScom.bysf.client");
        String newUserId = authResult.getUserId();
        if (newUserId != null) {
            boolean userChanged;
            // A new user id broadcasts the identity change, resets the binding check for types 5
            // and 3, syncs local bookmarks, then clears the local bookshelf and marks the
            // bookshelf and recommendations for reload.
            if (!newUserId.equals(AppConfig.getUserId())) {
                authenticateSuccessIntent.putExtra("isChangeUser", true);
                Intent identityIntent = new Intent("action_identity_changecom.bysf.client");
                identityIntent.putExtra("user-id", newUserId);
                context.sendBroadcast(identityIntent);
                ObleTecManager.getInstance(context).setUserId(AuthResult.userInfo.getReaderId());
                if (getLoginType() == 5 || getLoginType() == 3) {
                    AppConfig.setBindingChecked(false);
                }
                Logger.debug("kt", "[LoginModel] change user!!!");
                // The sync reads bookshelfStore, so it runs before the clear below.
                syncLocalBookmarks();
                // 清除本地书架的数据库中数据
                bookshelfStore.clear();
                AppConfig.setBookshelfSyncNeeded(true);
                Logger.debug("kt", "[LoginModel] parseDate sendGetRecMsgRequest");
                AppConfig.setRecommendMessageLoaded(false);
                AppConfig.setUserChanged(true);
                userChanged = true;
            } else {
                Logger.debug("kt", "[LoginModel] manual Login!!!");
                AppConfig.setUserChanged(false);
                userChanged = false;
            }
            AppConfig.setAuthRefreshNeeded(false);
            // The new id is kept in the static field, AppConfig and ClientConfig, then the async
            // task runs with the change flag.
            userId = newUserId;
            AppConfig.setUserId(newUserId);
            ClientConfig.userId = userId;
            new AuthAsyncTask().execute(new Boolean[] {
                Boolean.valueOf(userChanged)
            });
        }
        // Grouped as not needing a password, or a type other than 1 and 2; during the recovery
        // case the broadcast waits for the password login.
        if (!AuthResult.userInfo.needsPasswordLogin() || loginType != 1 && loginType != 2) {
            context.sendBroadcast(authenticateSuccessIntent);
        }
    }

    static String getTimestamp() {
        // Fourteen digits, year to second, in the device's default time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    static void renameLoginPageImage(LoginModel model) {
        // Renames the downloaded page image to a fixed name in the images folder; nothing happens
        // if it is missing.
        File file = new File(StorageUtil.getImagesDir()
                + FileUtil.buildFileName(model.loginPageName, ".jpg"));
        if (file.exists()) {
            file.renameTo(new File(StorageUtil.getImagesDir() + "LoginPage.png"));
        }
    }

    /**
     * 网络状态变化时重新登录
     */
    @Override
    public final void handleMessage(Message message) {
        // Any message counts as a network change; its what value is not read.
        Logger.error("mNetworkChangeReLoginHandler", "Netstate change");
        NetworkStateManager.getInstance();
        ProxyType proxyType = NetworkStateManager.getProxyType();
        String eventType = String.valueOf(AppInfo.eventPrefix);
        eventType += (AppInfo.eventBase + 12);
        String typeContent = "LoginModel.handleMessage() network change. CM_ProxyType:" + proxyType + "mLoginType:" + loginType;
        ErrorReporter.getInstance().record(context, new EventTag("Service", eventType), typeContent);
        if (NetworkStateManager.getInstance().isNetworkAvailable()) {
            // A WAP session now on WiFi, or an SMS session now on WAP, logs in again: by phone
            // password if stored, otherwise with a freshly computed type and no UI target.
            if (loginType == 1 && proxyType == ProxyType.WIFI) {
                if (AppConfig.getPhonePassword() != null) {
                    String userPassword = AppConfig.getPhonePassword();
                    AppConfig.setPhonePasswordLogin(true);
                    userPasswordLogin(null, AppConfig.getPhoneNumber(), userPassword);
                } else {
                    Logger.info("mNetworkChangeReLoginHandler", "Netstate call login");
                    getCurrentLoginType();
                    autoLogin(null);
                }
            } else if (loginType == 2 && proxyType == ProxyType.MOBILE_WAP) {
                if (AppConfig.getPhonePassword() != null) {
                    String userPassword = AppConfig.getPhonePassword();
                    AppConfig.setPhonePasswordLogin(true);
                    userPasswordLogin(null, AppConfig.getPhoneNumber(), userPassword);
                } else {
                    getCurrentLoginType();
                    autoLogin(null);
                }
            } else if (!loggedIn && !autoLoggingIn) {
                CMActivity.getCurrentActivity();
                LocalLoginUtil.getInstance().onNetworkAvailable();
            }
        }
    }

    public void reset() {
        // Clears the login state, destroys the presenters and drops the singleton; the static
        // credentials and user id are not cleared here.
        instance.loginType = -1;
        loggedIn = false;
        longTokenLogined = false;
        smsSwitch = "1";
        AppConfig.setLoginRequired(true);
        if (configPresenter != null) {
            configPresenter.destroy();
            configPresenter = null;
        }
        if (tokenPresenter != null) {
            tokenPresenter.destroy();
            tokenPresenter = null;
        }
        if (authPresenter != null) {
            authPresenter.destroy();
            authPresenter = null;
        }
        if (instance != null) {
            instance.uiHandler = null;
            instance.messageHandler = null;
            instance = null;
        }
    }

    /*
     * 长游标登录组成方法，将bookshelf的加载方法重新抽取。
     */
    final void initUserData() {
        // A new long-token request replaces any earlier presenter.
        if (longTokenLogin) {
            if (longTokenPresenter != null) {
                longTokenPresenter.destroy();
                longTokenPresenter = null;
            }
            longTokenPresenter = new LongTokenPresenter(bookmarkHandler);
            longTokenPresenter.sendRequest(null);
        }
        // User info is requested for every type except visitor.
        if (loginType != 4) {
            Bundle bundle = new Bundle();
            Map<String, String> httpHeaders = new HashMap<String, String>();
            httpHeaders.put("x-obletec-msisdn", AccountPrefs.getMsisdn());
            bundle.putSerializable("headers", (HashMap<String, String>) httpHeaders);
            new UserInfoPresenter(messageHandler).sendRequest(bundle);
        }
        CMActivity.getCurrentActivity();
        LocalLoginUtil.getInstance().loadLocalData();
        CMActivity.getCurrentActivity();
        LocalLoginUtil.getInstance();
        LocalLoginUtil.refreshLocalUpdates();
        // 本地书架
        new LocalBookshelfLoader(context);
        // 如果当前登录有效，则获取服务端书架列表并同步。
        if (isValidLogin()) {
            // Both the bookshelf sync (mode 3) and the bookshelf request need a valid, non-visitor
            // login.
            new BookShelfSyncManager(context).startSync(3);
        }
        if (isValidLogin()) {
            LocalMainActivity.getInstance();
            BookshelfPresenter bookshelfPresenter = new BookshelfPresenter(bookshelfHandler);
            bookshelfPresenter.sendRequest(null);
        }
        // A long-token start-up has no authentication result, so login completion is signalled
        // here.
        if (longTokenLogin) {
            CMActivity.getCurrentActivity();
            LocalLoginUtil.getInstance().onLoginFinished();
            directLoginRecovered = true;
        }
    }

    static void showUpgrade(LoginModel model, int type, String url) {
        // Package-level entry for showing an upgrade.
        model.showUpgradeDialog(type, url);
    }

    private void showUpgradeDialog(int message, String url) {
        // Ignored while an upgrade dialog is showing; before the welcome screen it is only stored.
        if (UpgradeDialog.isShowing) {
            return;
        }
        upgradeType = message;
        upgradeUrl = url;
        if (!LocalMainActivity.getInstance().isWelcomeShown()) {
            upgradePending = true;
        } else {
            upgradePending = false;
            Intent intent = new Intent(context, UpgradeDialog.class);
            intent.putExtra(UpgradeDialog.EXTRA_UPGRADE_TYPE, message);
            intent.putExtra("update_url", url);
            CMActivity.getCurrentActivity().startActivity(intent);
        }
    }

    public void showPendingUpgrade() {
        if (upgradePending) {
            showUpgradeDialog(upgradeType, upgradeUrl);
        }
    }

    static void saveDownloadRecord(LoginModel model, DownloadData data) {
        // Inserts the download record, then broadcasts a bookmark update of type 1.
        DownloadDao.getInstance().insert(data);
        model.sendBookmarkUpdate();
    }

    static void saveBookmark(LoginModel model, DownloadData data) {
        // Content type "2" gives flag 1 and any other 0; the chapter name is passed twice and two
        // counts start at 0.
        String contentId = data.contentId;
        String contentName = data.contentName;
        String chapterId = data.chapterId;
        String chapterName = data.chapterName;
        String bookmarkTime = data.bookmarkTime;
        String offset = data.offset;
        String percentage = data.percentage;
        int contentTypeFlag = data.contentType.equals("2") ? 1 : 0;
        BookmarkDatabase.getInstance().addBookmark(contentId, chapterId, contentName, chapterName, percentage, offset,
                chapterName, bookmarkTime, Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(contentTypeFlag));
        Intent intent = new Intent();
        intent.setAction("action_localbookmark_update_datacom.bysf.client");
        intent.putExtra("result", true);
        model.context.sendBroadcast(intent);
    }

    private void syncLocalBookmarks() {
        // Only for valid logins with local bookmarks; entries are sent newest index first, e.g.
        // three bookmarks go as 2, 1, 0.
        if (isValidLogin()) {
            List<DownloadData> bookmarks = bookshelfStore.getBookmarks();
            if (bookmarks != null && bookmarks.size() > 0) {
                List<BookmarkEntry> entries = new ArrayList<>();
                for (int i = bookmarks.size() - 1; i >= 0; i--) {
                    BookmarkEntry entry = new BookmarkEntry();
                    entry.contentId = bookmarks.get(i).contentId;
                    entry.chapterId = bookmarks.get(i).bookmarkChapterId;
                    entry.offset = bookmarks.get(i).bookmarkOffset;
                    entries.add(entry);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("bookmarkList", (Serializable) entries);
                new BookmarkSyncPresenter(messageHandler).sendRequest(bundle);
                // The database bookmarks are cleared right after the request is sent, without
                // waiting for its answer.
                DatabaseManager.getInstance().clearBookmarks();
            }
        }
    }

    public String getAuthUserId() {
        // Returns "" until an authentication answer has been parsed.
        if (authResult != null) {
            return authResult.authUserId;
        } else {
            return "";
        }
    }

    public String getAuthTicket() {
        if (authResult != null) {
            return authResult.authTicket;
        } else {
            return "";
        }
    }

    /** 长令牌验证应答的处理：保存云端书签 */
    public Handler getBookmarkHandler() {
        return bookmarkHandler;
    }

    public static LoginModel getInstance() {
        // Without a context the current activity is used for first creation.
        if (instance == null) {
            instance = new LoginModel(CMActivity.getCurrentActivity());
        }
        return instance;
    }

    private void logUserEvent(String eventType, String typeContent) {
        AppUtil.getInstance();
        AppUtil.onEvent(context, eventType, typeContent);
    }

    private void logLoginFailure(String eventType, String typeContent,
            String resultCode) {
        NetworkStateManager.getInstance();
        ProxyType proxyType = NetworkStateManager.getProxyType();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = null;
        String imei = null;
        try {
            imsi = telephonyManager.getSubscriberId();
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // 没有读取设备标识的权限（Android 10起普通应用都没有）
        }
        String phoneType = Build.MODEL;
        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("resultcode", resultCode);
        eventMap.put("phone_type", phoneType);
        eventMap.put("imsi", imsi);
        eventMap.put("imei", imei);
        eventMap.put("network_type", String.valueOf(proxyType));
        AppUtil.getInstance();
        AppUtil.onEventWithParams(context, eventType, typeContent, eventMap);
    }

    private void logNetworkEvent(String eventType, String typeContent) {
        // Starts a timed event labelled with the current proxy type; logSimpleEvent ends it on
        // success.
        NetworkStateManager.getInstance();
        ProxyType networkProxyType = NetworkStateManager.getProxyType();

        Logger.error("Alex", String.valueOf(networkProxyType));
        String networkProxyTypeStr = String.valueOf(networkProxyType);
        Map<String, String> proxyTypeMap = new HashMap<String, String>();
        proxyTypeMap.put("netStateLogin", networkProxyTypeStr);
        AppUtil.getInstance();
        AppUtil.onKVEventStart(context, eventType, typeContent, proxyTypeMap);
    }

    private void logSimpleEvent(String eventType, String typeContent) {
        AppUtil.getInstance();
        AppUtil.onKVEventEnd(context, eventType, typeContent);
    }

    protected void sendBookmarkUpdate() {
        Intent local = new Intent("action_localbookmark_update_datacom.bysf.client");
        local.putExtra("result", true);
        local.putExtra("type", 1);
        context.sendBroadcast(local);
    }

    private boolean isLongTokenLoginPossiable() {
        // Returns true when a stored long token is found, false after a long-token start-up in
        // this instance, and false after clearing the saved tokens when a SIM-bound login meets a
        // changed SIM.
        Logger.debug("LoginModel", "isLongTokenLoginPossiable, isLongTokenLogined = "
                + longTokenLogined);
        if (longTokenLogined) {
            return false;
        }
        int lastLoginType = AppConfig.getLastLoginType();
        Logger.debug("LoginModel", "isLongTokenLoginPossiable, lastLoginType = "
                + lastLoginType);
        // Read as: last type not SIM-bound (not 1 or 2, and not 3 with phone password) or the SIM
        // unchanged; then only the stored token decides.
        if (2 != lastLoginType && 1 != lastLoginType
                && (3 != lastLoginType || !AppConfig.isPhonePasswordLogin())
                || !SimCardManager.getInstance().isSimChanged()) {
            // The nonce lies in 1000 to 9999; for example a random value of 0.5 gives 4500 + 1000
            // = 5500.
            String nonce = String.valueOf((int) (Math.random() * 9000.0) + 1000);
            return !"".equals(AccountPrefs.getLongToken(nonce));
        }
        Logger.warn("LoginModel", "Long token was clear !!!");

        String eventLongToken = String.valueOf(AppInfo.eventPrefix);
        eventLongToken += (AppInfo.eventBase + 19);
        String typeContentLongToken = "LoginModel.isLongTokenLoginPossiable() "
                + "entered:checkIsim:" + SimCardManager.getInstance().isSimChanged() + ", lastLoginType:"
                + lastLoginType;
        ErrorReporter.getInstance().report(CMActivity.getCurrentActivity(),
                new EventTag("Service", eventLongToken), typeContentLongToken);
        // A changed SIM under a SIM-bound login wipes the long token, phone password and cookies
        // and sets the last type to visitor.
        AccountPrefs.setLongToken("");
        AppConfig.setPhonePassword("");
        AppConfig.setPhonePasswordLogin(false);
        CookieManager.getInstance().removeAllCookie();
        AppConfig.setLastLoginType(4);
        return false;
    }
}
