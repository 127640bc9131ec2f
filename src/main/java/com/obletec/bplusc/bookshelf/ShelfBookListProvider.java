/*
 * Gives ShelfBlock its books by asking the shelf's current ShelfManager on each call, instead of
 * holding a list of its own.
 */
package com.obletec.bplusc.bookshelf;

import java.util.List;

final class ShelfBookListProvider implements BookListProvider {
    final LocalBookShelf shelf;

    /**
     * 构造方法。
     */
    ShelfBookListProvider(final LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public final List getBooks() {
        return this.shelf.shelfManager.getBookList();
    }
}
