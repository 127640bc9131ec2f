/*
 * Callback contract for shelf data changes: an insert, a delete or an update.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 书架数据变化的监听（插入、删除、更新）
 */
public interface DataChangeListener {
	void onInsert();

	void onDelete();

	void onUpdate();
}
