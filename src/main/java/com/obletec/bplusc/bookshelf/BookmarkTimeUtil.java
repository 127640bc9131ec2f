/*
 * Converts between the server's date-time text, local milliseconds and the millisecond strings
 * kept in the bookmark table, mapping unreadable input to 0.
 */
package com.obletec.bplusc.bookshelf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 书签时间转换：服务端时间串（yyyy-MM-dd HH:mm:ss）与本地update_order（毫秒）之间
 */
final class BookmarkTimeUtil {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 服务端时间串转毫秒，无法解析时为0 */
	static long parseTime(String readTime) {
		if (readTime == null) {
			return 0;
		}
		try {
			// A new formatter per call avoids sharing a SimpleDateFormat, which is not
			// thread-safe. Locale.US keeps the digits ASCII, and the default time zone applies.
			return new SimpleDateFormat(PATTERN, Locale.US).parse(readTime).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 毫秒转服务端时间串 */
	static String formatTime(long time) {
		return new SimpleDateFormat(PATTERN, Locale.US).format(time);
	}

	/** 书签表中保存的时间（update_order毫秒串）转服务端时间串 */
	static String formatTime(String storedTime) {
		return formatTime(parseStoredTime(storedTime));
	}

	/** 书签表中保存的时间（update_order毫秒串）转毫秒，无法解析时为0 */
	static long parseStoredTime(String storedTime) {
		try {
			// Null or non-numeric text, such as "abc", throws NumberFormatException and gives 0.
			return Long.parseLong(storedTime);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 服务端时间串转书签表的update_order */
	static long toUpdateOrder(String readTime) {
		return parseTime(readTime);
	}
}
