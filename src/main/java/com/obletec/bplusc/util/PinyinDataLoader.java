/*
 * Generates the pinyin data file: one fixed-width record for each character from U+4E00 to U+9FA5.
 * Each record is the first lowercase reading without tone, with ü written as v, padded with spaces
 * to 6 characters, or "none" when there is no reading. A character's record therefore starts at (c
 * - 0x4E00) * 6; for example, U+4E01 starts at 6. Any error is only logged.
 */
package com.obletec.bplusc.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/*
 * 生成汉字拼音数据文件：从 U+4E00 起每个汉字一条 6 个字符的记录，没有拼音的记为 "none"。
 * Writes the pinyin data file PinyinHelper reads: one 6-character record per character from U+4E00.
 */
final class PinyinDataLoader {

	static final String DATA_FILE = "/data/data/com.bysf.client/pinyin/pinyin.dat";

	/**
	 * Offsets stay fixed only while every reading has at most 6 letters, because longer records
	 * are not cut.
	 */
	static final int RECORD_LENGTH = 6;

	void load() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		// Preallocated to the exact size: 0x51A6 characters, which is 20902, times 6 gives 125412.
		StringBuilder data = new StringBuilder((0x9fa5 - 0x4e00 + 1) * RECORD_LENGTH);
		try {
			// Stops at 0x9FA5, well below 0xFFFF, so the char counter cannot wrap.
			for (char c = '\u4e00'; c <= '\u9fa5'; c++) {
				String[] pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
				// Only the first reading of a character with several readings is kept.
				String record = pinyins == null || pinyins.length == 0 ? "none" : pinyins[0];
				data.append(record);
				for (int i = record.length(); i < RECORD_LENGTH; i++) {
					data.append(' ');
				}
			}
			File file = new File(DATA_FILE);
			// Creates the pinyin directory if it is missing, before FileWriter opens the file.
			file.getParentFile().mkdirs();
			// Every record is ASCII, so with the default charset each character is one byte and
			// the character offsets are also byte offsets.
			FileWriter writer = new FileWriter(file);
			writer.write(data.toString());
			writer.close();
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			Logger.error("PinyinDataLoader", e.toString());
		} catch (IOException e) {
			Logger.error("PinyinDataLoader", e.toString());
		}
	}
}
