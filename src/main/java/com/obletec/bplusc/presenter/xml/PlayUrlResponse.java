/*
 * Serializable ResponseNode subtype, used where an XML reply travels inside a Message.
 */
package com.obletec.bplusc.presenter.xml;

import com.obletec.bplusc.presenter.model.ResponseNode;

/**
 * 随消息传递的XML应答文档，用getNodes按路径取元素
 */
public class PlayUrlResponse extends ResponseNode {

	private static final long serialVersionUID = 1L;

	public PlayUrlResponse(XmlNode root) {
		super(root);
	}
}
