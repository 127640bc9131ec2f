/*
 * Holds the office document extensions in pairs and formats a file's length as bytes, kilobytes or
 * megabytes with at most one decimal place.
 */
package com.obletec.bplusc.bookshelf;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 办公文档类型（成对：Word、PowerPoint、Excel）及文件大小显示
 */
public final class FileTypes {
	/** 0-1 Word，2-3 PowerPoint，4-5 Excel */
	public static String[] extensions = { "doc", "docx", "ppt", "pptx", "xls", "xlsx" };

	/**
	 * 文件大小，如 "512B"、"12.5KB"、"1.2MB"
	 */
	public static String getFileSize(File file) {
		long size = file.length();
		DecimalFormat format = new DecimalFormat("0.#");
		// For example, 1536 bytes gives 1.5KB, and 1048576 gives 1MB because the 0.# pattern drops
		// a trailing zero.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		}
		return format.format(size / (1024.0 * 1024.0)) + "MB";
	}
}
