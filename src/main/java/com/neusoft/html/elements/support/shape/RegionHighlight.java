package com.neusoft.html.elements.support.shape;

/**
 * 一块高亮区域（类型区分查找、朗读、选择等）。
 * A filled highlight region of a given type.
 */
public class RegionHighlight {
	public final float left;
	public final float top;
	public final float right;
	public final float bottom;
	public final int type;

	public RegionHighlight(float left, float top, float right, float bottom, int type) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.type = type;
	}
}
