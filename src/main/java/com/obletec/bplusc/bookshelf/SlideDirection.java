/*
 * Two directions a slide gesture can take: left or right.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 滑动方向
 */
public enum SlideDirection {
	LEFT, RIGHT
}
