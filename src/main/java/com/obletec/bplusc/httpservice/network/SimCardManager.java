/*
 * Holds SIM and SMS-login state in one application-context singleton. startSmsSession creates a
 * six-digit random value, registers SmsSentReceiver once and sends pageId#random by SMS. The
 * receiver's result reaches smsState through onSmsSent, and callers poll it with getSmsState after
 * resetState. The token is stored through AppConfig, while the IMSI it was saved under and a
 * request counter live in the "sim_card" preferences. isSimChanged compares the stored IMSI with
 * the current one, and buildSToken hashes the token plus the counter.
 */
package com.obletec.bplusc.httpservice.network;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.bysf.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.util.Logger;

import java.security.MessageDigest;

/**
 * SIM 卡与短信登录：读取 SIM 卡（运营商、IMSI），发送带随机数的登录短信并跟踪发送结果，
 * 保存服务端下发的短信令牌及其请求计数，由令牌和计数生成每次请求的 stoken。
 */
public final class SimCardManager {

	/**
	 * The same action string registers the sent receiver and addresses the PendingIntent, so the
	 * two must stay equal.
	 */
	static final String ACTION_SMS_SENT = "LOGIN_SMS_SENTcom.bysf.client";

	/** 取令牌的重试次数 */
	public static int tokenRetries = 2;

	/** 各运营商的短信登录方式（0 关闭）和页面编号，由服务端配置给出 */
	public static int primarySmsMode;
	public static int secondarySmsMode;
	public static int tertiarySmsMode;
	public static String primaryPageId = "";
	public static String secondaryPageId = "";
	public static String tertiaryPageId = "";

	private static SimCardManager instance;

	private final Context context;
	private String random = "";
	/** 0 已发送，1 发送失败，-1 没有结果 */
	private int smsState = -1;
	private boolean configLoaded;
	private BroadcastReceiver sentReceiver;

	private SimCardManager(Context context) {
		this.context = context;
	}

	public static synchronized SimCardManager getInstance() {
		if (instance == null) {
			instance = new SimCardManager(AppContext.getContext());
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		return getInstance().context.getSharedPreferences("sim_card", Context.MODE_PRIVATE);
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 运营商：1 有 WAP 接入点的运营商，2、3 其他运营商，0 无 SIM 卡或不认识
	 */
	public static int getSimType() {
		// Matching is exact on the operator string; any code not listed, including an empty one,
		// returns 0.
		String operator = getInstance().telephony().getSimOperator();
		if (operator == null) {
			return 0;
		}
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
				|| operator.equals("46007") || operator.equals("46008")) {
			return 1;
		}
		if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
			return 2;
		}
		if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return 3;
		}
		return 0;
	}

	public boolean isSimAvailable() {
		return telephony().getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * IMSI，没有权限或没有 SIM 卡时为 null
	 */
	public String getSubscriberId() {
		try {
			return telephony().getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getImsi() {
		String imsi = getSubscriberId();
		return imsi == null ? "" : imsi;
	}

	/**
	 * 当前 SIM 卡与取得令牌时的不是同一张
	 */
	public boolean isSimChanged() {
		// With no IMSI now and none stored, both sides are empty and the card counts as unchanged.
		return !getImsi().equals(prefs().getString("token_imsi", ""));
	}

	/**
	 * 短信登录不可用：没有可用的 SIM 卡或处于飞行模式
	 */
	public static boolean isSmsLoginBlocked() {
		return !getInstance().isSimAvailable()
				|| NetworkStateManager.isAirplaneModeOn(getInstance().context);
	}

	/**
	 * 开始一次短信会话：生成新的随机数，把它和本运营商的页面编号发到短信登录号码
	 */
	public synchronized void startSmsSession(Context ctx) {
		// Math.random() * 900000 lies in [0, 900000), so the value runs from 100000 to 999999 and
		// always has six digits; for example, 0.5 gives 450000 + 100000 = 550000.
		random = String.valueOf((int) (Math.random() * 900000) + 100000);
		if (sentReceiver == null) {
			sentReceiver = new SmsSentReceiver(this);
			context.registerReceiver(sentReceiver, new IntentFilter(ACTION_SMS_SENT),
					Context.RECEIVER_NOT_EXPORTED);
		}
		// Type 1 uses the primary page id, type 3 the secondary, and every other type, including
		// 0, the tertiary.
		String pageId = getSimType() == 1 ? primaryPageId
				: getSimType() == 3 ? secondaryPageId : tertiaryPageId;
		Intent sent = new Intent(ACTION_SMS_SENT).setPackage(ctx.getPackageName());
		PendingIntent sentIntent = PendingIntent.getBroadcast(ctx, 0, sent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		try {
			ctx.getSystemService(SmsManager.class).sendTextMessage(
					ctx.getString(R.string.core_sms_login_number), null, pageId + "#" + random,
					sentIntent, null);
		} catch (RuntimeException e) {
			Logger.error("SimCardManager", "send sms failed: " + e);
			// A send that throws never produces a broadcast, so the failure is recorded here
			// directly.
			smsState = 1;
		}
	}

	/**
	 * 等待新的发送结果
	 */
	public synchronized void resetState() {
		// Setting -1 makes getSmsState report no result until the receiver fires again.
		smsState = -1;
	}

	synchronized void onSmsSent(boolean ok) {
		smsState = ok ? 0 : 1;
	}

	public synchronized int getSmsState() {
		return smsState;
	}

	public String getRandom() {
		return random;
	}

	/**
	 * 收到令牌响应：服务端配置已经取过
	 */
	public void onTokenResponse() {
		configLoaded = true;
	}

	public boolean isConfigLoaded() {
		return configLoaded;
	}

	/**
	 * 保存令牌（登录时按加密令牌读取的同一个设置）及当前 SIM 卡；"" 清除
	 */
	public static void setToken(String token) {
		AppConfig.setEncryptedToken(token);
		AppConfig.commit();
		// An empty token stores an empty IMSI; otherwise the current IMSI is recorded beside the
		// token so that isSimChanged can compare it later.
		prefs().edit().putString("token_imsi", token.length() == 0 ? "" : getInstance().getImsi())
				.commit();
	}

	public static String getToken() {
		return AppConfig.getEncryptedToken();
	}

	/**
	 * 取本次请求的计数，每取一次加一
	 */
	public static synchronized int getCounter() {
		// Returns the stored value and saves the value plus one, so the first call returns 0 and
		// the next returns 1; synchronized keeps two callers from getting the same number.
		int counter = prefs().getInt("counter", 0);
		prefs().edit().putInt("counter", counter + 1).commit();
		return counter;
	}

	public static void setCounter(int counter) {
		prefs().edit().putInt("counter", counter).commit();
	}

	/**
	 * 每次请求的 stoken：令牌加计数的 MD5（十六进制）
	 */
	public static String buildSToken(String token, int counter) {
		// Concatenates, then hashes; for example, token "abc" and counter 5 hash the string
		// "abc5".
		return md5(token + counter);
	}

	/**
	 * 第三方登录令牌的摘要（MD5 十六进制）
	 */
	public static String encryptThirdPartyToken(String token) {
		return md5(token);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, and %02x pads it to two digits,
				// giving 32 hex characters for the 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
