package com.neusoft.html.elements.support.style;

/**
 * CSS text-decoration 的取值。
 */
public enum TextDecorationStyle {
	normal, underline, linethrough
}
