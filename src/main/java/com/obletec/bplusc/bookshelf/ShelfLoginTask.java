/*
 * LocalBookShelf hands this to LoginDialogHelper.checkLogin from the cloud-sync menu item. execute
 * shows a cancelable CloudSyncDialog whose messages go to the shelf's loginHandler.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginCallbackTask;

final class ShelfLoginTask extends LoginCallbackTask {
    final LocalBookShelf shelf;

    /**
     * 构造方法。
     */
    ShelfLoginTask(LocalBookShelf shelf) {
        super();
        this.shelf = shelf;
    }

    @Override
    public final void execute() {
        CloudSyncDialog loginDialog = new CloudSyncDialog(this.shelf.context);

        loginDialog.setHandler(this.shelf.loginHandler);

        loginDialog.setCancelable(true);
        loginDialog.show();
    }
}
