package com.nornezo.xinjiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (host side only): launches the app from its launcher intent against the local server,
 * follows every Activity the app starts, and prints where it lands (name, visible texts) and writes
 * a PNG of that screen under target/. Not part of the test run (its name matches no test pattern);
 * run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** Simulated time the app gets on each screen before the harness looks again. */
	private static final int SETTLE_MS = 8000;

	@Test
	public void start() throws Exception {
		AppTestSupport.startServer();
		System.out.println("local server: " + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort"));
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();
		Activity current = null;
		while (intent != null) {
			System.out.println("start: " + intent);
			Class<?> cls;
			try {
				cls = Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				System.out.println("  (no such Activity in the build)");
				break;
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
			running.add(controller);
			current = controller.get();
			intent = settle(current);
			// as the system does, destroy what has finished
			for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(running)) {
				if (c.get().isFinishing()) {
					c.pause().stop().destroy();
					running.remove(c);
				}
			}
		}
		if (current != null) {
			print(current);
		}
	}

	/** Runs the main looper for SETTLE_MS simulated ms (in real time too, for replies); returns the next Intent. */
	private static Intent settle(Activity activity) throws InterruptedException {
		for (int t = 0; t < SETTLE_MS; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static void print(Activity activity) throws Exception {
		System.out.println("== screen: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "start-" + activity.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
