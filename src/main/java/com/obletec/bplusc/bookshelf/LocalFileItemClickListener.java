/*
 * Turns a tapped row into an action. The position indexes LocalFileActivity.files, so directories,
 * including the .. parent row, are opened, and files are imported.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * 点击目录进入，点击文件导入书架
 */
final class LocalFileItemClickListener implements AdapterView.OnItemClickListener {
	final LocalFileActivity activity;

	LocalFileItemClickListener(LocalFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = activity.files.get(position);
		if (file.isDirectory()) {
			activity.showDir(file);
		} else {
			activity.importFile(file);
		}
	}
}
