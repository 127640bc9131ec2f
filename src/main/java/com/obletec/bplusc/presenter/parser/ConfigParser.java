/*
 * Reads config items into a HashMap of key to value.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ResponseNode;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析服务器配置应答：Response.ConfigRsp.Item，每项含key和value
 */
public final class ConfigParser {

	public static Map<String, String> parse(ResponseNode node) {
		Map<String, String> map = new HashMap<String, String>();
		for (XmlNode item : node.getNodes("Response.ConfigRsp.Item")) {
			ArrayList<XmlNode> keys = item.getChildren("key");
			ArrayList<XmlNode> values = item.getChildren("value");
			// Items without a key are skipped, and a missing value maps to null. A repeated key
			// keeps the last item's value.
			if (!keys.isEmpty()) {
				map.put(keys.get(0).getValue(), values.isEmpty() ? null : values.get(0).getValue());
			}
		}
		return map;
	}
}
