/*
 * Checks two string helpers: isEmpty treats null, empty and whitespace-only text as empty, and
 * isPageResource decides from an address whether it points to one of a page's own resource files.
 */
package com.obletec.bplusc.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void isEmptyTreatsNullAndBlankAsEmpty() {
		assertTrue(StringUtil.isEmpty(null));
		assertTrue(StringUtil.isEmpty(""));
		assertTrue(StringUtil.isEmpty(" \t"));
		assertFalse(StringUtil.isEmpty(" V6 "));
	}

	@Test
	public void pageResourcesAreThePagesOwnParts() {
		// The extension is judged ignoring its case and ignoring any query or fragment, so
		// ".JPG?vt=3" and ".js#top" both count.
		assertTrue(StringUtil.isPageResource("http://wap.reader.example/img/cover.JPG?vt=3"));
		assertTrue(StringUtil.isPageResource("http://wap.reader.example/js/page.js#top"));
		// An image name inside the query does not count: the path ends in .jsp. A null address is
		// not a resource.
		assertFalse(StringUtil.isPageResource("http://wap.reader.example/hybc/p/gr_android.jsp?vt=3&x=a.png"));
		assertFalse(StringUtil.isPageResource(null));
	}
}
