/*
 * Parses an XML file into a tree of nodes that hold a name, their text and their children, and
 * lets callers pick children by name. parse keeps a stack of open elements. Each start tag is
 * attached to the top of the stack, text is appended to the top, and each end tag pops it.
 */
package com.obletec.bplusc.presenter.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * XML元素：名称、文本值和子元素
 */
public class XmlNode implements Serializable {

	private static final long serialVersionUID = 1L;

	String name;
	String value;
	ArrayList<XmlNode> children = new ArrayList<XmlNode>();

	public String getName() {
		return name;
	}

	/** 元素的文本内容，没有文本时为null */
	public String getValue() {
		return value;
	}

	/** 名为name的子元素，按文档顺序 */
	public ArrayList<XmlNode> getChildren(String key) {
		// Returns a new list on each call, so callers may modify it; an empty list means there is
		// no such child.
		ArrayList<XmlNode> list = new ArrayList<XmlNode>();
		for (XmlNode child : children) {
			if (child.name.equals(key)) {
				list.add(child);
			}
		}
		return list;
	}

	/** 解析XML文件，返回根元素 */
	public static XmlNode parse(String path) throws IOException, XmlPullParserException {
		InputStream input = new FileInputStream(path);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "UTF-8");
			XmlNode root = null;
			ArrayList<XmlNode> stack = new ArrayList<XmlNode>();
			// Stops at END_DOCUMENT. root stays null if the file has no element.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					XmlNode node = new XmlNode();
					node.name = parser.getName();
					if (stack.isEmpty()) {
						root = node;
					} else {
						stack.get(stack.size() - 1).children.add(node);
					}
					stack.add(node);
				} else if (type == XmlPullParser.TEXT && !stack.isEmpty()) {
					XmlNode node = stack.get(stack.size() - 1);
					String text = parser.getText();
					// Text can arrive in several events and around child elements, so it is
					// appended. For example, <a>x<b/>y</a> gives a the value "xy".
					node.value = node.value == null ? text : node.value + text;
				} else if (type == XmlPullParser.END_TAG) {
					XmlNode node = stack.remove(stack.size() - 1);
					// 只有空白的文本（子元素之间的换行）不算值
					if (node.value != null && node.value.trim().length() == 0) {
						node.value = null;
					}
				}
			}
			return root;
		} finally {
			input.close();
		}
	}
}
