/*
 * Collects each PlayUrl element of a play-URL reply into a PlayUrlEntry, in document order.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.xml.PlayUrlResponse;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析视频地址应答：Response.PlayUrlRsp 下每个 PlayUrl 的 rateType 和 url
 */
public class PlayUrlParser {

	/**
	 * 应答中的播放地址，没有应答时为空表
	 */
	public static List<PlayUrlEntry> parse(PlayUrlResponse response) {
		List<PlayUrlEntry> entries = new ArrayList<PlayUrlEntry>();
		if (response != null) {
			for (XmlNode node : response.getNodes("Response.PlayUrlRsp.PlayUrl")) {
				// A missing rateType or url element becomes null in the entry rather than skipping
				// the entry.
				entries.add(new PlayUrlEntry(value(node, "rateType"), value(node, "url")));
			}
		}
		return entries;
	}

	/**
	 * Returns the first child's text, or null.
	 */
	private static String value(XmlNode node, String name) {
		ArrayList<XmlNode> children = node.getChildren(name);
		return children.isEmpty() ? null : children.get(0).getValue();
	}
}
