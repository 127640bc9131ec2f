/*
 * Receives download-completion messages. When a finished image is now the file BookImageCache
 * would resolve for its URI, it broadcasts a bookshelf image-update intent so that listeners can
 * refresh.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.obletec.bplusc.util.AppContext;

final class ImageUpdateHandler extends android.os.Handler {

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 20 || msg.what == 1) {
			Bundle bundle = msg.getData();
			String sourceImageUri = null;
			String targetImagePath = null;
			if (bundle != null) {
				sourceImageUri = bundle.getString("image_uri");
				targetImagePath = bundle.getString("image_path");
			} 
			
			if (targetImagePath != null && sourceImageUri != null) {
				// The broadcast fires only when the saved path matches the lookup result, ignoring
				// case. If lookup prefers a copy in an earlier directory, nothing is sent.
				if (targetImagePath.equalsIgnoreCase(BookImageCache.getLocalImagePath(sourceImageUri))) { 
					if (AppContext.getContext() != null) {
						Intent intentBroadcast = new Intent("action_localbookshelf_update_imagecom.bysf.client");
						AppContext.getContext().sendBroadcast(intentBroadcast);
					}
				}
			}
		}
	}
}
