/*
 * Tests parseCatalogList on bad input. An empty string gives an empty list. An array whose second
 * entry lacks catalogName keeps only the entry before it, and the equal entry after it is dropped
 * too.
 */
package com.neusoft.qixuetong.catalog;

import static org.junit.Assert.assertEquals;

import com.obletec.bplusc.database.form.NewsCatalogData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PaperCatalogsTest {

	@Test
	public void badInputGivesTheCataloguesReadBeforeIt() {
		assertEquals(0, PaperCatalogs.parseCatalogList("").size());
		// 缺少catalogName的一项使解析停在那里
		String a = "{\"catalogId\":\"a\",\"catalogName\":\"甲\",\"catalogType\":\"2\"}";
		ArrayList list = PaperCatalogs.parseCatalogList("[" + a + ",{\"catalogId\":\"x\",\"catalogType\":\"2\"}," + a + "]");
		assertEquals(1, list.size());
		assertEquals("a", ((NewsCatalogData) list.get(0)).catalogId);
	}
}
