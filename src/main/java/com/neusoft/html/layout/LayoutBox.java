package com.neusoft.html.layout;

/**
 * 排版后的一个文字框：文档偏移、几何位置和所属的父框。
 * One laid-out box: its document offset, its geometry and the box it belongs to.
 */
public class LayoutBox {
	private final int offset;
	private final BoxBounds boxBounds;
	private final LayoutBox parentBox;

	public LayoutBox(int offset, BoxBounds boxBounds, LayoutBox parentBox) {
		this.offset = offset;
		this.boxBounds = boxBounds;
		this.parentBox = parentBox;
	}

	public int getOffset() {
		return offset;
	}

	public BoxBounds getBoxBounds() {
		return boxBounds;
	}

	public LayoutBox getParentBox() {
		return parentBox;
	}
}
