/*
 * When the user cancels the update-check dialog, this clears the shelf's reference to it, so
 * dismissCheckDialog then finds nothing to dismiss.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.view.DialogCancelListener;

final class ShelfDialogCancelListener implements DialogCancelListener {
    final LocalBookShelf shelf;

    /**
     * 构造方法。
     */
    ShelfDialogCancelListener(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public final void cancel() {
        this.shelf.checkUpdateDialog = null;
    }
}
