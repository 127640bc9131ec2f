package com.neusoft.html.view.region;

import android.graphics.RectF;

import com.neusoft.html.layout.BoxBounds;

/**
 * 页面上一个文字框所占的矩形。
 * The rectangle a layout box takes on the page.
 */
public class Rectangle extends RectF {

	public Rectangle(BoxBounds boxBounds) {
		super(boxBounds.bounds);
	}
}
