/*
 * A login callback that ShelfHandler passes for message 2; it ignores both success and failure.
 */
package com.obletec.bplusc.bookshelf;

final class CoverSyncLoginCallback implements LoginCallback {
    final LocalBookShelf shelf;

    /**
     * 构造方法。
     */
    CoverSyncLoginCallback(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public final void loginSuccess() {

    }

    @Override
    public final void loginFailed() {

    }
}
