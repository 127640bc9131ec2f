/*
 * Returns the value of the first Response.TokenRsp.token node, or an empty string when the
 * response, the node or its value is missing, so callers never receive null.
 */
package com.obletec.bplusc.login;

import com.obletec.bplusc.presenter.model.ResponseNode;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;

/**
 * 解析取令牌应答：Response.TokenRsp.token，为加密后的令牌
 */
final class TokenParser {

	static String parse(ResponseNode node) {
		if (node == null) {
			return "";
		}
		ArrayList<XmlNode> tokens = node.getNodes("Response.TokenRsp.token");
		if (tokens.isEmpty() || tokens.get(0).getValue() == null) {
			return "";
		}
		return tokens.get(0).getValue();
	}
}
