/*
 * Routes taps on shelf rows. In edit mode a tap toggles the book's membership in the shared
 * selection and redraws; otherwise it opens the book with request code 121.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.AdapterView;

/**
 * 点击书架上的书：编辑状态下选中或取消，否则在阅读器中打开（返回时刷新最近阅读）
 */
final class ShelfItemClickListener implements AdapterView.OnItemClickListener {
	final ShelfBlock block;

	ShelfItemClickListener(ShelfBlock block) {
		this.block = block;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object book = parent.getItemAtPosition(position);
		if (book == null) {
			// 列表顶部的最近阅读区域
			return;
		}
		if (block.isEditMode()) {
			// remove returns false when the book was not selected, and the book is then added,
			// which gives a toggle.
			if (!block.selected.remove(book)) {
				block.selected.add(book);
			}
			block.adapter.notifyDataSetChanged();
		} else {
			ShelfBlock.openBook(block.activity, book, 121);
		}
	}
}
