/*
 * Checks where StorageUtil places downloaded books, phone storage or the external card, and how
 * that choice stays in step with the storage setting and with card mount and removal broadcasts.
 * setUp registers the media receiver as the main screen does at start, and tearDown removes it.
 * Several tests commit a setting and re-init AppConfig, so what is asserted is the value that was
 * saved and read back.
 */
package com.obletec.bplusc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.book.BookReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {

	/**
	 * Book directory used when phone storage is chosen.
	 */
	private static final String PHONE_BOOKS = "/data/data/com.bysf.client/com.bysf.client/Books/";

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		AppContext.setup(context);
		AppConfig.init(context);
		// 主界面启动时注册
		StorageUtil.registerMediaReceiver(context);
	}

	@After
	public void tearDown() {
		StorageUtil.unregisterMediaReceiver(context);
	}

	private void broadcast(String action) {
		// The broadcast carries the card's path as a file URI. Idling the main looper runs the
		// receiver, and AppConfig is then re-initialised so the test reads what the receiver
		// saved.
		context.sendBroadcast(new Intent(action, Uri.parse("file://" + StorageUtil.getExternalStoragePath())));
		shadowOf(Looper.getMainLooper()).idle();
		AppConfig.init(context);
	}

	@Test
	public void booksGoWhereTheSettingAndTheCardSay() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 首次运行、有卡：存到卡上，并记下设置
		assertEquals(StorageUtil.getExternalStoragePath() + "/com.bysf.client/Books/", StorageUtil.getBooksDir());
		assertEquals("sdcard", AppConfig.getStorageLocation());
		// 设置页选了手机
		AppConfig.setStorageMode("phone");
		// Once phone is chosen, the phone directory is used even though the card is still mounted.
		assertEquals(PHONE_BOOKS, StorageUtil.getBooksDir());
		assertTrue(StorageUtil.isPhoneStorage());
	}

	@Test
	public void noCardFallsBackToPhoneAndSavesIt() {
		AppConfig.setStorageLocation("sdcard");
		AppConfig.commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With the card removed, the phone directory is returned even though "sdcard" was saved,
		// and reloading AppConfig shows the setting was changed to "phone".
		assertEquals(PHONE_BOOKS, StorageUtil.getBooksDir());
		AppConfig.init(context);
		assertEquals("phone", AppConfig.getStorageLocation());
		assertFalse(StorageUtil.isSdcardMounted());
	}

	@Test
	public void cardMountedSwitchesPhoneToCard() {
		AppConfig.setStorageLocation("phone");
		AppConfig.commit();
		// A mounted broadcast moves a saved phone choice over to the card.
		broadcast(Intent.ACTION_MEDIA_MOUNTED);
		assertEquals("sdcard", AppConfig.getStorageLocation());
	}

	@Test
	public void cardRemovedWhileReadingClosesTheBook() {
		AppConfig.setStorageLocation("sdcard");
		AppConfig.commit();
		BookReader reader = Robolectric.buildActivity(BookReader.class).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_BAD_REMOVAL);
		// A bad-removal broadcast while a book is open switches storage to phone, finishes the
		// reader and shows a toast with the expected text.
		broadcast(Intent.ACTION_MEDIA_BAD_REMOVAL);
		assertEquals("phone", AppConfig.getStorageLocation());
		assertTrue(reader.isFinishing());
		assertEquals("SD\u5361\u975e\u6b63\u5e38\u79fb\u9664", ShadowToast.getTextOfLatestToast());
	}
}
