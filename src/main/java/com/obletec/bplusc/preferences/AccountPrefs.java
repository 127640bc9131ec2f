/*
 * Static wrapper around the account_prefs SharedPreferences file. init must run before any getter
 * or setter, since prefs stays null until then. Each setter writes synchronously with commit.
 */
package com.obletec.bplusc.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 账户信息：手机号、心跳编号、长令牌
 */
public final class AccountPrefs {

	private static SharedPreferences prefs;

	private AccountPrefs() {
	}

	public static void init(Context context) {
		prefs = context.getSharedPreferences("account_prefs", Context.MODE_PRIVATE);
	}

	public static String getMsisdn() {
		return prefs.getString("msisdn", "");
	}

	public static void setMsisdn(String msisdn) {
		prefs.edit().putString("msisdn", msisdn).commit();
	}

	public static void setHeartbeatId(String heartbeatId) {
		prefs.edit().putString("heartbeat_id", heartbeatId).commit();
	}

	public static void setLongToken(String token) {
		prefs.edit().putString("long_token", token).commit();
	}

	/**
	 * 没有长令牌时返回 ""，否则返回长令牌与一次性 nonce 的摘要（MD5 十六进制），令牌本身不外传
	 */
	public static String getLongToken(String nonce) {
		// A missing token and an empty one both give "", and the nonce is not used in that case.
		String token = prefs.getString("long_token", "");
		if (token.length() == 0) {
			return "";
		}
		try {
			// The token and nonce are concatenated before hashing; each of the 16 digest bytes
			// becomes two lowercase hex digits (0x0a gives "0a"), so the result has 32 characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest((token + nonce).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
