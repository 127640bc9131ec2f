/*
 * Handles the two edit-bar buttons on the shared selection. Select-all copies every book into the
 * selection, and delete removes the selected books from the database and reloads the list.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.bysf.client.R;

/**
 * 编辑状态下的“全选”和“删除”
 */
final class ShelfEditClickListener implements View.OnClickListener {
	final ShelfBlock block;

	ShelfEditClickListener(ShelfBlock block) {
		this.block = block;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.shelf_edit_select_all) {
			block.selected.clear();
			block.selected.addAll(block.books);
			block.adapter.notifyDataSetChanged();
		} else if (block.selected.isEmpty()) {
			// Any view other than select-all is treated as delete, and with nothing selected only
			// this toast is shown.
			Toast.makeText(block.mainContext, R.string.shelf_edit_none_selected, Toast.LENGTH_SHORT).show();
		} else {
			new ShelfManager(block.mainContext).delete(block.selected);
			block.selected.clear();
			block.refreshList();
		}
	}
}
