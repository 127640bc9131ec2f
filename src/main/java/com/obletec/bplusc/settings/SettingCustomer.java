/*
 * Activity behind the settings screen. onCreate inflates the layout, keeps the views the listeners
 * need in package fields, and gives each control a small listener class that is passed this
 * activity. showSettings then draws the saved brightness and storage state. Those listeners call
 * back into the static helpers here (beginSync, restoreRecDefault, clearSdcardStorage) and read
 * fields such as storageMode and syncButton. A static instance points to the open screen from
 * onCreate until its own onDestroy.
 */
package com.obletec.bplusc.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.login.LoginCallbackTask;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.LongTokenPresenter;
import com.obletec.bplusc.reader.ui.ColorResolver;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;

/**
 * 设置界面：亮度、待机时间、存储位置、云同步、恢复默认、下载的文件
 */
public class SettingCustomer extends CMActivity {

	/** 存储位置代码 */
	static final int STORAGE_PHONE = 0;
	/**
	 * Numeric form of storageMode: "phone" maps to STORAGE_PHONE and "sdcard" maps to
	 * SDCARD_STORAGE.
	 */
	static final int SDCARD_STORAGE = 1;

	/**
	 * Set in every onCreate, so the newest settings screen wins. Cleared in onDestroy only while
	 * it still points at that screen.
	 */
	private static SettingCustomer instance;

	/**
	 * The same object held as Context and as Activity, for the listener classes that take one or
	 * the other.
	 */
	final Context context = this;
	final Activity activity = this;
	/** 统计事件 */
	String actionKey;
	String actionParam;
	/** "phone" / "sdcard" */
	String storageMode;
	/**
	 * Recomputed together with storageMode in showSettings.
	 */
	int storageCode;
	TextView phoneButton;
	TextView sdcardButton;
	Button syncButton;
	SeekBar brightnessBar;
	CheckBox autoBrightnessBox;
	/**
	 * Receives the cloud-sync reply. It re-enables syncButton and shows the result.
	 */
	final Handler syncHandler = new SyncResultHandler(this);
	LongTokenPresenter syncPresenter;
	final LoginCallbackTask downloadCallback = new DownloadFilesTask(this);

	/** 打开中的设置界面，没有时为 null */
	public static SettingCustomer getInstance() {
		return instance;
	}

	public Context getContext() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before any view work, so getInstance returns this screen even while it is still
		// being built.
		instance = this;
		setContentView(R.layout.setting_customer);
		setTitleBarText(R.string.shelf_menu_settings);
		setTitleBarBackStyle(1);

		final BrightnessListener brightness = new BrightnessListener(this);
		brightnessBar = (SeekBar) findViewById(R.id.setting_brightness_seek);
		brightnessBar.setOnSeekBarChangeListener(brightness);
		autoBrightnessBox = (CheckBox) findViewById(R.id.setting_auto_brightness);
		autoBrightnessBox.setOnCheckedChangeListener(brightness);

		// Each option's tag holds a screen-off time in milliseconds as text. The option whose tag
		// equals the current time is checked. For example, a current time of 30000 checks the
		// option tagged "30000". If no tag matches, no option is checked.
		final RadioGroup screenOff = (RadioGroup) findViewById(R.id.setting_screen_off_group);
		final String current = String.valueOf(ScreenBrightnessUtil.getScreenOffTime(this));
		for (int i = 0; i < screenOff.getChildCount(); i++) {
			final RadioButton option = (RadioButton) screenOff.getChildAt(i);
			option.setChecked(current.equals(option.getTag()));
		}
		// The listener is attached after the preselection loop, so checking the saved option does
		// not write the time back.
		screenOff.setOnCheckedChangeListener(new ScreenOffTimeListener(this));

		phoneButton = (TextView) findViewById(R.id.setting_store_phone);
		sdcardButton = (TextView) findViewById(R.id.setting_store_sdcard);
		final StorageOptionClickListener storage = new StorageOptionClickListener(this);
		phoneButton.setOnClickListener(storage);
		sdcardButton.setOnClickListener(storage);

		syncButton = (Button) findViewById(R.id.setting_sync);
		syncButton.setOnClickListener(new SyncClickListener(this));
		findViewById(R.id.setting_rec_default).setOnClickListener(new RecDefaultClickListener(this));
		findViewById(R.id.setting_download_files).setOnClickListener(new DownloadFilesClickListener(this));
		// Runs last because it uses brightnessBar, autoBrightnessBox and both storage buttons
		// assigned above.
		showSettings();
	}

	/** 按保存的设置显示亮度与存储位置 */
	final void showSettings() {
		final boolean auto = AppConfig.isAutoBrightness();
		// The saved level is shown even in auto mode; the bar is only disabled then.
		brightnessBar.setProgress(AppConfig.getBrightness());
		brightnessBar.setEnabled(!auto);
		autoBrightnessBox.setChecked(auto);
		ScreenBrightnessUtil.applyBrightnessMode(this, auto);

		// For example, when StorageUtil does not report phone storage, storageMode becomes
		// "sdcard" and storageCode becomes 1.
		storageMode = StorageUtil.isPhoneStorage() ? "phone" : "sdcard";
		storageCode = "phone".equals(storageMode) ? STORAGE_PHONE : SDCARD_STORAGE;
		final boolean sdcard = storageCode == SDCARD_STORAGE;
		// The selected option gets the white button background and the store-mode text color. The
		// other option gets no background and white text, so exactly one of the two looks
		// selected.
		sdcardButton.setBackgroundDrawable(sdcard ? ColorResolver.getDrawable(R.drawable.setting_white_button_left_bg) : null);
		sdcardButton.setTextColor(ColorResolver.getColor(sdcard ? R.color.setting_item_store_mode_text_color : R.color.white));
		phoneButton.setBackgroundDrawable(sdcard ? null : ColorResolver.getDrawable(R.drawable.setting_white_button_right_bg));
		phoneButton.setTextColor(ColorResolver.getColor(sdcard ? R.color.white : R.color.setting_item_store_mode_text_color));
	}

	void reportAction(final String key, final String param) {
		startTrackOnEvent(key, param);
	}

	static boolean isSdcardMounted() {
		return StorageUtil.isSdcardMounted();
	}

	/** 删除存储卡上的阅读数据（书籍、图片、网页） */
	static void clearSdcardStorage(final SettingCustomer customer) {
		// Only these three folders under the app's sdcard directory are removed; other files there
		// stay.
		final String root = StorageUtil.sdcardRoot + "com.bysf.client/";
		delete(new File(root + "Books"));
		delete(new File(root + ".Images"));
		delete(new File(root + "html"));
	}

	/**
	 * Children are deleted first because File.delete removes only empty directories. listFiles
	 * returns null for a plain file or a missing path, and that ends the recursion.
	 */
	private static void delete(final File file) {
		final File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** 同步中：按钮不可再点 */
	static void beginSync(final SettingCustomer customer) {
		// The button stays disabled until SyncResultHandler gets the sync reply and restores it.
		customer.syncButton.setEnabled(false);
		customer.syncButton.setText(R.string.setting_syncing);
	}

	/** 恢复默认：亮度跟随系统，存储位置按存储卡自动选择（位置改变时暂停全部下载） */
	static void restoreRecDefault(final SettingCustomer customer) {
		// The old mode is kept because showSettings below recomputes storageMode from the reset
		// location.
		final String mode = customer.storageMode;
		ScreenBrightnessUtil.saveAutoBrightness(true);
		AppConfig.setStorageLocation("");
		// Committed before showSettings, so the refreshed controls and storageMode show the
		// defaults.
		AppConfig.commit();
		customer.showSettings();
		// Downloads are paused only when the default location differs from the old one, for
		// example "sdcard" before and "phone" after.
		if (!mode.equals(customer.storageMode)) {
			new DownloadTask(null, DownloadAction.DOWNLOAD_ALL_PAUSE).sendRequest(null);
		}
		Toast.makeText(customer.context, R.string.setting_rec_default_done, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// syncPresenter is null when no sync was started on this screen.
		if (syncPresenter != null) {
			syncPresenter.destroy();
		}
		// A newer settings screen may already hold instance; it must not be cleared by this older
		// one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
