/*
 * Resolves where the app keeps books, images, html and response caches. It picks between the
 * external storage root and fixed paths under the app's data directory, based on the location
 * saved in AppConfig. isSdcardStorage reconciles that saved value with the card's mount state and
 * writes any correction back. Most path getters create their folder before returning it.
 * registerMediaReceiver registers MediaStateReceiver and sets appContext, which both
 * isSdcardStorage and that receiver read.
 */
package com.obletec.bplusc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;

import com.bysf.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.config.HttpServiceConfig;

import java.io.File;

public final class StorageUtil {
	private final static Boolean debugLogEnabled = HttpServiceConfig.DEBUG;

	// SD卡的根目录
	public final static String sdcardRoot = getSdcardRootPath();

	/**
	 * Returns free bytes under the current storage root, or 0 when that root is not an existing
	 * directory. Both StatFs values are cast to long before multiplying, so 1,000,000 blocks of
	 * 4096 bytes give 4,096,000,000 without int overflow.
	 */
	public static long getFreeSpace() {
		if (debugLogEnabled) {
			Logger.error("PhysicalStorage", "into CM_Utility getFreeSpace mehtod");
		}
		long freeSpace = 0;
		File dir = new File(getStorageRootDir());
		if (!dir.exists() || !dir.isDirectory()) {
			return freeSpace;
		}
		StatFs stat = new StatFs(getStorageRootDir());
		long fragmentSize = (long) stat.getBlockSize();
		long availableBlocks = (long) stat.getAvailableBlocks();

		freeSpace = availableBlocks * fragmentSize;
		return freeSpace;

	}

	// 获取外部存储的路径
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String getFilesDirPath() {
		return AppContext.getContext().getFilesDir().getPath();
	}

	/**
	 * An empty saved location becomes the sdcard or phone resource string, depending on whether
	 * external storage is mounted. A saved "sdcard" in any case becomes the phone string when the
	 * card is unmounted, and both changes are committed. The result is true only when the final
	 * value equals "sdcard" ignoring case. These branches read appContext, so they throw until
	 * registerMediaReceiver has set it.
	 */
	private static boolean isSdcardStorage() {
		String Storage = AppConfig.getStorageLocation();
		if (Storage.equals("")) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Storage = appContext.getString(R.string.settingpref_store_sdcard);
			} else {
				Storage = appContext.getString(R.string.settingpref_store_phone);
			}
			AppConfig.setStorageLocation(Storage);
			AppConfig.commit();
		} else if (Storage.equalsIgnoreCase("sdcard")) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Storage = appContext.getString(R.string.settingpref_store_phone);
				AppConfig.setStorageLocation(Storage);
				AppConfig.commit();
			}
		}
		return Storage.equalsIgnoreCase("sdcard");
	}

	private static String getStorageRootDir() {
		String folderPath = "/data/data/com.bysf.client/";
		try {
			if (isSdcardStorage()) {
				folderPath = sdcardRoot;
			}
		} catch (Exception e) {
		}
		return folderPath;
	}

	/**
	 * 当前文件存储路径 是否是存储在手机上 true:手机，false:sd卡
	 */
	public static boolean isPhoneStorage() {
		// If the storage check throws, phone storage is reported.
		try {
			if (isSdcardStorage()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * 返回SD卡根路径
	 */
	public static String getSdcardPath() {

		// Returns null while external storage is unmounted, so callers must check before appending
		// to it.
		if (isSdcardMounted()) {
			return Environment.getExternalStorageDirectory().getPath();
		}

		return null;
	}

	/**
	 * 判断SD卡是否可用
	 */
	public static boolean isSdcardMounted() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		return false;
	}

	/**
	 * 返回书籍的存放路径
	 */
	public static String getBooksDir() {
		String folderPath = "/data/data/com.bysf.client/com.bysf.client/Books/";
		try {
			if (isSdcardStorage()) {
				folderPath = Environment.getExternalStorageDirectory().getPath() + "/com.bysf.client/Books/";
			}
		} catch (Exception e) {
		}
		ensureDirExists(folderPath);
		return folderPath;
	}

	/**
	 * 返回图片的存放路径，对应路径为可隐藏文件
	 */
	public static String getImagesDir() {
		String folderPath = "/data/data/com.bysf.client/com.bysf.client/.Images/";
		try {
			if (isSdcardStorage()) {
				folderPath = sdcardRoot + "com.bysf.client/.Images/";
			} else {
				folderPath = "/data/data/com.bysf.client/com.bysf.client/.Images/";
			}

		} catch (Exception e) {

		}
		// 旧的未隐藏图片目录改名为隐藏目录
		File notHideCoverPath = new File(sdcardRoot + "/com.bysf.client/Images");
		// When the older visible Images folder exists under the card root, it is renamed to the
		// hidden .Images folder, and folderPath is not created on that call.
		if (notHideCoverPath.exists()) {
			notHideCoverPath.renameTo(new File(sdcardRoot + "com.bysf.client/.Images/"));
		} else {
			ensureDirExists(folderPath);
		}

		return folderPath;
	}

	/**
	 * 返回html存放路径
	 */
	public static String getHtmlDir() {
		String folderPath = "/data/data/com.bysf.client/com.bysf.client/html";

		try {
			if (isSdcardStorage()) {
				folderPath = Environment.getExternalStorageDirectory().getPath() + "/com.bysf.client/html";
			}
		} catch (Exception e) {

		}

		ensureDirExists(folderPath);
		return folderPath;
	}

	/**
	 * 判断图片是否缓存过了
	 */
	public static boolean hasCachedImage(String url) {
		String imgpath = null;
		if (!StringUtil.isEmpty(url)) {
			if (url.startsWith("http://")) {
				imgpath = sdcardRoot + "com.bysf.client/.Images/" + getImageFileName(url);
				String imgpath02 = "/data/data/com.bysf.client/com.bysf.client/.Images/" + getImageFileName(url);
				String imgpath03 = "/data/data/com.bysf.client/bak_image/" + getImageFileName(url);
				if (!FileUtil.fileExists(imgpath)) {
					if (FileUtil.fileExists(imgpath02)) {
						imgpath = imgpath02;
					} else if (FileUtil.fileExists(imgpath03)) {
						imgpath = imgpath03;
					} else {
						imgpath = null;
					}
				}
			}
		}

		if (imgpath == null || "".equals(imgpath)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 创建目录
	 */
	private static void ensureDirExists(String path) {
		File dir = new File(path);

		if (!dir.exists()) {
			dir.mkdirs();
		}

	}

	/**
	 * The name is the URL's hashCode followed by the text after its last '.', kept only for png,
	 * jpg, jpeg, gif or bmp in any case; anything else gets ".null". So "a.JPG" keeps ".JPG",
	 * while "a.png?x=1" has the suffix ".png?x=1" and gets ".null". hashCode can be negative,
	 * which gives names like "-123.png".
	 */
	public static String getImageFileName(String url) {
		if (url != null) {
			int idx = url.lastIndexOf(".");
			if (idx != -1) {
				String suffix = url.substring(idx);

				if (".png".equalsIgnoreCase(suffix)
						|| ".jpg".equalsIgnoreCase(suffix)
						|| ".jpeg".equalsIgnoreCase(suffix)
						|| ".gif".equalsIgnoreCase(suffix)
						|| ".bmp".equalsIgnoreCase(suffix)) {
					return (url.hashCode() + suffix);
				}
			}

			return (url.hashCode() + ".null");
		}

		return null;
	}

	/**
	 * 返回网络响应缓存的存放路径
	 */
	public static String getResponseCacheDir() {
		// This is always the phone path, whatever storage location is chosen.
		String folderPath = "/data/data/com.bysf.client/cache/response/";
		ensureDirExists(folderPath);
		return folderPath;
	}

	static Context appContext;
	/**
	 * Set by setPendingMagazineRestore and cleared by MediaStateReceiver once it restores the
	 * magazine state on a share broadcast.
	 */
	static boolean pendingMagazineRestore = false;

	public static void setPendingMagazineRestore() {
		pendingMagazineRestore = true;
	}

	private static BroadcastReceiver storageReceiver = null;

	private static boolean receiverRegistered = false;

	/**
	 * 注册存储卡状态广播接收器
	 * 
	 * @param context 用于注册接收器的上下文
	 */
	public static void registerMediaReceiver(Context context) {
		// A second call while registered is ignored, so appContext keeps the first context.
		if (receiverRegistered) {
			return;
		}
		appContext = context;
		if (storageReceiver == null) {
			storageReceiver = new MediaStateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_EJECT);
			filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_SHARED);
			// Media broadcasts carry a file: data URI, and a filter without this scheme would not
			// match them.
			filter.addDataScheme("file");
			context.registerReceiver(storageReceiver, filter);
			receiverRegistered = true;
		}
	}

	/**
	 * 注销存储卡状态广播接收器
	 */
	public static void unregisterMediaReceiver(Context context) {
		// The flags are reset only when unregistering succeeds; if it throws, they stay set and
		// later register calls return early.
		if (storageReceiver != null && receiverRegistered) {
			try {
				context.unregisterReceiver(storageReceiver);
				receiverRegistered = false;
				storageReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void clearResponseCache() {
		File dir = new File("/data/data/com.bysf.client/cache/response/");

		if (!dir.isDirectory() || !dir.exists()) {
			return;
		}

		File[] list = dir.listFiles();

		if (list == null) {
			return;
		}

		// Only plain files directly inside the folder are deleted; subfolders are left.
		for (File file : list) {
			if (file.isFile() && file.exists()) {
				try {
					file.delete();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * 获取SD卡根目录下路径
	 * 
	 * @return SD卡根目录下路径 如:"/mnt/sdcard/"，不可用时为 "/sdcard/"
	 */
	public static String getSdcardRootPath() {
		// The trailing slash lets callers append names directly; "/sdcard/" is used when the
		// external directory is null or missing.
		String sdcardRootPath = "/sdcard/";
		File sdcard = Environment.getExternalStorageDirectory();

		if (sdcard != null && sdcard.exists()) {
			sdcardRootPath = sdcard.getPath() + "/";
		}

		return sdcardRootPath;
	}

	/**
	 * 获取SD卡com.bysf.client/Files文件夹路径
	 * 
	 * @return SD卡文件夹路径 如:"/mnt/sdcard/com.bysf.client/Files/" 或 null
	 */
	public static String getSdcardFilesDir() {
		String folderPath = null;
		try {
			folderPath = Environment.getExternalStorageDirectory().getPath()
					+ "/com.bysf.client/Files/";
		} catch (Exception e) {
			// 这里的catch是为了防止Environment.getExternalStorageDirectory().getPath()路径不合法的时候抛出异常，
			// 未做异常处理
		}

		if (folderPath != null) {
			ensureDirExists(folderPath);
		}

		return folderPath;
	}
}
