package com.neusoft.html.view.annotion;

import java.util.List;

/**
 * 为一段文字偏移范围提供覆盖图形（高亮区域、下划线等）。
 * Gives the overlay shapes for an offset range from the page's layout boxes, ordered by offset.
 */
public interface RegionProvider {

	List getRegions(List list);
}
