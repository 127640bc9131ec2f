/*
 * Shows a full-screen welcome view and closes itself after SHOW_TIME milliseconds. onCreate asks
 * findPicture for the first stored image path whose file still exists and shows it centre-cropped,
 * or falls back to the app name on the welcome background. It then posts a delayed message to
 * WelcomeTimerHandler, which calls finish.
 */
package com.obletec.bplusc.bookshelf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.PaperWelcomeDbHelper;

import java.io.File;

/**
 * 欢迎界面：显示缓存的欢迎图片（paperwelcome表），没有时显示程序名，2秒后关闭
 */
public class WelcomePageActivity extends CMActivity {

	/** 欢迎界面显示的时间 */
	static final long SHOW_TIME = 2000L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is set, so this call has to come
		// before either setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String imagePath = findPicture();
		if (imagePath != null) {
			ImageView picture = new ImageView(this);
			picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			picture.setImageBitmap(BitmapFactory.decodeFile(imagePath));
			setContentView(picture);
		} else {
			TextView name = new TextView(this);
			name.setText(R.string.app_name);
			name.setGravity(Gravity.CENTER);
			name.setBackgroundResource(R.color.welcome_bg);
			setContentView(name);
		}
		// The handler is created here on the main thread, so finish runs there once the 2000 ms
		// delay has passed.
		new WelcomeTimerHandler(this).sendEmptyMessageDelayed(0, SHOW_TIME);
	}

	/**
	 * 第一张本地文件存在的欢迎图片，没有时为null
	 */
	private String findPicture() {
		PaperWelcomeDbHelper helper = new PaperWelcomeDbHelper(this);
		SQLiteDatabase database = helper.getReadableDatabase();
		// Rows are ordered by _id, so the earliest stored picture whose file is present wins, and
		// rows with a null path or a missing file are skipped.
		Cursor cursor = database.query("paperwelcome", new String[] { "image_url" }, null, null, null,
				null, "_id");
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).exists()) {
					return path;
				}
			}
			return null;
		} finally {
			// Closing in finally releases the cursor and the helper on every exit, including the
			// early return inside the loop.
			cursor.close();
			helper.close();
		}
	}
}
