/*
 * Splits one text into pages and tracks which page is current. Pages are kept as a list of start
 * offsets, and each page runs from its start to the next start, or to the end of the text for the
 * last page. Until resetFlipState runs, the list holds only 0, so the whole text is one page. next
 * and previous do not check bounds, so isAtStart and isAtEnd are the guards for them.
 */
package com.obletec.bplusc.reader.localbook;

import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.obletec.bplusc.reader.book.ContentDisplayView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书页：文字按翻页控件的大小分成的页，以及当前页
 * The text's pages at the flip widget's size, and the current page.
 */
final class PageController {

	private final ContentDisplayView display;
	private final PageFlipWidget widget;
	final String text;
	/**
	 * Sorted start offsets, one per page, beginning with 0; replaced as a whole on each
	 * repagination.
	 */
	private List<Integer> pageStarts = new ArrayList<Integer>();
	private int pageIndex;

	PageController(ContentDisplayView displayView, PageFlipWidget flipWidget, String content) {
		this.display = displayView;
		this.widget = flipWidget;
		this.text = content;
		pageStarts.add(0);
	}

	boolean isAtStart() {
		return pageIndex == 0;
	}

	boolean isAtEnd() {
		return pageIndex == pageStarts.size() - 1;
	}

	void next() {
		pageIndex++;
	}

	void previous() {
		pageIndex--;
	}

	int getPageStart() {
		return pageStarts.get(pageIndex);
	}

	int getPageEnd() {
		// With starts [0, 120, 250] and a text of length 300, page 1 ends at 250 and page 2 ends
		// at 300.
		return isAtEnd() ? text.length() : pageStarts.get(pageIndex + 1);
	}

	String getPageText() {
		return text.substring(getPageStart(), getPageEnd());
	}

	/**
	 * 翻到 offset 所在的页，position 记下该页的起始位置
	 */
	void restorePosition(int offset, ReadPosition position) {
		moveTo(offset);
		position.offset = getPageStart();
	}

	private void moveTo(int offset) {
		pageIndex = 0;
		// Stops on the last page whose start is at or before offset: with starts [0, 120, 250],
		// offset 130 gives page 1, offset 0 gives page 0, and any offset past 250 gives page 2.
		while (pageIndex + 1 < pageStarts.size() && pageStarts.get(pageIndex + 1) <= offset) {
			pageIndex++;
		}
	}

	/**
	 * 按翻页控件现在的大小和显示设置重新分页，停在原来当前页第一个字所在的页
	 */
	void resetFlipState() {
		// Taken before repaginating, so the page shown afterwards still contains the old page's
		// first character.
		int offset = getPageStart();
		// Layout comes before paginate so the split uses the widget's current size.
		display.layout(0, 0, widget.getWidth(), widget.getHeight());
		pageStarts = display.paginate(text);
		moveTo(offset);
	}
}
