/*
 * Decodes app image resources at a reduced size, using the resources of the current CMActivity.
 */
package com.obletec.bplusc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obletec.bplusc.app.CMActivity;

/**
 * 图片解码
 * Bitmap decoding.
 */
public final class BitmapUtil {

	/**
	 * 解码应用的图片资源，sampleSize 为缩小倍数（2 为长宽各一半）
	 */
	public static Bitmap decodeResource(int resId, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decoder treats values below 1 as 1 and may round other values down to a power of
		// two.
		options.inSampleSize = sampleSize;
		// getCurrentActivity must return an activity here, or this throws NullPointerException.
		return BitmapFactory.decodeResource(CMActivity.getCurrentActivity().getResources(), resId, options);
	}
}
