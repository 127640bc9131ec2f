/*
 * Receives welcome-image download results, copies the downloaded path onto every WelcomePicture
 * whose URL matches, then saves the whole list through LocalMainActivity.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.view.WelcomePicture;

/**
 * 主界面消息处理：欢迎页图片下载完成(what=1)后记下路径，全部完成时保存
 */
final class LocalMainHandler extends Handler {

	/** 欢迎页图片下载完成，data带"image_uri"和"image_path"(失败时没有) */
	static final int WELCOME_IMAGE = 1;

	private final LocalMainActivity activity;

	LocalMainHandler(LocalMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == WELCOME_IMAGE && activity.welcomePictures != null) {
			String uri = msg.getData().getString("image_uri");
			for (Object item : activity.welcomePictures) {
				WelcomePicture picture = (WelcomePicture) item;
				// A failed download has no image_path, so matching pictures get a null path; the
				// list is saved in either case.
				if (uri != null && uri.equals(picture.imageUrl)) {
					picture.imagePath = msg.getData().getString("image_path");
				}
			}
			LocalMainActivity.saveWelcomePictures(activity);
		}
	}
}
