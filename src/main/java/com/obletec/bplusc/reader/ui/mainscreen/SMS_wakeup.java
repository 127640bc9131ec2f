/*
 * Relays an SMS wake-up to the main activity: it starts LocalMainActivity with extras that depend
 * on whether an instance already exists, then finishes at once, and a static flag reports whether
 * this activity is alive.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.bookshelf.LocalMainActivity;

/**
 * 短信唤醒入口：把唤醒intent转给主界面
 */
public class SMS_wakeup extends Activity {

	private static boolean running;

	public static boolean isRunning() {
		return running;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		running = true;
		Intent intent = new Intent(this, LocalMainActivity.class);
		// With no main instance yet, the wake-up intent that started this activity is passed along
		// as an extra.
		if (LocalMainActivity.getInstance() == null) {
			// 主界面未启动：唤醒intent随启动一起传入
			intent.putExtra("SMS", true);
			intent.putExtra("SMS_wakeupintent", getIntent());
		} else {
			// 主界面已启动：回到书城
			intent.putExtra("from_sms_wakeup", true);
			intent.putExtra("return_bookstore", true);
		}
		startActivity(intent);
		// Finishing right after starting the main activity keeps this activity from staying on the
		// back stack.
		finish();
	}

	@Override
	protected void onDestroy() {
		running = false;
		super.onDestroy();
	}
}
