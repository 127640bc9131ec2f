/*
 * Wraps a parsed XML root and resolves dotted element paths against it.
 */
package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.xml.XmlNode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务器应答的XML文档，根元素为Response
 */
public class ResponseNode implements Serializable {

	private static final long serialVersionUID = 1L;

	protected final XmlNode root;

	public ResponseNode(XmlNode root) {
		this.root = root;
	}

	public XmlNode getRoot() {
		return root;
	}

	/**
	 * 按以"."分隔的路径取元素，路径从根元素名开始，如"Response.RecordRsp"
	 */
	public ArrayList<XmlNode> getNodes(String path) {
		// Walks the tree level by level, keeping every match. For "Response.ConfigRsp.Item" the
		// list is [root], then all ConfigRsp children, then every Item under any of them. A null
		// root or a first name other than the root's gives an empty list.
		ArrayList<XmlNode> nodes = new ArrayList<XmlNode>();
		String[] names = path.split("\\.");
		if (root != null && root.getName().equals(names[0])) {
			nodes.add(root);
			for (int i = 1; i < names.length; i++) {
				ArrayList<XmlNode> next = new ArrayList<XmlNode>();
				for (XmlNode node : nodes) {
					next.addAll(node.getChildren(names[i]));
				}
				nodes = next;
			}
		}
		return nodes;
	}
}
