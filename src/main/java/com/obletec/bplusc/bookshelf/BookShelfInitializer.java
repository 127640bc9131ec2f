/*
 * Calls the StorageUtil book and image directory getters, ignoring their results.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

import com.obletec.bplusc.util.StorageUtil;

/**
 * 启动时准备书架用到的书籍和封面目录
 */
final class BookShelfInitializer {

	void init(Context context) {
		// 两个方法都会在目录不存在时创建它
		StorageUtil.getBooksDir();
		StorageUtil.getImagesDir();
	}
}
