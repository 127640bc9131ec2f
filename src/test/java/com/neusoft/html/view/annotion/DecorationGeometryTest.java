/*
 * Robolectric tests for OffsetRangeRectangles and LineDecoration, which turn a list of layout
 * boxes into drawable regions. All tests share four boxes laid out on two lines. The assertions
 * fix how boxes in an offset range are joined and where decoration lines are drawn.
 */
package com.neusoft.html.view.annotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.neusoft.html.elements.support.shape.DecorationLine;
import com.neusoft.html.elements.support.shape.RegionHighlight;
import com.neusoft.html.elements.support.style.TextDecorationStyle;
import com.neusoft.html.layout.BoxBounds;
import com.neusoft.html.layout.LayoutBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecorationGeometryTest {

	/** Boxes at offsets 0..3: 0 and 1 on one line, 2 and 3 on the next; each 20 wide and 30 high, thickness 2. */
	private List<LayoutBox> boxes() {
		// Line boxes have offset -1 and no bounds; they only group boxes, and boxes that share one
		// are on the same line.
		LayoutBox line1 = new LayoutBox(-1, null, null);
		LayoutBox line2 = new LayoutBox(-1, null, null);
		return Arrays.asList(
				new LayoutBox(0, new BoxBounds(0, 0, 20, 30, 2), line1),
				new LayoutBox(1, new BoxBounds(18, 0, 20, 30, 2), line1),
				new LayoutBox(2, new BoxBounds(0, 40, 20, 30, 2), line2),
				new LayoutBox(3, new BoxBounds(25, 40, 20, 30, 2), line2));
	}

	@Test
	public void highlightsTheBoxesInRangeAndJoinsNeighboursOnOneLine() {
		// Range 1 to 4 with type 7 covers offsets 1, 2 and 3, one region each. Box 1 ends at
		// 18+20=38 and box 3 ends at 25+20=45.
		List regions = new OffsetRangeRectangles(1, 4, 7).getRegions(boxes());

		assertEquals(3, regions.size());
		RegionHighlight first = (RegionHighlight) regions.get(0);
		RegionHighlight second = (RegionHighlight) regions.get(1);
		RegionHighlight third = (RegionHighlight) regions.get(2);
		// offset 1 ends its line; offset 2 is pulled to offset 3's left edge
		assertEquals(38f, first.right, 0f);
		assertEquals(40f, second.top, 0f);
		assertEquals(25f, second.right, 0f);
		assertEquals(45f, third.right, 0f);
		assertEquals(7, third.type);
	}

	@Test
	public void highlightWithNoBoxInRangeIsEmptyAndScansAgain() {
		// No box has offset 10, so the first call returns an empty list. The second call, with
		// such a box added, shows that the empty result was not cached and the boxes were scanned
		// again.
		OffsetRangeRectangles provider = new OffsetRangeRectangles(10, 12, 1);

		assertTrue(provider.getRegions(boxes()).isEmpty());
		List<LayoutBox> later = new ArrayList<LayoutBox>(boxes());
		later.add(new LayoutBox(10, new BoxBounds(0, 80, 20, 30, 2), null));
		assertEquals(1, provider.getRegions(later).size());
	}

	@Test
	public void underlineRunsAlongTheBottomOfEachJoinedRun() {
		Paint paint = new Paint();
		paint.setTextSize(40);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		List lines = new LineDecoration(0, 4, 0xffff0000, TextDecorationStyle.underline, paint)
				.getRegions(boxes());

		// The stroke width is set to 5% of the font height (descent minus ascent), so a height of
		// 40 would give 2.
		assertEquals(0.05f * (metrics.descent - metrics.ascent), paint.getStrokeWidth(), 0.001f);
		assertEquals(4, lines.size());
		DecorationLine first = (DecorationLine) lines.get(0);
		assertEquals(0f, first.x1, 0f);
		// The first run ends at 18, where box 1 starts, so box 0's underline stops at its
		// neighbour's left edge.
		assertEquals(18f, first.x2, 0f);
		// 29 and 69 are one unit above the row bottoms at 30 and 70, the thickness-2 line's half
		// width.
		assertEquals(29f, first.y1, 0f);
		assertEquals(0xffff0000, first.color);
		DecorationLine last = (DecorationLine) lines.get(3);
		assertEquals(45f, last.x2, 0f);
		assertEquals(69f, last.y2, 0f);
	}

	@Test
	public void lineThroughCrossesTheMiddleAndNormalDrawsNothing() {
		List lines = new LineDecoration(2, 3, 0, TextDecorationStyle.linethrough, new Paint())
				.getRegions(boxes());
		assertEquals(1, lines.size());
		// Offset 2's box spans 40 to 70 vertically, and the line-through crosses its middle at 55.
		assertEquals(55f, ((DecorationLine) lines.get(0)).y1, 0f);

		// Style normal gives null, not an empty list.
		assertNull(new LineDecoration(0, 4, 0, TextDecorationStyle.normal, new Paint()).getRegions(boxes()));
	}
}
