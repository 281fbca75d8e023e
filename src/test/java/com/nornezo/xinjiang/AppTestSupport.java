package com.nornezo.xinjiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.DataBaseHelper;
import com.nornezo.xinjiang.utils.StoragePreference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.unicom.idiandian.R;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import stubserver.LocalServer;

/**
 * Shared test helpers: the local server, waiting for replies that arrive on the main looper, the
 * screens as the app opens them and what a device does for them.
 */
public class AppTestSupport {

	/** On a device a SurfaceView on screen has a Surface; Robolectric's holder has none. */
	@Implements(SurfaceView.class)
	public static class ShadowVideoSurface extends ShadowSurfaceView {
		private final Surface surface = new Surface(new SurfaceTexture(0));
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return surface;
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}

	/** The screens start() and startTab() opened, closed by closeAll(). */
	private static final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	/** Starts the local server (once per JVM) that the proxy setting points at. */
	static void startServer() {
		LocalServer.ensureStarted();
	}

	/** The server answers every request to path with an error, until LocalServer.clearOverrides(). */
	static void fail(String path) {
		LocalServer.override(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				ex.sendResponseHeaders(500, -1);
				ex.close();
			}
		});
	}

	/**
	 * Runs what is due on the main looper, sleeps a little and repeats until cond holds or ms
	 * have passed. Returns whether cond held.
	 */
	static boolean waitUntil(Callable<Boolean> cond, long ms) {
		return waitUntil(cond, ms, 0);
	}

	/**
	 * As waitUntil, but the main looper's clock moves on with real time (20 ms a round), so that
	 * timers, animations and playback run while replies come in.
	 */
	static boolean idleUntil(Callable<Boolean> cond, long ms) {
		return waitUntil(cond, ms, 20);
	}

	private static boolean waitUntil(Callable<Boolean> cond, long ms, long step) {
		long end = System.currentTimeMillis() + ms;
		try {
			while (true) {
				idle(step);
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

	/** Lets the main looper's clock run a little, so layout passes and posted work happen. */
	static void idle() {
		idle(100);
	}

	/** Moves the main looper's clock on by ms, running what falls due. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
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

	// ---- screens ----

	/** Starts the screen the intent names (null: the launcher's) until closeAll(). */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(c);
		idle();
		return c.get();
	}

	/** The main screen, once its category list and home page have come from the server. */
	static ActivityController<TabActivity> startTab() {
		final ActivityController<TabActivity> c = Robolectric.buildActivity(TabActivity.class).setup();
		controllers.add(c);
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Constants.categoryMainList.size() > 0 && find(c.get().getWindow().getDecorView(), "微电影") != null;
			}
		}, 30000));
		return c;
	}

	/** Closes what start() and startTab() opened, the last first. */
	static void closeAll() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController<?> c = controllers.get(i);
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		controllers.clear();
	}

	/** Drops the fragment's view and builds it again, as a return from the back stack does. */
	static void recreateView(Fragment f) {
		f.getFragmentManager().beginTransaction().detach(f).commitNow();
		f.getFragmentManager().beginTransaction().attach(f).commitNow();
		idle();
	}

	/** The one screen from has opened, checked to be cls. */
	static Intent next(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		assertNull(shadowOf(from).getNextStartedActivity());
		return intent;
	}

	/** Mine tab, tap the row, start the screen it asks for. */
	static <T extends Activity> T openFromMine(TabActivity tab, int row, Class<T> type) {
		tab.findViewById(R.id.tab4).performClick();
		idle();
		tab.getWindow().getDecorView().findViewById(row).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/**
	 * The detail page as the lists open it (DATA, DETAIL and extras), with its video surface on
	 * screen.
	 */
	static ActivityController<WasuDetailPlayerActivity> openDetail(CategoryDO category, Content detail, Intent extras) {
		ActivityController<WasuDetailPlayerActivity> c = Robolectric.buildActivity(WasuDetailPlayerActivity.class,
				detailIntent(category, detail, extras)).setup();
		surfaceReady((SurfaceView) c.get().findViewById(R.id.svVideo));
		return c;
	}

	/** The intent the lists open the detail page with: DATA, DETAIL and extras. */
	static Intent detailIntent(CategoryDO category, Content detail, Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WasuDetailPlayerActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra("DATA", category);
		intent.putExtra("DETAIL", detail);
		return intent;
	}

	/**
	 * The detail page as the lists open it, logged in and on Wi-Fi: once it plays, a tap on button
	 * (收藏 or 下载; 0: none), a download waited for until it is under way; leaving the page (back)
	 * saves the play history.
	 */
	static void watch(String type, final String code, String contentType, int button) {
		StoragePreference.ShareInstance().put("UserInfo", "13800000001");
		wifi(true);
		media("http://203.0.113.16/vod/" + ("dsj".equals(type) ? code + "_1" : code) + "/index.m3u8", 600000);
		ActivityController<WasuDetailPlayerActivity> c = openDetail(Constants.getCategory(null, null, type),
				content(code, contentType), null);
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// a second visit asks whether to go on from where playback stopped: yes
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				if (d != null && d.isShowing()) {
					d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				}
				return CommonFunc.getCPlayer() != null
						&& CommonFunc.getCPlayer().getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
			}
		}, 30000));
		idle(3000);
		if (button != 0) {
			c.get().findViewById(button).performClick();
		}
		if (button == R.id.btnDownP) {
			assertTrue(idleUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return Constants.downloads.size() > 0
							&& code.equals(Constants.downloads.get(Constants.downloads.size() - 1).getId());
				}
			}, 30000));
		}
		c.get().findViewById(R.id.btnBackP).performClick();
		c.pause().stop().destroy();
	}

	private static final Random RANDOM = new Random();

	/** A phone number the server has not seen in this JVM. */
	static String newPhone() {
		return "139" + (10000000 + RANDOM.nextInt(89999999));
	}

	/**
	 * Logs a new phone in on the SMS login screen (panel 28) that intent opens, with the code the
	 * server sent; returns the phone.
	 */
	static String login(Intent intent) {
		final String phone = newPhone();
		final Login2Activity login = start(Login2Activity.class, intent);
		((EditText) login.findViewById(R.id.username)).setText(phone);
		login.findViewById(R.id.getcode_rl).performClick();
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LocalServer.smsCode(phone) != null;
			}
		}, 10000));
		((EditText) login.findViewById(R.id.code)).setText(LocalServer.smsCode(phone));
		login.findViewById(R.id.login_rl).performClick();
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		}, 10000));
		return phone;
	}

	static Content content(String code, String type) {
		Content c = new Content();
		c.setCode(code);
		c.setType(type);
		return c;
	}

	// ---- what a device does ----

	/** What the window system does once a SurfaceView is on screen. */
	static void surfaceReady(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
	}

	/** What a device's media stack knows about a stream: here, its length. */
	static void media(String url, int durationMs) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 300));
	}

	static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Drags the view down (from the top) or up (from the bottom) far enough to refresh. */
	static void pull(View view, boolean down) {
		idle();
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float from = down ? 10 : view.getHeight() - 10;
		float step = down ? 15 : -15;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 40; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, from + 40 * step, 0));
	}

	// ---- what shows ----

	/** Whether the app's loading dialog is up. */
	static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.txt_loading_msg) != null) {
				return true;
			}
		}
		return false;
	}

	/** The shown TextView whose text is exactly text, or null. */
	static TextView find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Names of the contents an adapter view shows (list headers left out). */
	static List<String> names(AdapterView<?> view) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			Object o = view.getAdapter().getItem(i);
			if (o instanceof Content) {
				list.add(((Content) o).getName());
			}
		}
		return list;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of view id in the list's row at position, or null while that row is not laid out. */
	static String rowText(ListView list, int position, int id) {
		idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Waits, the clock moving, until the list's row at position shows text in view id. */
	static boolean rowShows(final ListView list, final int position, final int id, final String text) {
		return idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(rowText(list, position, id));
			}
		}, 30000);
	}

	/** Taps the list's row at position and returns the screen it opened. */
	static Intent clickRow(Activity a, ListView list, int position) {
		list.setSelection(position);
		idle();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull("no screen was opened", intent);
		return intent;
	}
}
