/*
 * Drives four screens under Robolectric against the local stub server: the banner web page with
 * its login round trip, the share page, the update download on success and on failure, and the
 * guide pages. Before each test the server is started and its per-test overrides are cleared. Time
 * is steered through the main looper's shadow: idle() runs what is queued, and idleFor() also
 * moves the simulated clock. The update tests instead wait with AppTestSupport.waitUntil, up to 20
 * s, for results that arrive later. StoragePreference carries the stored phone and the first-start
 * flag between the activity under test and the assertions.
 */
package com.nornezo.xinjiang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unicom.idiandian.R;
import com.nornezo.xinjiang.utils.StoragePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

import stubserver.LocalServer;

/**
 * Banner web page, share page, update download and the guide pages (issue 7).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		// Handlers that an earlier test put on the stub would otherwise replace the normal replies
		// here.
		LocalServer.clearOverrides();
	}

	/** Panel 35: the page with the user cookie; a link needs a login (28, then reload), then opens 36. */
	@Test
	public void bannerWeb() {
		String url = "http://203.0.113.50/banner/event.html";
		String link = "http://203.0.113.50/banner/play.m3u8";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("name", "活动");
		// setup() runs create, start and resume, so the page has already been handed to the
		// WebView when the assertions begin.
		BannerWebActivity a = Robolectric.buildActivity(BannerWebActivity.class, intent).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webv);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals("活动", ((TextView) a.findViewById(R.id.tv_top_name)).getText().toString());
		// Holding the client lets the test imitate a tap on a link by calling
		// shouldOverrideUrlLoading itself; true means the activity took the link instead of the
		// WebView.
		WebViewClient client = shadowOf(web).getWebViewClient();

		// logged out: the link asks to log in
		assertTrue(client.shouldOverrideUrlLoading(web, link));
		// The login prompt is the most recent AlertDialog; idle() then runs whatever the click
		// queued on the main looper before the started screen is checked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The login screen is started for a result, so it is read from the for-result queue and
		// not from getNextStartedActivity.
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Login2Activity.class.getName(), login.intent.getComponent().getClassName());

		// the login screen stores the phone and returns RESULT_OK: cookie renewed, page reloaded
		StoragePreference.ShareInstance().put("UserInfo", "13900001111");
		web.loadUrl("about:blank");
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The cookie the activity set for the page URL now carries the stored phone.
		assertTrue(CookieManager.getInstance().getCookie(url).contains("phoneNum=13900001111"));

		// logged in: the link plays in BannerPlayActivity
		assertTrue(client.shouldOverrideUrlLoading(web, link));
		// Once logged in, the same link goes straight to the player and passes the link on as
		// "url".
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(BannerPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(link, play.getStringExtra("url"));
	}

	/** Panel 38 loads the share page. */
	@Test
	public void share() {
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
		assertEquals("分享", ((TextView) a.findViewById(R.id.tv_top_name)).getText().toString());
		WebView web = (WebView) a.findViewById(R.id.webv);
		// The share screen gets no extras; the page it loads is fixed.
		assertEquals("http://app.vendor.example:8080/download.jsp?pro=xinjiang", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Reads stubdata/update.properties from the test classpath as UTF-8; its "url" entry is the
	 * package the update test downloads.
	 */
	private static Properties updateInfo() throws Exception {
		Properties p = new Properties();
		InputStream in = ServiceScreensTest.class.getClassLoader().getResourceAsStream("stubdata/update.properties");
		p.load(new java.io.InputStreamReader(in, "UTF-8"));
		in.close();
		return p;
	}

	/**
	 * Marks external storage as mounted and registers 100000 blocks, of which 50000 are free and
	 * available, for its directory before the activity starts. "which_update" is 0 for a forced
	 * update and 1 for an optional one.
	 */
	private static UpdateActivity startUpdate(int which, String url) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		ShadowStatFs.registerStats(storage, 100000, 50000, 50000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class);
		intent.putExtra("which_update", which);
		intent.putExtra("updateFile", url);
		return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
	}

	/** Forced (0) and optional (1) update: the package behind the 302 is saved and the installer started. */
	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		String url = updateInfo().getProperty("url");
		// The expected bytes come from the same resource the stub serves; the saved file must
		// match them byte for byte.
		byte[] apk = LocalServer.class.getClassLoader().getResourceAsStream("stubdata/xinjiang.apk").readAllBytes();
		// Runs both modes, forced (0) and optional (1), against the same package URL.
		for (int which = 0; which <= 1; which++) {
			final UpdateActivity a = startUpdate(which, url);
			// peek leaves the Intent in the queue so that the next line can take it.
			assertTrue(AppTestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 20000));
			Intent install = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The installer Intent points at the saved file through its data Uri.
			File file = new File(install.getData().getPath());
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
			assertEquals(100, ((ProgressBar) a.findViewById(R.id.pb)).getProgress());
			assertTrue(a.isFinishing());
			// Removes the download so that the second round and later tests start without it.
			file.delete();
		}
	}

	/** A package that cannot be fetched: the network error dialog; optional update returns RESULT_OK. */
	@Test
	public void updateDownloadFails() {
		// The stub has no file at this path, so the download fails.
		final UpdateActivity a = startUpdate(1, "http://update.example:8090/cpvas/files/missing.apk");
		assertTrue(AppTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.update_network_error),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the error closes the optional update with RESULT_OK and starts no installer.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	/** GuideActivity (started by its Intent): pages advance by themselves, then TabActivity opens. */
	@Test
	public void guidePagesThenMain() {
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		assertEquals(0, pager.getCurrentItem());
		// After 3 simulated seconds the pager has moved to page 1, and nothing has been started
		// yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// One more second, 4 s in all, opens TabActivity and records the guide as seen with
		// "FALSE".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("FALSE", StoragePreference.ShareInstance().get("isFirstIn"));
		assertTrue(a.isFinishing());
	}

	/** The guide left with back before its timer ends opens nothing later and is not marked as seen. */
	@Test
	public void guideLeftWithBackOpensNothing() {
		// Clears the flag so the final check shows that the guide never wrote it.
		StoragePreference.ShareInstance().put("isFirstIn", "");
		ActivityController<GuideActivity> c = Robolectric.buildActivity(GuideActivity.class).setup();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		// 5 s runs past the 4 s that the normal path needs, so any timer left behind would have
		// fired by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
		assertEquals("", StoragePreference.ShareInstance().get("isFirstIn"));
	}
}
