package com.obletec.bplusc.bookshelf;

/**
 * The callback ShelfHandler passes for message 2. Both outcomes do nothing.
 */
final class ShelfLoginCallbackFirst implements LoginCallback {
    final LocalBookShelf shelf;

    /**
     * 构造方法。
     */
    ShelfLoginCallbackFirst(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public final void loginSuccess() {

    }

    @Override
    public final void loginFailed() {

    }
}
