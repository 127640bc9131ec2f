/*
 * Keeps one SharedPreferences file plus an in-memory map copied from it. Every getter reads only
 * the map, and every setter updates the map and a pending editor together. The single instance is
 * created lazily on first access through AppContext, or explicitly by init. Reads and writes lock
 * that instance, while creation and replacement lock the class.
 */
package com.obletec.bplusc.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.webkit.CookieManager;

import com.obletec.bplusc.util.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用设置，保存在 SharedPreferences 中。
 * Setters change the values at once for every reader in the process; commit() writes them to
 * storage, and init() reloads them from storage (dropping changes that were not committed).
 * Where callers write a value under one name and read it under another, both names use one key.
 */
public final class AppConfig {

	private static final String PREFS_NAME = "app_config";

	private static final String KEY_STORAGE = "storage_location";
	private static final String KEY_STORAGE_CODE = "storage_code";
	private static final String KEY_BRIGHTNESS = "brightness";
	private static final String KEY_SYSTEM_BRIGHTNESS = "system_brightness";
	private static final String KEY_AUTO_BRIGHTNESS = "auto_brightness";
	private static final String KEY_CATALOG_LIST = "paper_catalog_list";
	private static final String KEY_NIGHT_MODE = "night_mode";
	private static final String KEY_USER_NAME = "user_name";

	/**
	 * init replaces this rather than reusing it; callers that already captured the old instance
	 * keep working on the old map.
	 */
	private static AppConfig instance;

	private final SharedPreferences prefs;
	/**
	 * Snapshot of every stored entry taken at construction and kept in step by put; no getter
	 * reads prefs directly.
	 */
	private final Map<String, Object> values;
	/**
	 * Pending batch since the last commit: the first put after a commit creates it, and commit
	 * sets it back to null, so null means nothing is unsaved.
	 */
	private SharedPreferences.Editor editor;

	private AppConfig(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Copying the result of getAll lets put change this map without touching the map that
		// getAll returns.
		values = new HashMap<String, Object>(prefs.getAll());
	}

	/**
	 * 从存储中（重新）读取设置；之前设置而未写入的值先写入存储
	 */
	public static synchronized void init(Context context) {
		if (instance != null) {
			// The old instance's pending edits are committed before it is replaced, so a reload
			// keeps them instead of losing them when the new instance rereads storage.
			commit();
		}
		instance = new AppConfig(context);
	}

	public static AppConfig getInstance() {
		// Unlike the static accessors, this does not create the instance, so it returns null until
		// init or a first setting access has run.
		return instance;
	}

	private static synchronized AppConfig config() {
		if (instance == null) {
			// The lazy path relies on AppContext already holding a context, because the
			// constructor opens the preferences file with it.
			init(AppContext.getContext());
		}
		return instance;
	}

	private static Object get(String key) {
		AppConfig c = config();
		synchronized (c) {
			return c.values.get(key);
		}
	}

	/**
	 * A null value removes the key from both the map and the editor. Boolean, Integer and Long
	 * keep their type in storage, and anything else is saved as its toString text while the map
	 * keeps the original object until the next reload. Example: put("power_level", 3) stores
	 * Integer 3 through putInt, and getInt reads back 3.
	 */
	private static void put(String key, Object value) {
		AppConfig c = config();
		synchronized (c) {
			if (c.editor == null) {
				// The first write after a commit opens a new editor, and later writes join the
				// same batch.
				c.editor = c.prefs.edit();
			}
			if (value == null) {
				c.values.remove(key);
				c.editor.remove(key);
			} else {
				c.values.put(key, value);
				if (value instanceof Boolean) {
					c.editor.putBoolean(key, (Boolean) value);
				} else if (value instanceof Integer) {
					c.editor.putInt(key, (Integer) value);
				} else if (value instanceof Long) {
					c.editor.putLong(key, (Long) value);
				} else {
					c.editor.putString(key, value.toString());
				}
			}
		}
	}

	private static String getString(String key, String def) {
		Object v = get(key);
		// Any stored type is turned into text, so a Boolean true reads back as "true"; def is
		// returned only when the key is absent.
		return v == null ? def : v.toString();
	}

	private static int getInt(String key, int def) {
		Object v = get(key);
		// The type must match exactly: a Long or a String stored under this key yields def, with
		// no conversion.
		return v instanceof Integer ? (Integer) v : def;
	}

	private static boolean getBoolean(String key, boolean def) {
		Object v = get(key);
		// Only a stored Boolean counts; a value of any other type gives def.
		return v instanceof Boolean ? (Boolean) v : def;
	}

	/**
	 * 写入存储
	 */
	public static void commit() {
		// Editor.commit writes synchronously, so the disk write runs on the caller's thread;
		// AuthAsyncTask calls this from a background thread. With nothing pending it does nothing,
		// but it still creates the instance if none exists yet.
		AppConfig c = config();
		synchronized (c) {
			if (c.editor != null) {
				c.editor.commit();
				c.editor = null;
			}
		}
	}

	// ---- 存储位置 "phone" / "sdcard"（设置页写 mode，存储工具读写 location：同一个键）----

	public static String getStorageLocation() {
		// Returns empty text until setStorageLocation or setStorageMode has stored a value.
		return getString(KEY_STORAGE, "");
	}

	public static void setStorageLocation(String location) {
		put(KEY_STORAGE, location);
	}

	public static void setStorageMode(String mode) {
		put(KEY_STORAGE, mode);
	}

	public static void setStorageCode(int code) {
		put(KEY_STORAGE_CODE, code);
	}

	/** 第三方文件的下载目录：SD 卡的 com.bysf.client/Files/ 目录 */
	public static String getDownloadDir() {
		// Built from the external storage root on each call rather than read from a setting, and
		// it always ends in a slash so a file name can be appended directly.
		return Environment.getExternalStorageDirectory().getPath() + "/com.bysf.client/Files/";
	}

	// ---- 亮度 0~255（启动时记下的窗口亮度即阅读亮度：同一个键）----

	public static void setActivityBrightness(int brightness) {
		put(KEY_BRIGHTNESS, brightness);
	}

	public static int getBrightness() {
		// The default of 255 is the top of the 0~255 range, meaning full brightness until a value
		// is stored.
		return getInt(KEY_BRIGHTNESS, 255);
	}

	public static void setSystemBrightness(int brightness) {
		put(KEY_SYSTEM_BRIGHTNESS, brightness);
	}

	public static int getSystemBrightness() {
		return getInt(KEY_SYSTEM_BRIGHTNESS, 255);
	}

	public static void setAutoBrightness(boolean auto) {
		put(KEY_AUTO_BRIGHTNESS, auto);
	}

	public static boolean isAutoBrightness() {
		return getBoolean(KEY_AUTO_BRIGHTNESS, false);
	}

	public static int getPowerLevel() {
		return getInt("power_level", 0);
	}

	public static void setPowerLevel(int level) {
		put("power_level", level);
	}

	// ---- 日间/夜间 ----

	public static boolean isNightMode() {
		return getBoolean(KEY_NIGHT_MODE, false);
	}

	public static boolean isDayMode() {
		// Derived rather than stored: day mode is simply night mode turned off.
		return !isNightMode();
	}

	public static void setNightMode(boolean night) {
		put(KEY_NIGHT_MODE, night);
	}

	public static boolean isEyeProtectionOn() {
		return getBoolean("eye_protection", false);
	}

	public static void setEyeProtectionOn(boolean on) {
		put("eye_protection", on);
	}

	public static int getTtsSpeed() {
		return getInt("tts_speed", 5);
	}

	public static void setTtsSpeed(int speed) {
		put("tts_speed", speed);
	}

	// ---- 栏目列表（写入的栏目列表就是读取的栏目键：同一个键）----

	public static void setPaperCatalogList(String json) {
		put(KEY_CATALOG_LIST, json);
	}

	public static String getCatalogKey() {
		// Returns the JSON text last passed to setPaperCatalogList, or "" before any list has been
		// saved.
		return getString(KEY_CATALOG_LIST, "");
	}

	public static String getCatalogTimestamp() {
		// The default is the text "0", not null or empty text.
		return getString("catalog_timestamp", "0");
	}

	public static void setCatalogTimestamp(String timestamp) {
		put("catalog_timestamp", timestamp);
	}

	// ---- 应用与版本 ----

	public static String getChannelId() {
		// Returns null, not empty text, when unset, unlike most of the string getters here.
		return getString("channel_id", null);
	}

	public static void setChannelId(String channelId) {
		put("channel_id", channelId);
	}

	/** 上次运行的客户端版本（setClientVersion 写入的同一个键） */
	public static String getVersionName() {
		return getString("client_version", null);
	}

	public static void setClientVersion(String version) {
		put("client_version", version);
	}

	public static String getServerVersion() {
		return getString("server_version", null);
	}

	public static void setServerVersion(String version) {
		put("server_version", version);
	}

	public static String getPendingUpgradeVersion() {
		// Returns "" when no upgrade is pending.
		return getString("pending_upgrade_version", "");
	}

	public static void setPendingUpgradeVersion(String version) {
		put("pending_upgrade_version", version);
	}

	public static void setUpgradeDownloaded(boolean downloaded) {
		put("upgrade_downloaded", downloaded);
	}

	public static boolean isMandatoryUpdate() {
		return getBoolean("mandatory_update", false);
	}

	public static void setMandatoryUpdate(boolean mandatory) {
		put("mandatory_update", mandatory);
	}

	public static boolean isUpgradeIgnored() {
		return getBoolean("upgrade_ignored", false);
	}

	public static void setOrderType(String type) {
		put("order_type", type);
	}

	public static void setFirstStartAfterUpgrade(boolean first) {
		put("first_start_after_upgrade", first);
	}

	public static void setNewFunctionRemind(boolean remind) {
		put("new_function_remind", remind);
	}

	public static boolean needNewFunctionRemind() {
		return getBoolean("new_function_remind", false);
	}

	public static void clearNewFunctionRemind() {
		// Stores an explicit false rather than removing the key, though needNewFunctionRemind
		// returns false in either case.
		put("new_function_remind", false);
	}

	public static void setMiuiDialogShown() {
		put("miui_dialog_shown", true);
	}

	public static boolean isShortcutCreated() {
		return getBoolean("shortcut_created", false);
	}

	public static void setShortcutCreated(boolean created) {
		put("shortcut_created", created);
	}

	public static boolean isWakeupPending() {
		return getBoolean("wakeup_pending", false);
	}

	public static void setWakeupPending(boolean pending) {
		put("wakeup_pending", pending);
	}

	public static boolean isWakeupSuppressed() {
		return getBoolean("wakeup_suppressed", false);
	}

	public static boolean isMobileDownloadAllowed() {
		// The default is true, so downloading over mobile data counts as allowed until a false is
		// stored.
		return getBoolean("mobile_download_allowed", true);
	}

	public static String getPushClientId() {
		return getString("push_client_id", null);
	}

	public static void setPushClientId(String clientId) {
		put("push_client_id", clientId);
	}

	public static void setLastReadCategory(String category) {
		put("last_read_category", category);
	}

	public static void setExited(boolean exited) {
		put("exited", exited);
	}

	/**
	 * 清除网页会话 Cookie
	 */
	public static void clearCookies() {
		// Removes only session cookies and leaves persistent ones; the null callback means no
		// notification when the removal finishes.
		CookieManager.getInstance().removeSessionCookies(null);
	}

	// ---- 账户与登录 ----

	public static String getUserId() {
		return getString("user_id", "");
	}

	public static void setUserId(String userId) {
		put("user_id", userId);
	}

	public static String getUserName() {
		return getString(KEY_USER_NAME, "");
	}

	/** 账号即用户名（同一个键） */
	public static String getAccount() {
		return getString(KEY_USER_NAME, "");
	}

	public static void setUserName(String name) {
		put(KEY_USER_NAME, name);
	}

	public static String getPassword() {
		return getString("password", "");
	}

	public static void setPassword(String password) {
		put("password", password);
	}

	public static String getPhoneNumber() {
		return getString("phone_number", "");
	}

	public static String getPhonePassword() {
		// Returns null when unset, whereas getPassword returns "".
		return getString("phone_password", null);
	}

	public static void setPhonePassword(String password) {
		put("phone_password", password);
	}

	public static boolean isPhonePasswordLogin() {
		return getBoolean("phone_password_login", false);
	}

	public static void setPhonePasswordLogin(boolean b) {
		put("phone_password_login", b);
	}

	public static boolean isRememberPassword() {
		// The default is true until a value is stored under this key.
		return getBoolean("remember_password", true);
	}

	public static int getLastLoginType() {
		// A value of -1 means no login type has been recorded.
		return getInt("last_login_type", -1);
	}

	public static void setLastLoginType(int type) {
		put("last_login_type", type);
	}

	public static boolean isLoginRequired() {
		return getBoolean("login_required", false);
	}

	public static void setLoginRequired(boolean b) {
		put("login_required", b);
	}

	public static void setLoginPending(boolean b) {
		put("login_pending", b);
	}

	public static void setUserChanged(boolean b) {
		put("user_changed", b);
	}

	public static void setAnonymous(boolean b) {
		put("anonymous", b);
	}

	/**
	 * 记下一次成功登录（时间）
	 */
	public static void recordLogin() {
		// The time is stored as a Long, which isLoggedIn requires. Both writes join the same
		// pending batch, so they reach storage together at the next commit.
		put("last_login_time", System.currentTimeMillis());
		put("anonymous", false);
	}

	/**
	 * 有过成功登录且不是匿名（游客）状态
	 */
	public static boolean isLoggedIn() {
		Object time = get("last_login_time");
		// A missing key, a non-Long value or a time of 0 or less all read as not logged in.
		// Example: after recordLogin and then setAnonymous(true), the time is above 0 but
		// anonymous is true, so the result is false.
		return time instanceof Long && (Long) time > 0 && !getBoolean("anonymous", false);
	}

	/** 短信令牌（SimCardManager.setToken 写入、登录时解密的同一个键） */
	public static String getEncryptedToken() {
		// Returns "" when no token has been stored.
		return getString("sms_token", "");
	}

	public static void setEncryptedToken(String token) {
		put("sms_token", token);
	}

	public static void setTokenRandom(String random) {
		put("token_random", random);
	}

	public static String getThirdPartyToken() {
		return getString("third_party_token", "");
	}

	public static int getThirdPartyType() {
		// Returns 0 when no third-party type has been stored.
		return getInt("third_party_type", 0);
	}

	public static void setCurrentAccount(String account) {
		put("current_account", account);
	}

	public static void setCurrentPath(String path) {
		put("current_path", path);
	}

	public static void setBindingChecked(boolean b) {
		put("binding_checked", b);
	}

	public static void setBookshelfSyncNeeded(boolean b) {
		put("bookshelf_sync_needed", b);
	}

	public static void setRecommendMessageLoaded(boolean b) {
		put("recommend_message_loaded", b);
	}

	public static void setAuthRefreshNeeded(boolean b) {
		put("auth_refresh_needed", b);
	}
}
