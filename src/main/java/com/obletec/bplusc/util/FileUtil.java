/*
 * Static helpers for checking, deleting and reading files by path, and for building file names
 * from a hash of a name.
 */
package com.obletec.bplusc.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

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
		// A whitespace-only path also returns false, because StringUtil.isEmpty trims it.
		return !StringUtil.isEmpty(path) && new File(path).exists();
	}

	/**
	 * 删除文件，返回是否删除
	 */
	public static boolean deleteFile(String path) {
		// File.delete also returns false for a missing file or a non-empty directory.
		return !StringUtil.isEmpty(path) && new File(path).delete();
	}

	/**
	 * 由名字生成文件名，与 StorageUtil.getImageFileName 相同：名字的 hashCode 加扩展名
	 */
	public static String buildFileName(String name, String ext) {
		// String.valueOf turns a null name into "null", so null hashes like that text instead of
		// throwing.
		return String.valueOf(String.valueOf(name).hashCode()) + ext;
	}

	/**
	 * 以 UTF-8 读出整个文本文件；路径为空或读不出时返回 null
	 */
	public static String readFile(String path) {
		// Only null is checked here; an empty or missing path fails in FileInputStream and returns
		// null through the catch.
		if (path == null) {
			return null;
		}
		try {
			FileInputStream input = new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = input.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				// Decoded once after all bytes are read, so multi-byte characters are not split.
				return out.toString("UTF-8");
			} finally {
				input.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
