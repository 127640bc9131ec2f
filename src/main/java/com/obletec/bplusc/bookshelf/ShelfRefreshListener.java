/*
 * Sends every database change, whether insert, delete or update, to the same
 * ShelfBlock.refreshList call, so the list is rebuilt the same way whatever changed.
 */
package com.obletec.bplusc.bookshelf;

final class ShelfRefreshListener implements DataChangeListener {
    final LocalBookShelf shelf;

    /**
     * 构造方法。
     */
    ShelfRefreshListener(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public final void onInsert() {
        this.shelf.shelfBlock.refreshList();
    }

    @Override
    public final void onDelete() {
        this.shelf.shelfBlock.refreshList();
    }

    @Override
    public final void onUpdate() {
        this.shelf.shelfBlock.refreshList();
    }
}
