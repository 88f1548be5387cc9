/*
 * Drives the app's real launch path under Robolectric without naming the splash class: the
 * manifest's launch intent decides what starts. The looper must be advanced for the splash's
 * delayed start to fire. The started activity is then built by hand from the recorded intent.
 * Native graphics mode makes the decor view draw real pixels into the saved picture.
 */
package com.meldadex.travelAlbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: plays the host's part only. It takes the manifest's LAUNCHER activity, starts it with
 * the card mounted, lets the splash's 700 ms pass, starts the activity the splash asked for, prints
 * the texts it shows and writes a picture of the screen to target/calendar.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunchTest {

	@Test
	public void launcherOpensTheCalendar() throws Exception {
		// Storage reads as mounted before any activity is built, so startup finds a card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		// Without advancing the main looper the splash's delayed start never runs and no next
		// intent is recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertTrue(splash.isFinishing());
		// getNextStartedActivity only records the intent, so the test builds and sets up the
		// target activity itself.
		Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MyMemoCalendarActivity.class, screen.getClass());

		StringBuilder texts = new StringBuilder();
		collectTexts(screen.getWindow().getDecorView(), texts);
		System.out.println(texts);
		// "Mon" comes from the calendar's weekday header row.
		assertTrue(texts.toString().contains("Mon"));

		View decor = screen.getWindow().getDecorView();
		// Uses the size from setup's layout; a zero width or height would make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/calendar.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component name; the cast is unchecked because
		// Class.forName returns Class<?>.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/** Shown texts in screen order, one line per text. */
	private static void collectTexts(View view, StringBuilder out) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		// Depth-first, children in index order, which gives the on-screen reading order of the
		// printed texts.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
