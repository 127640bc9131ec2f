/*
 * Checks how ScreenBrightnessUtil turns stored brightness values into the window's
 * screenBrightness, which runs from 0 to 1 for a 0 to 255 setting, with −1 meaning follow the
 * system. Each test builds a fresh activity and initialises AppConfig from it before anything is
 * read or written.
 */
package com.obletec.bplusc.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.Settings;

import com.obletec.bplusc.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenBrightnessUtilTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.init(activity);
	}

	private float windowBrightness() {
		return activity.getWindow().getAttributes().screenBrightness;
	}

	@Test
	public void brightnessSavedAtStartIsRestoredOnExit() {
		// LocalMainActivity.initFlag 记下系统亮度，exitApp 把窗口亮度设回
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
		// The system value is written through the content resolver, read back, stored in AppConfig
		// and then applied: 102 becomes 102 / 255 ≈ 0.4.
		AppConfig.setSystemBrightness(ScreenBrightnessUtil.getSystemBrightness(activity));
		ScreenBrightnessUtil.setWindowBrightness(activity, AppConfig.getSystemBrightness());
		assertEquals(102 / 255f, windowBrightness(), 0.0001f);
	}

	@Test
	public void manualBrightnessIsNeverBelowThirty() {
		// A stored value of 5 is raised to the floor of 30, so the window gets 30 / 255; automatic
		// mode then sets −1, the standard "no override" value.
		AppConfig.setActivityBrightness(5);
		ScreenBrightnessUtil.applyBrightnessMode(activity, false);
		assertEquals(30 / 255f, windowBrightness(), 0.0001f);
		ScreenBrightnessUtil.applyBrightnessMode(activity, true);
		assertEquals(-1f, windowBrightness(), 0f);
	}

	@Test
	public void brightnessNeverStoredGivesFullBrightness() {
		// Nothing is stored in this test, so manual mode falls back to full brightness, 1.0.
		ScreenBrightnessUtil.applyBrightnessMode(activity, false);
		assertEquals(1f, windowBrightness(), 0f);
	}
}
