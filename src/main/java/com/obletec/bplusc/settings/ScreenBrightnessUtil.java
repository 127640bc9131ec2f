/*
 * Static helpers for window brightness and the system screen-off timeout. Brightness uses a 0 to
 * 255 scale, while the window stores it as a fraction of 255, and a window value of -1 gives
 * control back to the system. applyBrightnessMode takes the system level in auto mode or the saved
 * AppConfig level otherwise, and passes it to applyBrightnessLevel. Each system-settings read or
 * write catches any exception: reads then return a default value, and a failed write changes
 * nothing.
 */
package com.obletec.bplusc.settings;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.Logger;

public final class ScreenBrightnessUtil {
    /**
     * 获得系统当前亮度
     * @param activity Activity
     * @return 系统当前亮度
     */
    public static int getSystemBrightness(final Activity activity) {
        // 255, full brightness, is returned if the system setting cannot be read.
        int systemBrightness = 255;
        try {
            systemBrightness = Settings.System.getInt(
                    activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return systemBrightness;
    }

    /**
     * 获得当前Activity的亮度：窗口设了亮度时为它，否则为保存的亮度
     */
    public static int getActivityBrightness(final Activity activity) {
        // A negative window value means the window follows the system, so the saved level is
        // returned. Otherwise the fraction is scaled back, e.g. 0.5f gives round(127.5) = 128.
        final float brightness = activity.getWindow().getAttributes().screenBrightness;
        return brightness < 0 ? AppConfig.getBrightness() : Math.round(brightness * 255);
    }

    /**
     * 保存自动亮度设置
     */
    public static void saveAutoBrightness(final boolean auto) {
        // The flag is written to AppConfig before commit(), so the new value is the one persisted.
        AppConfig.setAutoBrightness(auto);
        AppConfig.commit();
    }

    /**
    * 初始化屏幕亮度
    * @param activity Activity
    * @param isAutoBrightness 是否自动亮度
    */
    public static void applyBrightnessMode(final Activity activity, final boolean isAutoBrightness) {
        if (isAutoBrightness) {
            applyBrightnessLevel(isAutoBrightness,
                    activity, getSystemBrightness(activity));
        } else {
            applyBrightnessLevel(isAutoBrightness,
                    activity, AppConfig.getBrightness());
        }
    }

    /**
     * 调亮度
     * @param activity Activity
     * @param screenBrightness 亮度0~255
     */
    private static void applyBrightnessLevel(final boolean isAutoBrightness, final Activity activity, final int screenBrightness) {
    	if (isAutoBrightness) {
            final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // A window value of -1 makes the window use the system brightness again.
            lp.screenBrightness = -1;
            activity.getWindow().setAttributes(lp);
    	} else {
            int brightLevel = screenBrightness;
            // Math.round on an int gives the same value back. Levels under 30 are raised to 30 so
            // the window never goes fully dark, e.g. 10 becomes 30 and 200 stays 200.
            final int roundedAutoBright = Math.round(brightLevel);
            brightLevel = roundedAutoBright >= 30 ? roundedAutoBright : 30;
            final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Dividing by 255.0f gives the window fraction, e.g. 30 gives about 0.118 and 255
            // gives 1.0.
            lp.screenBrightness = brightLevel / 255.0f;
            activity.getWindow().setAttributes(lp);
    	}
    }

    /**
     * 调节窗口屏幕亮度
     * @param screenBrightness 屏幕亮度0~255，最低为30
     */
    public static void setWindowBrightness(final Activity activity, final int screenBrightness) {
    	// Uses the same floor of 30 and scaling as the manual branch of applyBrightnessLevel, but
    	// checks no auto mode, so it always sets a fixed window level.
    	int brightLevel = screenBrightness;
    	final int roundedAutoBright = Math.round(brightLevel);
    	brightLevel = roundedAutoBright >= 30 ? roundedAutoBright : 30;
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightLevel / 255.0f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 获得系统当前待机时间
     * @param context Context
     * @return 系统当前待机时间
     */
    public static int getScreenOffTime(final Context context) {
        // 0 is returned when the timeout setting cannot be read.
        int screenOffTime = 0;
        try {
        	screenOffTime = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return screenOffTime;
    }

    /**
     * 设置系统待机时间,参数单位：毫秒
     */
    public static void setScreenOffTime(final Context context, final int milliseconds) {
        try {
            final int oldLockTime = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            // The setting is written and logged only when the value changes. Writing system
            // settings can throw, for example without the write-settings permission, and the catch
            // below absorbs that.
            if (oldLockTime != milliseconds) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, milliseconds);
                Logger.e("ScreenSettings", "setScreenOffTime:" + milliseconds);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
