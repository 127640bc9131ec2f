package com.neusoft.reader.ui.pageflip;

/**
 * 翻页的方向：当前页（没有翻页）、下一页、上一页
 * The page a flip goes to; CUR_PAGE means no flip.
 */
public enum FlipPage {
	CUR_PAGE, NEXT_PAGE, PRE_PAGE
}
