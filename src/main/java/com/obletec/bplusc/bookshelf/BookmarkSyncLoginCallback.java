/*
 * A login callback that ShelfHandler passes for message 3; it ignores both success and failure.
 */
package com.obletec.bplusc.bookshelf;

final class BookmarkSyncLoginCallback implements LoginCallback {
    final LocalBookShelf shelf;

    /**
     * 构造方法。
     */
    BookmarkSyncLoginCallback(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public final void loginSuccess() {

    }

    @Override
    public final void loginFailed() {

    }
}
