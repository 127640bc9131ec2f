/*
 * Collects highlight regions for a range of document offsets. getRegions asks computeRectangles
 * for one rectangle per LayoutBox whose offset lies in [startOffset, endOffset), taken from the
 * box's bounds, and wraps each in a RegionHighlight tagged with regionType. Rectangles are cached
 * after the first non-empty computation; a new region list is built on every call.
 */
package com.neusoft.html.view.annotion;

import com.neusoft.html.elements.support.shape.RegionHighlight;
import com.neusoft.html.layout.BoxBounds;
import com.neusoft.html.layout.LayoutBox;
import com.neusoft.html.view.region.Rectangle;

import java.util.ArrayList;
import java.util.List;

public class OffsetRangeRectangles implements RegionProvider {
	private int endOffset;
	private int startOffset;
	private int regionType;

	public OffsetRangeRectangles(int startOffset, int endOffset, int type) {
		this.endOffset = endOffset;
		this.startOffset = startOffset;
		this.regionType = type;
	}

	protected Rectangle[] rectangles;

	private Rectangle[] computeRectangles(List list) {
		if (rectangles == null) {
			Rectangle lastRectangle = null;
			LayoutBox elementOfLastRectangle = null;
			// One slot per offset in range, e.g. 20 to 23 gives 3; trimmed to the filled count
			// below.
			int arrayLen = endOffset - startOffset;
			if (list != null && arrayLen > 0) {
				Rectangle[] rectangleArray = new Rectangle[arrayLen];
				int index = 0;
				for (Object obj : list) {

					LayoutBox e = (LayoutBox) obj;
					int atdoc = e.getOffset();
					// Stops at the first box at or past endOffset, so the list must be ordered by
					// offset.
					if (atdoc < startOffset) {
						continue;
					}
					if (atdoc >= endOffset)
						break;
					BoxBounds br = e.getBoxBounds();
					Rectangle rectangle = new Rectangle(br);
					rectangleArray[index] = rectangle;
					rectangle.set(br.bounds.left, br.bounds.top, br.bounds.right, br.bounds.bottom);

					LayoutBox element = e.getParentBox();
					// A box sharing the previous box's parent pulls that box's right edge to its
					// own left, closing the gap between neighbouring highlights.
					if (lastRectangle != null && elementOfLastRectangle == element) {
						// combine previous with adjacent rectangle
						lastRectangle.set(lastRectangle.left,
								lastRectangle.top, rectangle.left,
								lastRectangle.bottom);
					}
					index++;
					lastRectangle = rectangle;
					elementOfLastRectangle = element;

				}

				if (index == 0) {
					rectangles = null;
				} else if (index < rectangleArray.length) {
					// trim array
					Rectangle[] newRectangles = new Rectangle[index];
					System.arraycopy(rectangleArray, 0, newRectangles, 0, index);
					rectangles = newRectangles;
				} else {
					rectangles = rectangleArray;
				}
			}
		}
		return rectangles;
	}

	@Override
	public List getRegions(List list) {
		// With nothing in range the result is an empty list, not null.
		rectangles = computeRectangles(list);
		List<RegionHighlight> regions = new ArrayList<RegionHighlight>();
		if (rectangles != null)
			for (Rectangle r : rectangles) {

				regions.add(new RegionHighlight(r.left, r.top, r.right, r.bottom, regionType));
			}

		return regions;
	}

}
