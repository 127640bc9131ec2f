/*
 * Holds process-wide app state in static fields. init and setup must run in that order at each
 * start: init forgets the first-launch answer, and setup stores the application context and reads
 * and rewrites the launched flag in shared preferences. The other helpers read version, channel
 * and visitor id, load text assets, and build cache file names.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.obletec.bplusc.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 进程内的应用上下文，以及版本、渠道等应用信息
 */
public final class AppContext {

	/**
	 * SharedPreferences file that holds the "launched" flag.
	 */
	private static final String PREFS_NAME = "app_context";

	/** 企业编号（企业版客户端使用） */
	public static String enterpriseId = "";

	/**
	 * Null until setup runs. getVersion and DownloadDbUtil depend on it.
	 */
	private static Context context;
	private static Boolean firstLaunch;
	/**
	 * Lazily created and cleared again by onAuthenticated.
	 */
	private static String visitorId;

	private AppContext() {
	}

	/**
	 * 新的一次启动：首次启动标志在 setup 时重新读取
	 */
	public static void init() {
		firstLaunch = null;
	}

	/**
	 * 保存应用上下文；安装后的第一次启动记下 firstLaunch，并为以后的启动写下已启动标记
	 */
	public static void setup(Context ctx) {
		// The application context is kept when available, so no activity is held by this static
		// field; ctx itself is the fallback when it is null.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// The flag is read only once per init, so repeated setup calls in one start keep the same
		// answer.
		if (firstLaunch == null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// On a fresh install "launched" is missing, so this gives true. The flag is written at
			// once, so the next init plus setup gives false.
			firstLaunch = !prefs.getBoolean("launched", false);
			// commit writes synchronously, so the flag is stored before setup returns.
			prefs.edit().putBoolean("launched", true).commit();
		}
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isFirstLaunch() {
		// Before setup, firstLaunch is null and this returns false.
		return firstLaunch != null && firstLaunch;
	}

	/**
	 * 客户端版本名，取不到时为 null
	 */
	public static String getVersion() {
		try {
			// Needs setup to have stored context first; otherwise the call throws
			// NullPointerException.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 渠道号
	 */
	public static String getChannel() {
		return AppConfig.getChannelId();
	}

	/**
	 * 游客编号：本进程内首次取用时生成
	 */
	public static String getVisitorId() {
		if (visitorId == null) {
			// Milliseconds followed by an unpadded number from 0 to 999. For example, millis
			// 123456 and random 42 give "V12345642".
			visitorId = "V" + System.currentTimeMillis() + (int) (Math.random() * 1000);
		}
		return visitorId;
	}

	/**
	 * 用户认证成功后游客编号作废，下次游客登录重新生成
	 */
	public static void onAuthenticated() {
		// The next getVisitorId call builds a new id.
		visitorId = null;
	}

	/**
	 * 读取 assets 下的文本文件（UTF-8），读不到时返回空串
	 */
	public static String readAsset(Context ctx, String name) {
		// Reads the whole asset into memory. On any IOException it logs and returns "".
		InputStream in = null;
		try {
			in = ctx.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decoding happens only after all bytes are collected, so a multi-byte character split
			// across two reads is still decoded correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Logger.error("AppContext", "readAsset " + name + ": " + e);
			return "";
		} finally {
			// in is null when open itself failed; close errors are ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 由任务编号得到响应缓存的文件名
	 */
	public static String nameFromId(int taskId) {
		// For example, task 7 gives "response_7".
		return "response_" + taskId;
	}

	/**
	 * 由地址得到唯一文件名；ext 不为 null 时加在后面
	 */
	public static String nameFromUrl(String url, String ext) {
		// Built from String.hashCode, so the name can be negative, such as "-1234". ext is
		// appended as given, so it must carry its own dot.
		String name = String.valueOf(url.hashCode());
		return ext == null ? name : name + ext;
	}
}
