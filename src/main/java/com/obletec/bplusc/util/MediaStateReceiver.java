/*
 * Reacts to storage-card broadcasts that StorageUtil.registerMediaReceiver subscribes to, keeping
 * the storage location saved in AppConfig in step with the card and notifying open screens. Bad
 * removal and sharing move the saved location from "sdcard" to "phone", while mounting moves it
 * from "phone" to "sdcard". Each of these writes happens only when StorageUtil.appContext is set,
 * because AppConfig is first re-initialised from it. The magazine reader and the settings screen
 * are reached through their static getInstance methods and are skipped when those return null.
 */
package com.obletec.bplusc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.settings.SettingCustomer;

final class MediaStateReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
	Logger.error("PhysicalStorage", "enter onReceive action=" + intent.getAction());
	String action = intent.getAction();
	if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
	    // Runs before the literal "sdcard" check below, so it still sees the sdcard location:
	    // it switches to phone and closes the open book.
	    prosessSdcardChange();
	    if (AppConfig.getStorageLocation().equals("sdcard")
		    && StorageUtil.appContext != null) {
		AppConfig.init(StorageUtil.appContext);
		AppConfig.setStorageLocation("phone");
		AppConfig.commit();
	    }

	    // The magazine reader is told about the removal whether or not the location was switched
	    // above.
	    if (MagazineReader.getInstance() != null) {
		MagazineReader.getInstance().onSdcardRemoved();
	    }
	} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
	    // On mount, only one thing happens: either a "phone" location is switched to "sdcard", or
	    // an open magazine reader is told the card is back and no longer shared.
	    if (AppConfig.getStorageLocation().equals("phone")
		    && StorageUtil.appContext != null) {
		AppConfig.init(StorageUtil.appContext);
		AppConfig.setStorageLocation("sdcard");
		AppConfig.commit();
	    } else if (MagazineReader.getInstance() != null) {
		MagazineReader.getInstance().onSdcardMounted();
		MagazineReader.getInstance().setSdcardShared(false);
	    }
	} else if (action.equals(Intent.ACTION_MEDIA_SHARED)) {
	    if (AppConfig.getStorageLocation().equals("sdcard")
		    && StorageUtil.appContext != null) {
		AppConfig.init(StorageUtil.appContext);
		AppConfig.setStorageLocation("phone");
		AppConfig.commit();
	    }

	    // When the settings screen exists, only a toast is shown there; the magazine reader is
	    // notified only when no settings screen exists.
	    if (SettingCustomer.getInstance() != null) {
		Toast.makeText(SettingCustomer.getInstance().getContext(),
			"\u5b58\u50a8\u5361\u5fd9\uff0c\u5b58\u50a8\u4f4d\u7f6e\u4e3a\u624b\u673a",
			Toast.LENGTH_LONG).show();
	    } else if (MagazineReader.getInstance() != null) {
		MagazineReader.getInstance().onSdcardShared();
		// The flag set through StorageUtil.setPendingMagazineRestore is cleared here, so each
		// request restores the reading state once.
		if (StorageUtil.pendingMagazineRestore) {
		    MagazineReader.getInstance().restoreReadingState();
		    MagazineReader.getInstance().setSdcardShared(true);
		    StorageUtil.pendingMagazineRestore = false;
		}
	    }
	}
    }

    /**
     * SD卡被移除后将存储位置切换为手机，并关闭正在阅读的书籍
     */
    private static void prosessSdcardChange() {
	Logger.error("CM_Utility", "prosessSdcardChange()");
	if (AppConfig.getInstance() == null) {
	    AppConfig.init(StorageUtil.appContext);
	}
	String storage = AppConfig.getStorageLocation();
	Logger.error("CM_Utility", "ACTION_MEDIA_EJECT  storage=" + storage);
	if (storage
		.equalsIgnoreCase(StorageUtil.appContext.getString(R.string.settingpref_store_sdcard))) {
	    AppConfig.setStorageLocation(StorageUtil.appContext.getString(R.string.settingpref_store_phone));
	    AppConfig.commit();
	    if (BookReader.getInstance() != null) {
		Toast.makeText(
			BookReader.getInstance(),
			"SD\u5361\u975e\u6b63\u5e38\u79fb\u9664",
			Toast.LENGTH_SHORT).show();
		BookReader.getInstance().finish();
	    }
	}
    }
}
