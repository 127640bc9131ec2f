package com.neusoft.html.elements.support.shape;

import android.graphics.Paint;

/**
 * 一段装饰线（下划线或删除线），用给定的颜色和画笔绘制。
 * One decoration line segment, stroked with the given colour and Paint.
 */
public class DecorationLine {
	public final float x1;
	public final float y1;
	public final float x2;
	public final float y2;
	public final int color;
	public final Paint paint;

	public DecorationLine(float x1, float y1, float x2, float y2, int color, Paint paint) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.color = color;
		this.paint = paint;
	}
}
