/*
 * Drives the account screens under Robolectric against LocalServer: SMS and e-mail login,
 * registration, password change and reset, ordering and cancelling a subscription, and the
 * settings screen. Tests build an activity, type into its fields and click, then poll the main
 * looper through AppTestSupport until the server's reply shows as a toast, a visibility change or
 * a started screen. State is shared through statics and stored preferences (UserInfo,
 * Constants.isOrder, Constants.isSwitchOn) and through the server's per-phone codes and posted
 * bodies. So tests make fresh phones and e-mails, and count posted reports before acting.
 */
package com.nornezo.xinjiang;

import static com.nornezo.xinjiang.AppTestSupport.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.update.UmengUpdateAgent;
import com.unicom.idiandian.R;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.channels.ChannelFace;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.StoragePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import it.sauronsoftware.SecurityUtil;
import stubserver.LocalServer;

/**
 * Login, password change, subscription and settings screens against the local server's sign-in and
 * billing stand-ins (issue 7).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Path the app posts order reports to; tests read LocalServer.posted(REPORT) to see what was
	 * reported.
	 */
	private static final String REPORT = "/WsFace/http/extendedVersionOrder.do";
	/**
	 * Gives each e-mail address a random suffix, so a test does not meet an account that an
	 * earlier run against the same server registered.
	 */
	private final Random random = new Random();

	@Before
	public void setUp() {
		// The server is started at most once per JVM, so this is cheap after the first test.
		AppTestSupport.startServer();
		// Removes handlers a previous test replaced, so every test starts from the server's
		// default answers.
		LocalServer.clearOverrides();
	}

	@After
	public void tearDown() {
		// Clears again so a handler set by this test (answer, fail, override) cannot leak into the
		// next one.
		LocalServer.clearOverrides();
	}

	/**
	 * Polls for up to 10 s while running the main looper, because replies arrive asynchronously;
	 * returns false on timeout, which the callers' assertTrue turns into a failure.
	 */
	private static boolean toast(final String text) {
		return AppTestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Panel 28: invalid phone, code sent (new and known phone) with countdown, wrong and right code. */
	@Test
	public void smsLogin() {
		Login2Activity a = Robolectric.buildActivity(Login2Activity.class).setup().get();
		View getCode = a.findViewById(R.id.getcode_rl);
		TextView getCodeText = (TextView) a.findViewById(R.id.getcode);

		// The rejection is asserted without waiting, so it must be decided on the spot, before any
		// request is sent.
		type(a, R.id.username, "2391234567");
		getCode.performClick();
		assertEquals("手机号码错误", ShadowToast.getTextOfLatestToast());

		// An unseen phone takes the registration path; a known one takes the second path tested
		// below.
		String phone = newPhone();
		type(a, R.id.username, phone);
		getCode.performClick();
		assertTrue(toast("短信已经发送"));
		String first = LocalServer.smsCode(phone);
		assertNotNull(first);
		// After 2 s the label must read a two-digit number starting with 2 followed by S, for
		// example 28S. Another 30 s (32 in all) must bring back the retry text, so the countdown
		// is shorter than that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(getCode.isClickable());
		assertTrue(getCodeText.getText().toString().matches("2\\dS"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("重新获取", getCodeText.getText().toString());
		assertTrue(getCode.isClickable());

		// a known phone: regist answers null(1), the app asks "find", which sends a new code
		final int toasts = ShadowToast.shownToastCount();
		getCode.performClick();
		assertTrue(AppTestSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts, 10000));
		assertEquals("短信已经发送", ShadowToast.getTextOfLatestToast());
		// The second request replaced the phone's code, so the later login uses this one and not
		// the earlier one.
		String code = LocalServer.smsCode(phone);

		// A wrong code keeps the screen open and leaves UserInfo as the empty string that an unset
		// preference reads as here.
		type(a, R.id.code, "000000");
		click(a, R.id.login_rl);
		assertTrue(toast("登录失败"));
		assertFalse(a.isFinishing());
		assertEquals("", StoragePreference.ShareInstance().get("UserInfo"));

		type(a, R.id.code, code);
		click(a, R.id.login_rl);
		assertTrue(AppTestSupport.waitUntil(() -> a.isFinishing(), 10000));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, StoragePreference.ShareInstance().get("UserInfo"));
		// The logged-in phone is element 2 of AppConfig's user info, and user state 1 marks a
		// logged-in user.
		assertEquals(phone, shared.local.data.AppConfig.getUserInfo()[2]);
		assertEquals(1, shared.local.data.AppConfig.getUserState());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/** Panel 37: the three input checks, then the change, after which the user must log in again. */
	@Test
	public void passwordChange() throws Exception {
		String phone = newPhone();
		// a phone the sign-in service knows: the code request the SMS login screen makes
		post("http://203.0.113.1:8090/wsvas/iphoneuser?action=regist&regionName=XINJIANG&tel=" + phone, phone);
		// The password screen acts on the phone stored as UserInfo.
		StoragePreference.ShareInstance().put("UserInfo", phone);
		PassWordActivity a = Robolectric.buildActivity(PassWordActivity.class).setup().get();

		// Each of the three checks answers synchronously, so the latest toast is read at once.
		click(a, R.id.login_rl);
		assertEquals("请输入新密码！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.new_password, "abc123");
		click(a, R.id.login_rl);
		assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.again_password, "abc124");
		click(a, R.id.login_rl);
		assertEquals("确认密码有误", ShadowToast.getTextOfLatestToast());

		type(a, R.id.again_password, "abc123");
		click(a, R.id.login_rl);
		assertTrue(toast("修改成功"));
		assertTrue(a.isFinishing());
		// After the change the stored user is cleared, which logs the user out.
		assertEquals("", StoragePreference.ShareInstance().get("UserInfo"));
		// The server keeps the new password where smsCode reads it, which proves the change
		// reached the server.
		assertEquals("abc123", LocalServer.smsCode(phone));
	}

	/** Posts body to url as the app's own requests do (through the proxy setting), expecting 200. */
	private static void post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		// setDoOutput must come before getOutputStream, or the connection will not accept a body.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// getResponseCode blocks until the server has answered.
		assertEquals(200, c.getResponseCode());
		// Reading and closing the input stream ends the exchange so the connection is released.
		c.getInputStream().close();
	}

	private static OrderActivity openOrder(String phone) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
		// OrderActivity reads the phone to order for from the PHONE extra.
		intent.putExtra("PHONE", phone);
		return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
	}

	private static void confirm(OrderActivity a, LinearLayout row, String label) {
		TextView button = (TextView) row.findViewById(R.id.order_btn);
		assertEquals(label, button.getText().toString());
		button.performClick();
		// The tap must show the confirm dialog synchronously, or this would pick up an older
		// dialog or null.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Panel 34, billing as served (unpaid): not ordered, the order is refused and reported as failed. */
	@Test
	public void subscriptionUnpaid() throws Exception {
		final String phone = newPhone();
		final OrderActivity a = openOrder(phone);
		final LinearLayout product = (LinearLayout) a.findViewById(R.id.product);
		// The product row becomes visible only once the billing query has been answered.
		assertTrue(AppTestSupport.waitUntil(() -> product.getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_order).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ordered).getVisibility());
		assertFalse(Constants.isOrder);

		// Taking the count before ordering makes get(reports) the first report this order posts;
		// with 3 earlier reports it is index 3.
		final int reports = LocalServer.posted(REPORT).size();
		confirm(a, product, "订购");
		assertTrue(toast("订购失败"));
		assertTrue(AppTestSupport.waitUntil(() -> LocalServer.posted(REPORT).size() > reports, 10000));
		JsonObject order = report(LocalServer.posted(REPORT).get(reports));
		// orderFlag 0 and the failure message are what the app reports for a refused order.
		assertEquals(0, order.get("orderFlag").getAsInt());
		assertEquals("订购失败", order.get("orderMsg").getAsString());
		assertEquals(phone, order.get("phoneNumber").getAsString());
		assertEquals(Constants.versionName, order.get("softwareVersion").getAsString());
		assertEquals(View.VISIBLE, product.getVisibility());
		assertFalse(Constants.isOrder);
	}

	/** Logged in on the mobile network in this visit: the detail page's offer orders for that phone. */
	@Test
	@Config(shadows = AppTestSupport.ShadowVideoSurface.class)
	public void subscriptionOfferAfterLoginCarriesThePhone() throws Exception {
		// Clears any phone left by earlier tests, so the only phone the offer can carry is the one
		// logged in below.
		Constants.userPhone = "";
		StoragePreference.ShareInstance().put("UserInfo", "");
		// The offer under test is for a logged-in user on the mobile network, not on Wi-Fi.
		AppTestSupport.wifi(false);
		String phone = AppTestSupport.login(new Intent(RuntimeEnvironment.getApplication(), Login2Activity.class));
		CommonFunc.copyfile(RuntimeEnvironment.getApplication(), "appcfg.xml", "appcfg.xml");
		CategoryDO film = new CategoryDO();
		film.cid = "1000679";
		film.type_name = "dy";
		// openDetail fires the surface callbacks; the ShadowVideoSurface config gives the holder a
		// real Surface so playback can start.
		WasuDetailPlayerActivity detail = AppTestSupport.openDetail(film, AppTestSupport.content("2001011", "电影"), null).get();
		// idleUntil moves the looper clock with real time, since the offer dialog comes from the
		// playing page and not straight from a reply.
		assertTrue(AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle(10);
		// next also checks that the page started exactly one screen.
		Intent order = AppTestSupport.next(detail, OrderActivity.class);
		assertEquals(phone, order.getStringExtra("PHONE"));

		final OrderActivity a = Robolectric.buildActivity(OrderActivity.class, order).setup().get();
		final LinearLayout product = (LinearLayout) a.findViewById(R.id.product);
		assertTrue(AppTestSupport.waitUntil(() -> product.getVisibility() == View.VISIBLE, 10000));
		final int reports = LocalServer.posted(REPORT).size();
		confirm(a, product, "订购");
		assertTrue(toast("订购失败"));
		assertTrue(AppTestSupport.waitUntil(() -> LocalServer.posted(REPORT).size() > reports, 10000));
		assertEquals(phone, report(LocalServer.posted(REPORT).get(reports)).get("phoneNumber").getAsString());
	}

	/** Panel 34 with billing switched to paid by the test: order, report success, then cancel. */
	@Test
	public void subscriptionPaidOrderAndCancel() throws Exception {
		final List<String> types = new ArrayList<String>();
		LocalServer.override("/wsvas/OrderProductXJ", ex -> {
			// Records the digit after type= in the query; for a query with type=2 this records 2.
			// If the query has no type, the whole query is recorded unchanged.
			types.add(ex.getRequestURI().getQuery().replaceAll(".*type=(\\d).*", "$1"));
			byte[] body = "ret_code=0&message=操作成功".getBytes("UTF-8");
			// The length sent in the headers must equal the bytes written, before the handler
			// closes the exchange.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		String phone = newPhone();
		final OrderActivity a = openOrder(phone);
		final LinearLayout product = (LinearLayout) a.findViewById(R.id.product);
		final LinearLayout ordered = (LinearLayout) a.findViewById(R.id.ordered);
		assertTrue(AppTestSupport.waitUntil(() -> product.getVisibility() == View.VISIBLE, 10000));

		final int reports = LocalServer.posted(REPORT).size();
		confirm(a, product, "订购");
		assertTrue(toast("订购成功"));
		// A success swaps the rows: the ordered row shows and Constants.isOrder turns true.
		assertTrue(AppTestSupport.waitUntil(() -> ordered.getVisibility() == View.VISIBLE, 10000));
		assertTrue(Constants.isOrder);
		assertTrue(AppTestSupport.waitUntil(() -> LocalServer.posted(REPORT).size() > reports, 10000));
		JsonObject order = report(LocalServer.posted(REPORT).get(reports));
		assertEquals(1, order.get("orderFlag").getAsInt());
		assertEquals("支付成功", order.get("orderMsg").getAsString());

		confirm(a, ordered, "退订");
		assertTrue(toast("退订成功，次月生效，本月您还可以继续使用。"));
		assertTrue(AppTestSupport.waitUntil(() -> product.getVisibility() == View.VISIBLE, 10000));
		assertFalse(Constants.isOrder);
		// The order request carried type 1 and the cancel carried type 2, in that order.
		assertEquals("[1, 2]", types.toString());
	}

	/** The order report form: secretCode is MD5(timeStamp|hashKey), value the DES-encrypted order JSON. */
	private static JsonObject report(String form) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		// Splits on & before URL-decoding, so encoded & or = inside a value cannot break the
		// split. The limit of 2 keeps '=' padding of the Base64 value. A pair with no '=' would
		// throw.
		for (String kv : form.split("&")) {
			String[] p = kv.split("=", 2);
			m.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
		}
		// The signature ties the timestamp to ChannelFace.hashKey; a report with a stale or
		// altered timestamp fails here.
		assertEquals(SecurityUtil.md5(m.get("timeStamp") + "|" + ChannelFace.hashKey), m.get("secretCode"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// The key must be the one the app encrypts reports with; ECB with PKCS5 padding is needed
		// to match how the value was built.
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("YOUR_SECRET".getBytes("UTF-8"))));
		// The value is Base64 text; it is decoded to bytes and decrypted, and doFinal strips the
		// padding.
		String json = new String(cipher.doFinal(Base64.getDecoder().decode(m.get("value"))), "UTF-8");
		return new JsonParser().parse(json).getAsJsonObject();
	}

	/** Panel 26: version text, the download switch, cache clear, About (27) and the update check. */
	@Test
	public void settings() throws Exception {
		final FileCache images = Fresco.getImagePipelineFactory().getMainDiskStorageCache();
		final SimpleCacheKey poster = new SimpleCacheKey("poster");
		// Puts 2 MiB (2 * 1024 * 1024 = 2097152 bytes) into the image disk cache, which the screen
		// shows as 2MB.
		images.insert(poster, out -> out.write(new byte[2 * 1024 * 1024]));
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("2MB", ((TextView) a.findViewById(R.id.cache_size)).getText().toString());
		assertEquals("设置", ((TextView) a.findViewById(R.id.tv_top_name)).getText().toString());
		assertEquals("V" + Constants.versionName, ((TextView) a.findViewById(R.id.version_text)).getText().toString());
		assertFalse(Constants.isSwitchOn);

		click(a, R.id.setting_switch);
		assertTrue(Constants.isSwitchOn);
		// The switch persists as "1" when on and the empty string when off.
		assertEquals("1", StoragePreference.ShareInstance().get("isSwitchOn"));
		click(a, R.id.setting_switch);
		assertFalse(Constants.isSwitchOn);
		assertEquals("", StoragePreference.ShareInstance().get("isSwitchOn"));

		click(a, R.id.layout_cache_clear);
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		// The size label resets at once; eviction from the image cache finishes asynchronously, so
		// it is waited for.
		assertEquals("0.0MB", ((TextView) a.findViewById(R.id.cache_size)).getText().toString());
		assertTrue(AppTestSupport.waitUntil(() -> images.getResource(poster) == null, 10000));

		click(a, R.id.layoutAbout);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		assertEquals(27, about.getPanelID());
		assertEquals("V" + Constants.versionName,
				((TextView) about.findViewById(R.id.about_version)).getText().toString());

		// The update agent records calls in a list; index calls is the first call made by this
		// click.
		int calls = UmengUpdateAgent.getCalls().size();
		click(a, R.id.layoutCheckVersion);
		assertEquals("forceUpdate", UmengUpdateAgent.getCalls().get(calls));
	}

	/** LoginActivity (started by its Intent): register, a second register refused, wrong and right login. */
	@Test
	public void emailRegisterAndLogin() {
		String email = "u" + random.nextInt(1000000) + "@mail.example";
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The same LoginActivity switches into register mode: new title and button text, and the
		// forgot-password link hidden.
		click(a, R.id.gotoregister);
		assertEquals("注册", ((TextView) a.findViewById(R.id.tv_top_name)).getText().toString());
		assertEquals("同意并注册", ((TextView) a.findViewById(R.id.login)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.forget_password).getVisibility());
		type(a, R.id.username, email);
		type(a, R.id.password, "pw1234");
		click(a, R.id.login_rl);
		assertTrue(toast("注册成功"));
		assertTrue(a.isFinishing());
		// An e-mail login stores UserInfo as JSON, unlike the SMS login, which stores the bare
		// phone.
		JsonObject stored = new JsonParser().parse(StoragePreference.ShareInstance().get("UserInfo")).getAsJsonObject();
		assertEquals(email, stored.get("email").getAsString());
		assertEquals(1, shared.local.data.AppConfig.getUserState());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(again, R.id.gotoregister);
		type(again, R.id.username, email);
		type(again, R.id.password, "pw1234");
		click(again, R.id.login_rl);
		assertTrue(toast("该账户已注册"));
		// After a refusal the button is clickable again, so the user can retry.
		assertTrue(again.findViewById(R.id.login_rl).isClickable());

		// Clearing UserInfo logs out before the login part.
		StoragePreference.ShareInstance().put("UserInfo", "");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, email);
		type(login, R.id.password, "wrong1");
		click(login, R.id.login_rl);
		assertTrue(toast("用户名或密码错误"));
		assertTrue(login.findViewById(R.id.login_rl).isClickable());
		type(login, R.id.password, "pw1234");
		click(login, R.id.login_rl);
		assertTrue(toast("登录成功"));
		assertTrue(login.isFinishing());
		stored = new JsonParser().parse(StoragePreference.ShareInstance().get("UserInfo")).getAsJsonObject();
		assertEquals(email, stored.get("email").getAsString());
		// Element 3 of AppConfig's user info holds the user_id of the stored account.
		assertEquals(stored.get("user_id").getAsString(), shared.local.data.AppConfig.getUserInfo()[3]);
	}

	/** Answers path with body, as a service in trouble might (AppTestSupport.fail answers an error). */
	private static void answer(String path, String body) {
		// HttpHandler.handle declares IOException, so the lambda may throw from getBytes and
		// write; the handler stays until clearOverrides.
		LocalServer.override(path, ex -> {
			byte[] b = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
	}

	/** Taps the screen's button: a new toast says text and the button can be tapped again. */
	private static void pressedAndBack(Activity a, String text) {
		// The same text can repeat between calls (login failure twice below), so a rise in the
		// toast count marks the new toast.
		final int toasts = ShadowToast.shownToastCount();
		click(a, R.id.login_rl);
		assertTrue(AppTestSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts, 10000));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.login_rl).isClickable());
	}

	/** Panels 28 (e-mail) and 32 when the service answers a plain status, fails or says something else. */
	@Test
	public void emailScreensRecoverFromFailedRequests() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.username, "p" + random.nextInt(1000000) + "@mail.example");
		type(a, R.id.password, "pw1234");
		// A plain status reply and a server error (next) must both end as a login failure that
		// leaves the screen open.
		answer("/wsvas/iphoneuser", "null(1)");
		pressedAndBack(a, "登录失败");
		AppTestSupport.fail("/wsvas/iphoneuser");
		pressedAndBack(a, "登录失败");
		assertFalse(a.isFinishing());

		click(a, R.id.gotoregister);
		// The service's return_message is shown to the user as it stands.
		answer("/WebService/register", "{\"return_message\":\"系统繁忙\"}");
		pressedAndBack(a, "系统繁忙");

		ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
		type(forget, R.id.username, "f" + random.nextInt(1000000) + "@mail.example");
		// A failed mail request gives the send-failure toast and leaves the button usable.
		AppTestSupport.fail("/WebService/findPwdSendMail");
		pressedAndBack(forget, "发送失败");
	}

	/** LoginActivity's forgot-password link opens panel 32, which asks the mail stand-in. */
	@Test
	public void forgotPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forget_password);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetPassActivity.class.getName(), next.getComponent().getClassName());
		ForgetPassActivity a = Robolectric.buildActivity(ForgetPassActivity.class, next).setup().get();

		// An address that was never registered gets the user-not-found answer.
		type(a, R.id.username, "nobody" + random.nextInt(1000000) + "@mail.example");
		click(a, R.id.login_rl);
		assertTrue(toast("用户不存在"));
		assertTrue(a.findViewById(R.id.login_rl).isClickable());

		String email = "f" + random.nextInt(1000000) + "@mail.example";
		// Registers the address directly with the app's own request body, so the reset request
		// finds the user.
		post("http://userapi.example/WebService/register", RequestAndParserXml.requestRegister(email, "pw1234", null, null));
		type(a, R.id.username, email);
		click(a, R.id.login_rl);
		assertTrue(toast("重置邮件已发送到您提交的邮箱"));
	}
}
