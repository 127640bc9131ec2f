/*
 * Shows a full-screen loading picture and sets up AppState when it is the first live activity. One
 * second after each resume, it posts a message to a DelayedStartHandler built around itself.
 * openBook sends the launching intent's file to the PDF reader, the bookshelf, the plugin page or
 * the local book reader, depending on the suffix, plugin availability and whether a
 * LocalMainActivity instance exists. The bitmap is kept in a field so onDestroy can recycle it.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.common.AppState;
import com.obletec.bplusc.plugin.PluginHelper;
import com.obletec.bplusc.plugin.PluginInfo;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.DisplayUtil;

public class LocalBookDistribution extends CMActivity{
	

	private Bitmap backgroundBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.white);
		 ImageView imageView = new ImageView(this);
		 imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		
		 if(DisplayUtil.getScreenWidth()<480){
			 backgroundBitmap = BitmapUtil.decodeResource(R.drawable.offline_loading_bg,2);
			 }else{
				 backgroundBitmap = BitmapUtil.decodeResource(R.drawable.offline_loading_bg,1);
			 }
		BitmapDrawable mMoreDrawable = new BitmapDrawable(getResources(),backgroundBitmap);
        @SuppressWarnings("deprecation")
		Drawable drawable_image = mMoreDrawable;
        imageView.setBackgroundDrawable(drawable_image);
        setContentView(imageView);
		// AppState is set up only when activityList is empty or holds just this activity, so a
		// relaunch while other activities live keeps the existing state.
		if (activityList.size() == 0
				|| (activityList.size() == 1 && activityList.get(0) == this)) {
			AppState.setProcessId(Process.myPid());

				AppState.initialize();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new handler and message are made on every resume, so two resumes within a second queue
		// two delayed messages.
		new DelayedStartHandler(this).sendEmptyMessageDelayed(0,
			    1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The picture stays on screen until the activity is gone; the isRecycled check keeps the
		// bitmap from being recycled twice.
		if( backgroundBitmap != null && !backgroundBitmap.isRecycled() )
	    {
	    	backgroundBitmap.recycle();
	    	backgroundBitmap = null;
	    }
	}

	// Opens the file from the launching intent in the matching reader
	static void openBook(LocalBookDistribution distribution) {
		// Needs a data URI in the intent, since a null getData() would throw NullPointerException
		// here; a null or empty path does nothing.
		String path = distribution.getIntent().getData().getPath();
		if (path != null && !path.equals("")) {
			// A suffix test in either case, so any path ending in "pdf" or "PDF" counts, even
			// without a dot.
			if (path.toLowerCase().endsWith("pdf")) {
				if (PluginHelper.isPdfPluginAvailable()) {
					// setClass changes this activity's own intent and forwards it, so the PDF
					// reader gets the same data and extras.
					distribution.startActivity(distribution.getIntent().setClass(distribution, PDFMainActivity.class));
				} else if (LocalMainActivity.getInstance() == null) {
					Toast.makeText(distribution, R.string.plug_in_pdf_download_toast, Toast.LENGTH_LONG).show();
					distribution.startActivity(new Intent(distribution, LocalMainActivity.class));
				} else {
					Toast.makeText(distribution, R.string.plug_in_pdf_download_toast, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(distribution, PluginInfo.class);
					// If the current plugin id is already "0203", the plugin page is brought
					// forward with REORDER_TO_FRONT; otherwise it is started with CLEAR_TOP, and
					// "0203" always goes in PLUGIN_ID_TAG.
					if (PluginInfo.getCurrentPluginId() != null && PluginInfo.getCurrentPluginId().equals("0203")) {
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					} else {
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					intent.putExtra("PLUGIN_ID_TAG", "0203");
					distribution.startActivity(intent);
				}
			} else if (LocalMainActivity.getInstance() == null) {
				Intent intent = new Intent(distribution.getApplicationContext(), LocalMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("SMS", true);
				intent.putExtra("IS_FROM_DOWNLOAD", true);
				intent.putExtra("SMS_wakeupintent", distribution.getIntent());
				distribution.startActivity(intent);
			} else {
				distribution.startActivity(distribution.getIntent().setClass(distribution, LocalBookReader.class));
			}
		}
	}

}
