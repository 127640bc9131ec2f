/*
 * Splits one string into pages and draws a page at a time. paginate stores the text, sets the
 * paint from DisplaySettingsManager and the view size, and returns each page's start offset;
 * drawPage then draws a range of that same text. Both break lines with lineEnd, so a drawn page
 * matches the lines paginate counted, and paginate must run before drawPage.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.bysf.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书页文字的排版与绘制：按字号、行距和大小把文字分页，并把一页画到画布上（翻页控件的页面位图）
 * Lays the text out into pages by font size, line spacing and size, and draws one page on a canvas.
 */
public class ContentDisplayView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int padding;
	private String text = "";
	private int columns = 1;
	private int rows = 1;
	private float lineHeight;

	public ContentDisplayView(Context context) {
		super(context);
		padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		paint.setColor(context.getResources().getColor(R.color.bookreader_title_color));
	}

	/**
	 * 按当前的显示设置和大小分页，返回各页的起始位置
	 */
	public List<Integer> paginate(String content) {
		this.text = content;
		DisplaySettingsManager settings = DisplaySettingsManager.getInstance();
		paint.setTextSize(settings.fontSize * getResources().getDisplayMetrics().scaledDensity);
		paint.setTypeface(settings.typeface);
		lineHeight = paint.getTextSize() * settings.getLineSpacing();
		// Treats every character as about as wide as the text size, as with square CJK glyphs;
		// e.g. width 1080, padding 48 and size 60 give (1080 - 96) / 60 = 16 columns, while before
		// layout the width is 0 and the max keeps it at 1.
		columns = Math.max(1, (int) ((getWidth() - 2 * padding) / paint.getTextSize()));
		rows = Math.max(1, (int) ((getHeight() - 2 * padding) / lineHeight));
		List<Integer> starts = new ArrayList<Integer>();
		starts.add(0);
		int row = 0;
		// Each step is one line; once a page's rows are full, the current offset starts the next
		// page, and empty text returns just [0].
		for (int i = 0; i < text.length(); i = lineEnd(i)) {
			if (row == rows) {
				starts.add(i);
				row = 0;
			}
			row++;
		}
		return starts;
	}

	/**
	 * 一行的结束位置：换行符之后，或排满一行
	 */
	private int lineEnd(int from) {
		int end = from;
		while (end < text.length() && end - from < columns) {
			// The newline is counted into this line, so an empty line still advances one
			// character.
			if (text.charAt(end++) == '\n') {
				break;
			}
		}
		return end;
	}

	/**
	 * 把 start 到 end 的文字（一页）画到 canvas 上
	 */
	public void drawPage(Canvas canvas, int start, int end) {
		canvas.drawColor(getResources().getColor(R.color.readerpage_day_bg_color));
		float y = padding + paint.getTextSize();
		for (int i = start; i < end; i = lineEnd(i)) {
			int lineEnd = lineEnd(i);
			// Leaves out a trailing newline; y is the baseline, hence the start at padding plus
			// text size.
			canvas.drawText(text, i, text.charAt(lineEnd - 1) == '\n' ? lineEnd - 1 : lineEnd, padding, y, paint);
			y += lineHeight;
		}
	}
}
