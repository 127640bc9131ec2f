/*
 * Checks that switching the reader between night and day mode changes the colour ColorResolver
 * returns for the dialog background and stores the mode in AppConfig. AppConfig and ColorResolver
 * have to be initialised with the context before ReaderThemeManager is used.
 */
package com.obletec.bplusc.reader.theme;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bysf.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ui.ColorResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderThemeManagerTest {

	@Test
	public void nightModeSwitchesColoursAndIsRemembered() {
		Context context = RuntimeEnvironment.getApplication();
		AppConfig.init(context);
		ColorResolver.init(context);
		// Night mode maps the dialog background to opaque dark grey; day mode maps it back to
		// opaque white, and the stored night flag follows each switch.
		ReaderThemeManager.getInstance().applyNightMode();
		assertEquals(0xFF303030, ColorResolver.getColor(R.color.core_dialog_bg));
		assertEquals(true, AppConfig.isNightMode());
		ReaderThemeManager.getInstance().applyDayMode();
		assertEquals(0xFFFFFFFF, ColorResolver.getColor(R.color.core_dialog_bg));
		assertEquals(false, AppConfig.isNightMode());
	}
}
