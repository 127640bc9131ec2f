/*
 * Handles the four broadcasts registered in LocalBookShelf's constructor. Each one becomes a
 * refresh of the shelf list, its images or the recently-read block, or an image download for the
 * member zone. It reads shelfBlock and recentlyReadBlock straight from the shelf, so the receiver
 * has to be unregistered before those fields are used after onDestroy.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;

final class ShelfBroadcastReceiver extends BroadcastReceiver {
    final LocalBookShelf shelf;

    /**
     * 构造方法。
     */
    ShelfBroadcastReceiver(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("LocalBookShelf", "refresh action: " + action);
        // While the shelf is in edit mode the reload is dropped, not deferred.
        if ("refresh_bookshelf_broadcast".equals(intent.getAction())) {
            // 不在编辑状态时重新加载书架
            if (!this.shelf.shelfBlock.isEditMode()) {
                this.shelf.shelfBlock.reloadShelf();
            }
        } else if ("action_localbookmark_update_datacom.bysf.client".equals(action)) {
        	boolean result = false;
        	if(intent != null) {
        		result = intent.getBooleanExtra("result", false);
        	}
            // 更新成功之后进行刷新
            if (result) {
            	int type = intent.getIntExtra("type", -1);
            	// Types 2 and 3 use refreshList. Any other type, including -1 when the extra is
            	// missing, uses refreshBooks.
            	if (type != 2 && type != 3) {
            		this.shelf.shelfBlock.refreshBooks();
	            } else {
	                this.shelf.shelfBlock.refreshList();
	            }
            	this.shelf.recentlyReadBlock.refresh();
            }
            // 隐藏进度提示
            this.shelf.shelfBlock.hideProgress();
        } else if ("action_localbookshelf_update_imagecom.bysf.client".equals(action)) {
            this.shelf.shelfBlock.refreshImages();
            this.shelf.recentlyReadBlock.refresh();
        } else if ("action_memberZoneImage_updatecom.bysf.client".equals(action)) {
        	// 会员专区图片更新
        	String newUrl = intent.getStringExtra("URL");
        	// 保存新的URL
        	LocalBookShelf.imageUrl = newUrl;

        	// 判断URL是否为空
			if (!StringUtil.isEmpty(newUrl)) {
				// 下载图片
				Handler handler = this.shelf.mediaHandler;
				// imageUrl is overwritten above even when the new URL is empty, but only a
				// non-empty one is fetched, and the result goes to the shelf's mediaHandler.
				DownloadTask task = new DownloadTask(handler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
				Bundle bundle = new Bundle();
				bundle.putString("url", LocalBookShelf.imageUrl);
				task.sendRequest(bundle);
			}
        }
    }
}
