/*
 * Immutable pair of category and event id, printed as "category:eventId".
 */
package com.obletec.bplusc.util;

/**
 * 事件标签：类别（如 "Service"）加事件编号
 */
public final class EventTag {
	public final String category;
	public final String eventId;

	public EventTag(String category, String eventId) {
		this.category = category;
		this.eventId = eventId;
	}

	@Override
	public String toString() {
		// For example, ("Service", "E1018") prints "Service:E1018".
		return category + ":" + eventId;
	}
}
