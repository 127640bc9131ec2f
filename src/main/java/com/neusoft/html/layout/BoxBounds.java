package com.neusoft.html.layout;

import android.graphics.RectF;

/**
 * 文字框的几何信息：位置、大小、边界矩形和文字线的粗细。
 * A box's geometry: position and size, the same as a bounds rectangle, and the text line's thickness.
 */
public class BoxBounds {
	public float x;
	public float y;
	public float width;
	public float height;
	public float thickness;
	public RectF bounds;

	public BoxBounds(float x, float y, float width, float height, float thickness) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.thickness = thickness;
		this.bounds = new RectF(x, y, x + width, y + height);
	}
}
