/*
 * Passes main-screen slide gestures to the shelf's ShelfBlock: onSlide stores the gesture
 * parameters on the block before calling slide, and shouldIntercept lets the block decide.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;

final class ShelfMainScreenListener implements MainScreenListener {
    final LocalBookShelf shelf;

    /**
     * 构造方法。
     */
    ShelfMainScreenListener(final LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public final void onSlide(final SlideDirection direction, final int[] param) {
        this.shelf.shelfBlock.slideParams = param;
        this.shelf.shelfBlock.slide(direction, 1);
    }

    @Override
    public final boolean shouldIntercept(final SlideDirection direction) {
        // The broadcast goes out on every intercept query, before the block's answer and whatever
        // that answer is.
        this.shelf.context.sendBroadcast(new Intent("MAIN_SCREEN_ABANDON_INTERCEPT_ACTIONcom.bysf.client"));
        return this.shelf.shelfBlock.shouldIntercept(direction);
    }
}
