/*
 * Turns a range of document offsets into underline or strike-through segments over laid-out boxes.
 * getRegions runs computeLines once; it walks the LayoutBox list, keeps the boxes whose offset is
 * in [startOffset, endOffset), and for underline or linethrough adds one DecorationLine per kept
 * box with the shared color and paint. Boxes with the same parent are stretched to meet the next
 * box, so adjacent segments join.
 */
package com.neusoft.html.view.annotion;

import android.graphics.Paint;

import com.neusoft.html.elements.support.shape.DecorationLine;
import com.neusoft.html.elements.support.style.TextDecorationStyle;
import com.neusoft.html.layout.BoxBounds;
import com.neusoft.html.layout.LayoutBox;
import com.neusoft.html.view.region.Rectangle;

import java.util.ArrayList;
import java.util.List;

public class LineDecoration implements RegionProvider {
	private int endOffset;
	private int startOffset;
	private int color;
	private Paint paint;
	private TextDecorationStyle style;

	public LineDecoration(int startOffset, int endOffset, int color,
			TextDecorationStyle style, Paint paint) {
		this.endOffset = endOffset;
		this.startOffset = startOffset;
		this.color = color;
		this.style = style;
		this.paint = paint;
		// Stroke width is 5% of the font's line span: ascent -20 and descent 5 give 0.05 × 25 =
		// 1.25. The passed Paint object itself is changed.
		Paint.FontMetrics metrics = paint.getFontMetrics();
		this.paint.setStrokeWidth(0.05f * (metrics.descent - metrics.ascent));
	}

	protected Rectangle[] rectangles;
	List lines;

	private Rectangle[] computeLines(List list) {
		if (rectangles == null) {
			lines = new ArrayList<DecorationLine>();
			// One slot per offset in range, e.g. 10 to 15 gives 5, trimmed later to the filled
			// count.
			int arrayLen = endOffset - startOffset;
			if (list != null && arrayLen > 0) {
				Rectangle[] rectangleArray = new Rectangle[arrayLen];
				int index = 0;
				Rectangle lastRectangle = null;
				LayoutBox elementOfLastRectangle = null;
				float lastThickness = 0;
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
					rectangle.set(br.x, br.y, br.x + br.width,
							br.y + br.height);

					LayoutBox element = e.getParentBox();
					// A previous box with the same parent has its right edge moved to this box's
					// left edge, so its segment spans the gap between them.
					if (lastRectangle != null
							&& elementOfLastRectangle == element) {
						// combine previous with adjacent rectangle
						lastRectangle.set(lastRectangle.left,
								lastRectangle.top, rectangle.left,
								lastRectangle.bottom);

					}

					// A box's line is emitted one iteration later, after that stretch, so it uses
					// the final width.
					if (lastRectangle != null) {
						switch (style) {
						case underline:
							// underline the text run
							float bottom = lastRectangle.bottom
									- (lastThickness / 2);
							// The underline sits half the previous box's thickness above its
							// bottom: bottom 100 and thickness 4 give y = 98.
							DecorationLine line = new DecorationLine(
									lastRectangle.left, bottom,
									lastRectangle.right, bottom, color, paint);
							lines.add(line);
							break;
						case linethrough:
							// line over the middle
							float y = (lastRectangle.top + lastRectangle.bottom) / 2;
							// Midpoint of the box: top 80 and bottom 100 give y = 90.
							line = new DecorationLine(lastRectangle.left, y,
									lastRectangle.right,
									y, color, paint);
							lines.add(line);
							break;
						default:
							break;
						}
					}

					lastThickness = br.thickness;
					index++;
					lastRectangle = rectangle;
					elementOfLastRectangle = element;

				}
				// The last kept box never reaches the in-loop emission, so its line is added here.
				if (lastRectangle != null) {
					switch (style) {
					case underline:
						// underline the text run
						float bottom = lastRectangle.bottom
								- (lastThickness / 2);
						DecorationLine line = new DecorationLine(
								lastRectangle.left, bottom,
								lastRectangle.right, bottom, color, paint);
						lines.add(line);
						break;
					case linethrough:
						// line over the middle
						float y = (lastRectangle.top + lastRectangle.bottom) / 2;
						line = new DecorationLine(lastRectangle.left, y,
								lastRectangle.right,
								y, color, paint);
						lines.add(line);
						break;
					default:
						break;
					}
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
		// With a null or normal style nothing is computed and null is returned; otherwise the
		// lines are built only on the first call.
		if (style != null && style != TextDecorationStyle.normal
				&& lines == null) {
			rectangles = computeLines(list);
		}
		return lines;
	}

}
