/*
 * Robolectric tests of CMActivity's static tracking of open activities and of its title bar. They
 * use a minimal subclass that sets the title-bar layout.
 */
package com.obletec.bplusc.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bysf.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CMActivityTest {

	public static class TitledActivity extends CMActivity {
		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The title-bar helpers look up cm_title_text and cm_title_back, so the subclass must
			// set a layout that holds them.
			setContentView(R.layout.cm_title_bar);
		}
	}

	@Test
	public void tracksTheCurrentActivityAndClosesThemAll() {
		ActivityController<TitledActivity> first = Robolectric.buildActivity(TitledActivity.class).setup();
		ActivityController<TitledActivity> second = Robolectric.buildActivity(TitledActivity.class).setup();
		// The current activity follows resume order: first the newest one set up, then whichever
		// was resumed last.
		assertSame(second.get(), CMActivity.getCurrentActivity());
		first.pause().resume();
		assertSame(first.get(), CMActivity.getCurrentActivity());

		// popAllActivity finishes every tracked activity and leaves no current one.
		CMActivity.popAllActivity();
		assertTrue(first.get().isFinishing());
		assertTrue(second.get().isFinishing());
		assertNull(CMActivity.getCurrentActivity());
	}

	@Test
	public void titleBarBackButtonClosesThePage() {
		TitledActivity activity = Robolectric.buildActivity(TitledActivity.class).setup().get();
		activity.setTitleBarText("书架");
		// Style 3 hides the back button; style 1 is set again before the click, which must finish
		// the page.
		activity.setTitleBarBackStyle(3);
		assertTrue(activity.findViewById(R.id.cm_title_back).getVisibility() == View.GONE);
		activity.setTitleBarBackStyle(1);
		assertTrue("书架".equals(((TextView) activity.findViewById(R.id.cm_title_text)).getText().toString()));
		activity.findViewById(R.id.cm_title_back).performClick();
		assertTrue(activity.isFinishing());
		// Empties the static list so later tests start with no tracked activities.
		CMActivity.popAllActivity();
	}
}
