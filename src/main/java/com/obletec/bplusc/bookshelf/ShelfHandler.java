/*
 * Routes messages posted to the shelf's loginHandler, such as those from the cloud-sync dialog, to
 * a login attempt. Message 2 uses the cover-sync callback, message 3 uses the bookmark-sync
 * callback, and other codes are ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

final class ShelfHandler extends Handler {
    LocalBookShelf shelf;

    /**
     * 构造方法。
     */
    ShelfHandler(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // 检查用户状态
                LocalLoginUtil.getInstance().login(this.shelf.coverSyncLoginCallback);
                break;

            case 3:
                // 检查用户状态
                LocalLoginUtil.getInstance().login(this.shelf.bookmarkSyncLoginCallback);
                break;

            default:
                break;
        }
    }
}
