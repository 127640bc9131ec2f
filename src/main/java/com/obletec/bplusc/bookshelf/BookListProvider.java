package com.obletec.bplusc.bookshelf;

import java.util.List;

/**
 * 书架列表的数据来源
 */
interface BookListProvider {
	/** 当前书架上的书籍（DownloadData与书签ImageInfo） */
	List getBooks();
}
