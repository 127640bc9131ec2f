package com.obletec.bplusc.database.form;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 可序列化的条目列表（书签、阅读记录等），放在 Bundle 中传递。
 * 不是 List：Parcel 会把 List 还原成 ArrayList，取出时就不再是 ItemList
 */
public class ItemList implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<Object> items = new ArrayList<Object>();

	public int size() {
		return items.size();
	}

	public Object get(int index) {
		return items.get(index);
	}

	public void add(Object item) {
		items.add(item);
	}
}
