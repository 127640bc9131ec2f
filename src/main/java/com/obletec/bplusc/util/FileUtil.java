package com.obletec.bplusc.util;

import java.io.File;

/**
 * 文件工具
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * 路径为空时返回 false
	 */
	public static boolean fileExists(String path) {
		return !StringUtil.isEmpty(path) && new File(path).exists();
	}

	/**
	 * 删除文件，返回是否删除
	 */
	public static boolean deleteFile(String path) {
		return !StringUtil.isEmpty(path) && new File(path).delete();
	}

	/**
	 * 由名字生成文件名，与 StorageUtil.getImageFileName 相同：名字的 hashCode 加扩展名
	 */
	public static String buildFileName(String name, String ext) {
		return String.valueOf(String.valueOf(name).hashCode()) + ext;
	}
}
