/*
 * Checks the index letter PinyinHelper gives to a title: the first letter of the first character's
 * pinyin for Chinese text, the upper-cased first letter for Latin text, and "~" when no letter can
 * be found. Because "~" comes after every letter in ASCII, such titles sort last. ensurePinyinData
 * creates the pinyin data file, but lookups still succeed after the file has been deleted.
 */
package com.obletec.bplusc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinyinHelperTest {

	@Test
	public void indexLetterOfChineseAndLatinStrings() {
		File data = new File(PinyinDataLoader.DATA_FILE);
		data.delete();
		// The data file is deleted first, so the existence check proves ensurePinyinData wrote it.
		PinyinHelper.ensurePinyinData();
		assertTrue(data.exists());

		assertEquals("Z", PinyinHelper.getIndexLetter("中国"));
		assertEquals("S", PinyinHelper.getIndexLetter("书悦"));
		// The circle character counts as a Chinese numeral with a pinyin reading, so it gets L.
		assertEquals("L", PinyinHelper.getIndexLetter("〇号"));
		assertEquals("B", PinyinHelper.getIndexLetter("book"));

		// 没有先准备数据文件，直接取首字母
		data.delete();
		assertEquals("Z", PinyinHelper.getIndexLetter("中国"));
	}

	@Test
	public void blankDigitsAndCharactersWithoutPinyinSortLast() {
		PinyinHelper.ensurePinyinData();

		// Empty and null strings, a leading digit and a character without a pinyin entry all give
		// "~".
		assertEquals("~", PinyinHelper.getIndexLetter(""));
		assertEquals("~", PinyinHelper.getIndexLetter(null));
		assertEquals("~", PinyinHelper.getIndexLetter("3体"));
		assertEquals("~", PinyinHelper.getIndexLetter("丆"));
	}
}
