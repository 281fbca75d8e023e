package com.nornezo.xinjiang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.DbUtils;
import com.nornezo.xinjiang.utils.DataBaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.LocalServer;

/**
 * Shared test helpers: the local server, and waiting for replies that arrive on the main looper.
 */
public class AppTestSupport {

	/** Starts the local server (once per JVM) that the proxy setting points at. */
	static void startServer() {
		LocalServer.ensureStarted();
	}

	/**
	 * Runs what is due on the main looper, sleeps a little and repeats until cond holds or ms
	 * have passed. Returns whether cond held.
	 */
	static boolean waitUntil(Callable<Boolean> cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (cond.call()) {
					return true;
				}
				if (System.currentTimeMillis() > end) {
					return false;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * DataBaseHelper keeps its DbUtils in a static, while every test has a fresh application and
	 * database file: drops the old one and opens this test's database.
	 */
	static DbUtils freshDb() throws Exception {
		Field field = DataBaseHelper.class.getDeclaredField("mDb");
		field.setAccessible(true);
		field.set(null, null);
		return DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}
}
