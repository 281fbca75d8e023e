/*
 * Checks WelcomeActivity on a simulated clock: which image it shows, when the countdown text
 * appears, when TabActivity starts, and the brightness defaults written on first start. start()
 * waits until the activity has set its timers. Each test then steps the main looper with
 * AppTestSupport.idle by exact amounts measured from the next scheduled task, which toNextTask
 * returns as milliseconds from now.
 */
package com.nornezo.xinjiang;

import static com.nornezo.xinjiang.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornezo.xinjiang.utils.StoragePreference;
import com.unicom.idiandian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The splash: default image or saved ad, countdown, hand-over to TabActivity, first-start
 * brightness settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * Starts the splash as the launcher does and waits until its reader thread has set its timers:
	 * the image is shown and the countdown's first tick, posted last, is the next task (less than
	 * 1 s away, while the hand-over lies at least 1.5 s after the thread ran).
	 */
	private WelcomeActivity start() {
		final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final ImageView ad = (ImageView) activity.findViewById(R.id.welcom_ad);
		assertTrue(AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				long toNext = toNextTask();
				// Ready only when an image is set and the next task lies in the future but at most
				// 1000 ms away; a value of zero or below means no future task is queued yet.
				return ad.getDrawable() != null && toNext > 0 && toNext <= 1000;
			}
		}, 5000));
		return activity;
	}

	private static long toNextTask() {
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	private static int shownResource(WelcomeActivity activity) {
		ImageView ad = (ImageView) activity.findViewById(R.id.welcom_ad);
		// Gives the resource id the shown drawable was built from; once the saved file replaces
		// the default, this no longer equals welcome_default.
		return shadowOf(ad.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void noSavedAdShowsDefaultThenTabAfterOneAndAHalfSeconds() {
		WelcomeActivity activity = start();
		assertEquals(R.drawable.welcome_default, shownResource(activity));

		// Jumps exactly to the first tick; without a saved ad the countdown shows 5.
		idle(toNextTask());
		assertEquals("5", ((TextView) activity.findViewById(R.id.tick)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// 500 ms after the first tick the hand-over happens and the splash finishes.
		idle(500);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void savedAdReplacesDefaultAfterTwoSecondsAndStaysItsTime() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad.png");
		FileOutputStream out = new FileOutputStream(png);
		// Writes a 4 by 4 PNG and stores its path together with a stay of 3000 ms, so that the
		// splash finds a saved ad.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		StoragePreference.ShareInstance().put("ad_img", png.getAbsolutePath());
		StoragePreference.ShareInstance().put("ad_stay", "3000");

		WelcomeActivity activity = start();
		TextView tick = (TextView) activity.findViewById(R.id.tick);
		assertEquals(R.drawable.welcome_default, shownResource(activity));

		idle(toNextTask());
		// With the stored stay of 3000 the countdown starts at 3, against 5 without an ad.
		assertEquals("3", tick.getText().toString());
		// At 999 ms after the first tick the default still shows; at 1999 ms the saved ad has
		// replaced it, and nothing has been started yet.
		idle(999);
		assertEquals(R.drawable.welcome_default, shownResource(activity));
		idle(1000);
		assertNotEquals(R.drawable.welcome_default, shownResource(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// 1 ms more, 2000 ms after the first tick, opens TabActivity.
		idle(1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstStartSetsBrightnessOnceOnly() {
		StoragePreference prefs = StoragePreference.ShareInstance();
		start();
		// On first start both brightness keys are written as "0".
		assertEquals("0", prefs.get("PLAYER_BRIGHTNESS"));
		assertEquals("0", prefs.get("ISFIRST_BRIGHTNESS"));

		prefs.put("PLAYER_BRIGHTNESS", "0.6");
		// A second start keeps a brightness that was already stored, so the defaults are written
		// only once.
		start();
		assertEquals("0.6", prefs.get("PLAYER_BRIGHTNESS"));
	}
}
