package com.obletec.bplusc.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/*
 * 汉字转拼音首字母的工具类（依赖汉字拼音数据文件）。
 */
public final class PinyinHelper {

	private static PinyinHelper instance = null;
	
	private PinyinHelper() {
		ensurePinyinData();
	}
	
	public static PinyinHelper getInstance() {
		if (instance == null) {
			instance = new PinyinHelper();
		}
		return instance;
	}
	
	// 获取一个汉字的拼音
	private static String getPinyinOfChar(char c) {
		String ret = "";
		if (c == '〇') {
			ret = "ling";
		} else {
			long offset = ((int)(c) - 19968) * PinyinDataLoader.RECORD_LENGTH;
			char[] pinyin = new char[PinyinDataLoader.RECORD_LENGTH];
			ensurePinyinData();
			try {
				FileReader fileReader = new FileReader(PinyinDataLoader.DATA_FILE);
				fileReader.skip(offset);
				fileReader.read(pinyin, 0, PinyinDataLoader.RECORD_LENGTH);
				fileReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ret = (new String(pinyin)).trim();
		}
		return ret;
	}

	// 获取一个字符串的拼音首字母
	public static String getIndexLetter(String str) {
		// 判空
		if (StringUtil.isEmpty(str)) {
			return "~";
		}
		
		// 获取第一个字符的拼音首字母
		char c = str.charAt(0);
		// 是否是汉字
		boolean flag = ('\u4e00' <= c && c <= '\u9fa5') || c == '〇';
		if (flag) {
			String pinyin = getPinyinOfChar(c).trim();
			// A record of "none" means the character has no pinyin; an unreadable data file gives
			// none either.
			if (pinyin.length() > 0 && !"none".equals(pinyin)) {
				// For '〇', the fixed value "ling" gives "L".
				return pinyin.substring(0, 1).toUpperCase();
			}
		} else {
			if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
				return String.valueOf(c).toUpperCase();
			}
		}
		// Empty input and any first character that yields no letter both end up with "~".
		return "~";
	}
	
	// 确保拼音数据库是可用的
	public static void ensurePinyinData() {
		File f = new File(PinyinDataLoader.DATA_FILE);
		if (!f.exists()) {
			PinyinDataLoader loader = new PinyinDataLoader();
			loader.load();
		}
	}
	
}
