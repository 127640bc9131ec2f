package com.obletec.bplusc.bookshelf;

/**
 * The callback ShelfHandler passes for message 3. Both outcomes do nothing.
 */
final class ShelfLoginCallbackSecond implements LoginCallback {
    final LocalBookShelf shelf;

    /**
     * 构造方法。
     */
    ShelfLoginCallbackSecond(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public final void loginSuccess() {

    }

    @Override
    public final void loginFailed() {

    }
}
