/*
 * Checks the SystemUiHelper dialog that sends the user to the app's system settings page, and that
 * isMiui is false when its system property is absent, as it is under Robolectric. AppContext,
 * AppConfig and ColorResolver are set up from the activity before the dialog is built.
 */
package com.obletec.bplusc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ui.ColorResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemUiHelperTest {

	@Test
	public void miuiDialogOpensTheAppSettingsPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setup(activity);
		AppConfig.init(activity);
		ColorResolver.init(activity);

		SystemUiHelper.getInstance().showMiuiDialog(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.miui_windowmanager_dialog_title),
				((TextView) dialog.findViewById(R.id.TitleText)).getText().toString());
		// 不可取消：返回键不关闭
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());

		// The OK button closes the dialog, opens the app's details page in system settings with a
		// package: URI, and records in the "app_config" preferences that the dialog has been
		// shown.
		dialog.findViewById(R.id.single_btn_ok).performClick();
		assertFalse(dialog.isShowing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
		assertEquals("package:" + activity.getPackageName(), intent.getDataString());
		AppConfig.init(activity);
		assertEquals(true, activity.getSharedPreferences("app_config", 0).getBoolean("miui_dialog_shown", false));
	}

	@Test
	public void notMiuiWithoutItsSystemProperty() {
		assertFalse(SystemUiHelper.isMiui());
	}
}
