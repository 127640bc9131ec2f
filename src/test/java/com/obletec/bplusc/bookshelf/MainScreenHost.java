package com.obletec.bplusc.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bysf.client.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (run by MainScreenStart): boots LocalMainActivity as a phone does, with the server replacement on
 * 127.0.0.1, writes target/screen.png and prints the texts on screen. Its launch() is the tests' launcher too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenHost {

	/**
	 * Creates LocalMainActivity from intent, shows the welcome page it asks for until it closes, hands its result
	 * back and lets the main looper run for the given milliseconds (the welcome pictures' request included).
	 */
	public static ActivityController<LocalMainActivity> launch(Intent intent, long runMillis) throws InterruptedException {
		ActivityController<LocalMainActivity> main = Robolectric.buildActivity(LocalMainActivity.class, intent).setup();
		ShadowActivity.IntentForResult welcome = shadowOf(main.get()).getNextStartedActivityForResult();
		if (!WelcomePageActivity.class.getName().equals(welcome.intent.getComponent().getClassName())) {
			throw new AssertionError("the welcome page comes first");
		}
		ActivityController<WelcomePageActivity> page = Robolectric.buildActivity(WelcomePageActivity.class,
				welcome.intent).setup();
		ShadowLooper.idleMainLooper(WelcomePageActivity.SHOW_TIME, TimeUnit.MILLISECONDS);
		shadowOf(main.get()).receiveResult(welcome.intent, shadowOf(page.get()).getResultCode(), null);
		page.pause().stop().destroy();
		run(runMillis);
		return main;
	}

	/** Lets the main looper take the answers that worker threads post, for about the given milliseconds. */
	static void run(long millis) throws InterruptedException {
		for (long slept = 0; slept < millis; slept += 10) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.start();
		try {
			ActivityController<LocalMainActivity> main = launch(new Intent(Intent.ACTION_MAIN), 2000);
			View root = main.get().getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/screen.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("target/screen.png " + bitmap.getWidth() + "x" + bitmap.getHeight());
			printTexts(root);
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
