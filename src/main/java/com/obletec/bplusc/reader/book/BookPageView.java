/*
 * A TextView that shows one page and marks a highlighted range with a single reused background
 * span. highlightStart records where that range begins, so the reader can resume speech there.
 * Size changes are passed on to the hosting BookReader, which repaginates.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 书页：显示一页文字，朗读时高亮正在读的句子
 * One page of text; while reading aloud, the sentence being spoken is highlighted.
 */
public class BookPageView extends TextView {

	private final BackgroundColorSpan highlightSpan = new BackgroundColorSpan(Color.argb(96, 255, 200, 0));
	/** 高亮的句子在本页中的起始位置，-1 为没有 */
	int highlightStart = -1;

	public BookPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 高亮从 start 起、长度为 end - begin 的文字
	 */
	void highlight(int start, int begin, int end, boolean vertical) {
		CharSequence text = getText();
		highlightStart = start;
		SpannableString spannable = new SpannableString(text.toString());
		// Both ends are clamped to the text length; e.g. start 10, begin 3 and end 8 on a
		// 12-character page span 10 to 12 instead of 10 to 15.
		spannable.setSpan(highlightSpan, Math.min(start, text.length()),
				Math.min(start + end - begin, text.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(spannable);
	}

	void stopHighlight() {
		highlightStart = -1;
		// Setting a plain string drops the span.
		setText(getText().toString());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (getContext() instanceof BookReader) {
			((BookReader) getContext()).onPageSizeChanged();
		}
	}
}
