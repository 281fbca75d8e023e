/*
 * Runs TabActivity against the local stub server and checks its four tabs (home, categories, live,
 * mine), the screens their items open, and the jobs started with the main screen: update check,
 * launch ad, order check, network toasts and download resume. Each test starts with the server
 * running and no stored phone. After each test the server overrides are cleared and whatever
 * AppTestSupport opened is closed; several tests call tearDown midway to start a fresh main screen
 * against changed replies. Most checks go through helpers: next() idles and takes the one started
 * Intent, click() taps by visible text, all() and find() search the view tree, and reply() builds
 * stub handlers. The qualifiers give a screen 360 dp wide and 2400 dp tall.
 */
package com.nornezo.xinjiang;

import static com.nornezo.xinjiang.AppTestSupport.closeAll;
import static com.nornezo.xinjiang.AppTestSupport.find;
import static com.nornezo.xinjiang.AppTestSupport.idle;
import static com.nornezo.xinjiang.AppTestSupport.idleUntil;
import static com.nornezo.xinjiang.AppTestSupport.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.xinjiang.components.BannerView;
import com.nornezo.xinjiang.fragment.LiveListFragment;
import com.nornezo.xinjiang.fragment.RecommnendFragment;
import com.lidroid.xutils.DbUtils;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.model.DownloadingDO;
import com.nornezo.xinjiang.utils.DataBaseHelper;
import com.nornezo.xinjiang.utils.Download;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.StoragePreference;
import com.nornezo.xinjiang.utils.TANetworkStateReceiver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.unicom.idiandian.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import stubserver.LocalServer;

/**
 * The main screen against the local server: its four tabs, the screens they open and the
 * background jobs TabActivity starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class TabTest {

	/**
	 * Controller of the main screen under test; tearDown drops it so a later startTab builds a new
	 * one.
	 */
	private ActivityController<TabActivity> controller;
	private TabActivity tab;

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		// Empty UserInfo makes every test begin logged out, as the mine test shows with its 登录/注册
		// label.
		StoragePreference.ShareInstance().put("UserInfo", "");
	}

	@After
	public void tearDown() {
		LocalServer.clearOverrides();
		// Closes the screens opened through AppTestSupport, so that a main screen started again in
		// the same test finds no earlier one still running.
		closeAll();
		controller = null;
	}

	private void startTab() {
		// the category list (T8) and the home chain (R1) have both answered
		controller = AppTestSupport.startTab();
		tab = controller.get();
	}

	// ---- Home ----

	@Test
	public void homeShowsBannerAndSectionsAndPullRefreshRebuildsThem() {
		startTab();
		View root = root();
		BannerView banner = banner();
		assertNotNull(find(banner, "冬季大片季"));
		for (String s : new String[] {"国内新闻", "国际新闻", "电视剧", "综艺", "电影", "动漫", "微电影",
				"新疆棉花丰收", "丝路传奇", "熊猫大侠", "追梦人"}) {
			assertNotNull(s, find(root, s));
		}
		// news sections keep two items, the banner is not repeated as a section
		assertNull(find(root, "天山公路通车"));
		int bannerTitles = 0;
		// Counting over every TextView catches a second copy anywhere in the tree, which find(),
		// returning a single match, would miss.
		for (TextView t : all(root, TextView.class)) {
			bannerTitles += t.getText().toString().equals("冬季大片季") ? 1 : 0;
		}
		assertEquals(1, bannerTitles);
		// the banner turns to the next item by itself
		ViewPager pager = all(banner, ViewPager.class).get(0);
		assertEquals(0, pager.getCurrentItem());
		// After 4100 simulated ms the pager has moved from item 0 to item 1.
		idle(4100);
		assertEquals(1, pager.getCurrentItem());
		assertNotNull(find(banner, "电影频道"));
		idle(1000); // the page has settled

		// true pulls down to refresh; the news test later passes false for a pull-up.
		pull(root.findViewById(R.id.listview_recomm), true);
		final BannerView old = banner;
		// The refresh builds a new BannerView, so the test polls for up to 30000 ms until the
		// banner found differs from the old instance.
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return banner() != null && banner() != old;
			}
		}, 30000));
		// Exactly one banner after the rebuild: the old one was replaced, not kept next to the new
		// one.
		assertEquals(1, all(root(), BannerView.class).size());
		assertNotNull(find(root(), "丝路传奇"));
	}

	@Test
	public void bannerItemsOpenWebPageCategoryListAndDetail() {
		startTab();
		// Each banner page holds a different kind of item: a web link, a category, a film and an
		// article, and each opens its own screen with its own extras.
		Intent web = clickBanner(0, "冬季大片季");
		assertEquals("com.nornezo.xinjiang.BannerWebActivity", web.getComponent().getClassName());
		assertEquals("http://act.example/winter.html", web.getStringExtra("url"));
		assertEquals("冬季大片季", web.getStringExtra("name"));

		Intent list = clickBanner(1, "电影频道");
		assertEquals("com.nornezo.xinjiang.AssertListActivity", list.getComponent().getClassName());
		assertEquals("1000679", list.getStringExtra("CID"));
		assertEquals("电影", ((CategoryDO) list.getSerializableExtra("DATA")).name);

		Intent film = clickBanner(3, "天山雪莲首映");
		assertEquals("com.nornezo.xinjiang.WasuDetailPlayerActivity", film.getComponent().getClassName());
		assertEquals("2009004", ((Content) film.getSerializableExtra("DETAIL")).getCode());
		assertEquals("dy", ((CategoryDO) film.getSerializableExtra("DATA")).type_name);

		Intent article = clickBanner(4, "喀什古城");
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1000728", article.getStringExtra("FOLDER_CODE"));
	}

	@Test
	public void sectionItemsOpenOneScreenEachAndMoreOpensTheList() {
		startTab();
		Intent news = clickOnly("新疆棉花丰收");
		assertEquals("com.nornezo.xinjiang.WasuDetailPlayerActivity", news.getComponent().getClassName());
		assertEquals("1000670", news.getStringExtra("SEARCH_FOLDER"));
		assertEquals("1000679", ((CategoryDO) news.getSerializableExtra("DATA")).cid);

		Intent series = clickOnly("丝路传奇");
		assertEquals("com.nornezo.xinjiang.WasuDetailPlayerActivity", series.getComponent().getClassName());
		assertEquals("1000681", ((CategoryDO) series.getSerializableExtra("DATA")).cid);
		assertEquals("2002001", ((Content) series.getSerializableExtra("DETAIL")).getCode());

		Intent variety = clickOnly("欢乐大舞台");
		assertEquals("1000687", ((Folder) variety.getSerializableExtra("FOLDER")).getCode());

		// a news item or picture story handed over with a category opens its one screen too
		RecommnendFragment home = (RecommnendFragment) tab.getSupportFragmentManager().findFragmentById(R.id.content);
		// Calls the fragment's handler directly with a category and a content that AppTestSupport
		// builds, of the types 新闻/资讯 and 图文.
		home.onClick(Constants.getCategory(null, "1000679", null), AppTestSupport.content("2008001", "新闻/资讯"));
		assertEquals("1000679", ((CategoryDO) next().getSerializableExtra("DATA")).cid);
		assertNull("a second screen was opened", shadowOf(tab).getNextStartedActivity());
		home.onClick(Constants.getCategory(null, "1000679", null), AppTestSupport.content("2008008", "图文"));
		assertEquals(NewsDetailActivity.class.getName(), next().getComponent().getClassName());
		assertNull("a second screen was opened", shadowOf(tab).getNextStartedActivity());

		// The section title sits in the header row, so its parent holds that section's 更多 button.
		View header = (View) find(root(), "动漫").getParent();
		header.findViewById(R.id.tv_section_more).performClick();
		Intent more = next();
		assertEquals("com.nornezo.xinjiang.AssertListActivity", more.getComponent().getClassName());
		assertEquals("1000684", more.getStringExtra("CID"));
		// The list receives the category code both as "CID" and as "cid".
		assertEquals("1000684", more.getStringExtra("cid"));

		// a news section is no category: "更多" opens the category that holds it, 新闻
		((View) find(root(), "国内新闻").getParent()).findViewById(R.id.tv_section_more).performClick();
		// This Intent arrives later, so the test polls instead of calling next(), which idles only
		// once.
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(tab).peekNextStartedActivity() != null;
			}
		}, 30000));
		more = next();
		assertEquals("1000523", more.getStringExtra("CID"));
		// Opens the list with that Intent and waits until it shows the folder 国内.
		final AssertListActivity newsList = AppTestSupport.start(AssertListActivity.class, more);
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(newsList.getWindow().getDecorView(), "国内") != null;
			}
		}, 30000));
	}

	@Test
	public void aFailedHomeRequestClosesTheDialogAndTheNextResumeLoadsAgain() {
		// A one-element array so that the handler can record, from inside the anonymous class,
		// that the banner request came.
		final boolean[] banner = new boolean[1];
		LocalServer.override("/wasu_catalog/catalog", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
				// Requests naming 1000729 get an empty successful reply; every other request gets
				// a 500, and one naming 1000728 also sets the flag.
				if (body.contains("1000729")) {
					reply("text/xml", "<response action=\"RELATIVE_CONTENT_QUERY\" code=\"0\"/>").handle(ex);
					return;
				}
				banner[0] |= body.contains("1000728");
				ex.sendResponseHeaders(500, -1);
				ex.close();
			}
		});
		// Built directly because startTab waits for home data that this handler never lets
		// through.
		controller = Robolectric.buildActivity(TabActivity.class).setup();
		tab = controller.get();
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Done once the banner request has failed and the loading dialog has closed.
				return banner[0] && !AppTestSupport.loading();
			}
		}, 30000));
		LocalServer.clearOverrides();
		// With normal replies restored, pausing and resuming the screen must start the home load
		// again.
		controller.pause().resume();
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(root(), "微电影") != null;
			}
		}, 30000));
		controller.pause().stop().destroy();
	}

	@Test
	public void leavingBeforeTheHomePageHasLoadedEndsItsLoadQuietly() {
		controller = Robolectric.buildActivity(TabActivity.class).setup();
		final ListView list = ((PullToRefreshListView) controller.get().findViewById(R.id.listview_recomm))
				.getRefreshableView();
		// Destroyed right after setup, while the home load is still running; the adapter set
		// afterwards shows that the load still completed.
		controller.pause().stop().destroy();
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		}, 30000));

		// the video news (33) of 国内, left before its request goes out
		final List<Runnable> tasks = new ArrayList<Runnable>();
		// Captures AsyncTasks instead of running them, so the video list's request can be run by
		// hand after its screen is gone.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable task) {
				tasks.add(task);
			}
		});
		Folder folder = new Folder();
		folder.setCode("1000670");
		folder.setName("国内");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), NewsVideoListActivity.class);
		in.putExtra("DETAIL", folder);
		in.putExtra("CID", "1000523");
		ActivityController<NewsVideoListActivity> vc = Robolectric.buildActivity(NewsVideoListActivity.class, in).setup();
		// The first AdapterView in the tree, found depth-first.
		final AdapterView<?> grid = all(vc.get().getWindow().getDecorView(), AdapterView.class).get(0);
		vc.pause().stop().destroy();
		// Runs the captured request only after the screen is destroyed; the grid still receives
		// its adapter.
		tasks.get(0).run();
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		}, 30000));
	}

	// ---- Categories, Live ----

	@Test
	public void categoriesShowVisibleFoldersAndOpenTheList() {
		startTab();
		tab.findViewById(R.id.tab2).performClick();
		// idle() runs the tab switch; the hidden folder 测试栏目 must not be listed.
		idle();
		assertNotNull(find(root(), "北大荒"));
		assertNull(find(root(), "测试栏目"));
		click(root(), "电视剧");
		Intent list = next();
		assertEquals("com.nornezo.xinjiang.AssertListActivity", list.getComponent().getClassName());
		assertEquals("1000681", list.getStringExtra("CID"));
		assertEquals("电视剧", list.getStringExtra("name"));
	}

	@Test
	public void liveShowsOnePagePerVisibleFolderAndAChannelOpensThePlayer() {
		startTab();
		tab.findViewById(R.id.tab3).performClick();
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(root(), "CCTV-1 综合") != null;
			}
		}, 30000));
		ViewPager pager = (ViewPager) root().findViewById(R.id.pager1);
		// Three pages, one per visible folder; the folder 停播频道 gets none.
		assertEquals(3, pager.getAdapter().getCount());
		assertNotNull(find(root(), "央视"));
		assertNotNull(find(root(), "新疆"));
		assertNull(find(root(), "停播频道"));

		click(root(), "CCTV-1 综合");
		Intent player = next();
		assertEquals("com.nornezo.xinjiang.WasuDetailPlayerActivity", player.getComponent().getClassName());
		assertEquals("2010001", ((Content) player.getSerializableExtra("DETAIL")).getCode());
		assertEquals("1000665", ((Folder) player.getSerializableExtra("FOLDER")).getCode());
		assertEquals("1000664", ((CategoryDO) player.getSerializableExtra("DATA")).cid);
	}

	@Test
	public void aLiveListHandedItsRowsWithoutAFolderOpensThem() {
		startTab();
		// Both fragments are created without a category, one with a number and one with a folder
		// code, and stacked over the content view.
		LiveListFragment folders = LiveListFragment.newInstance(null, 1);
		LiveListFragment channels = LiveListFragment.newInstance(null, "1000664");
		tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, folders)
				.add(android.R.id.content, channels).commitNow();
		Folder folder = new Folder();
		folder.setCode("1000672");
		folder.setName("图文");
		// Rows are handed in through setData: a folder to the first fragment, a channel to the
		// second.
		folders.setData(null, Arrays.asList(folder));
		channels.setData(Arrays.asList(AppTestSupport.content("2010001", "直播")), null);
		((GridView) folders.getView().findViewById(R.id.grid_series)).performItemClick(null, 0, 0);
		assertEquals(NewsListActivity.class.getName(), next().getComponent().getClassName());
		((GridView) channels.getView().findViewById(R.id.grid_series)).performItemClick(null, 0, 0);
		assertEquals("1000664", ((CategoryDO) next().getSerializableExtra("DATA")).cid);
	}

	// ---- Mine ----

	@Test
	public void mineRowsFollowLoginAndOpenTheirScreens() {
		startTab();
		tab.findViewById(R.id.tab4).performClick();
		idle();
		View mine = root();
		// Logged out: the row shows 登录/注册 and the logout and membership rows are hidden.
		assertEquals("登录/注册", ((TextView) mine.findViewById(R.id.txt_login)).getText().toString());
		assertEquals(View.GONE, mine.findViewById(R.id.logout_rl).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.layoutMembership).getVisibility());
		assertOpens(mine, R.id.layoutLogin, "Login2Activity");

		StoragePreference.ShareInstance().put("UserInfo", "13800138000");
		// Pausing and resuming makes the tab read the stored phone again.
		controller.pause().resume();
		idle();
		assertEquals("13800138000", ((TextView) mine.findViewById(R.id.txt_login)).getText().toString());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.logout_rl).getVisibility());
		// When logged in, the login row opens nothing.
		mine.findViewById(R.id.layoutLogin).performClick();
		assertNull(shadowOf(tab).getNextStartedActivity());

		assertOpens(mine, R.id.layoutHistory, "PlayHistoryActivity");
		assertOpens(mine, R.id.layoutFav, "HistoryActivity");
		assertOpens(mine, R.id.layoutDonload, "LocalActivity");
		assertOpens(mine, R.id.layoutPassword, "PassWordActivity");
		assertOpens(mine, R.id.layoutSetting, "SettingActivity");
		assertOpens(mine, R.id.layoutShare, "ShareActivity");
		// The membership row passes the stored phone on as "PHONE".
		assertEquals("13800138000", assertOpens(mine, R.id.layoutMembership, "OrderActivity").getStringExtra("PHONE"));

		// Logging out clears the stored phone at once and hides the password row again.
		mine.findViewById(R.id.logout_rl).performClick();
		assertEquals("", StoragePreference.ShareInstance().get("UserInfo"));
		assertEquals("登录/注册", ((TextView) mine.findViewById(R.id.txt_login)).getText().toString());
		assertEquals(View.GONE, mine.findViewById(R.id.layoutPassword).getVisibility());
	}

	@Test
	public void mineSettingsCacheThreadsAndMobileDownloadSwitch() {
		// Clears both settings so that the thread count and the switch start unset.
		StoragePreference.ShareInstance().put("thread_count", "");
		StoragePreference.ShareInstance().put("isSwitchOn", "");
		startTab();
		tab.findViewById(R.id.tab4).performClick();
		idle();
		View mine = root();
		assertTrue(((TextView) mine.findViewById(R.id.cache_size)).getText().toString().endsWith("MB"));
		// Clearing the cache shows a toast and resets the size to 0.0MB.
		mine.findViewById(R.id.cache_clear).performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0.0MB", ((TextView) mine.findViewById(R.id.cache_size)).getText().toString());
		// clearing the caches leaves image loading working
		assertNotNull(Fresco.getImagePipeline());
		assertNotNull(Fresco.newDraweeControllerBuilder());

		// Choosing three threads stores "3" and turns that button's text white while the others
		// change.
		mine.findViewById(R.id.thread_three).performClick();
		assertEquals("3", StoragePreference.ShareInstance().get("thread_count"));
		int white = tab.getResources().getColor(R.color.TextColorWhite);
		assertEquals(white, ((TextView) mine.findViewById(R.id.thread_three)).getCurrentTextColor());
		assertFalse(white == ((TextView) mine.findViewById(R.id.thread_one)).getCurrentTextColor());

		assertFalse(Constants.isSwitchOn);
		// Each tap flips the switch: on sets Constants.isSwitchOn and stores "1", off clears both.
		mine.findViewById(R.id.setting_switch).performClick();
		assertTrue(Constants.isSwitchOn);
		assertEquals("1", StoragePreference.ShareInstance().get("isSwitchOn"));
		mine.findViewById(R.id.setting_switch).performClick();
		assertFalse(Constants.isSwitchOn);
		assertEquals("", StoragePreference.ShareInstance().get("isSwitchOn"));

		// a new main screen restores the chosen thread count
		tearDown();
		startTab();
		tab.findViewById(R.id.tab4).performClick();
		idle();
		assertEquals(white, ((TextView) root().findViewById(R.id.thread_three)).getCurrentTextColor());
	}

	// ---- background jobs ----

	@Test
	public void newerServerVersionShowsTheUpdateDialog() {
		startTab();
		// Waits for the update dialog that the stub's newer version triggers.
		AlertDialog dialog = updateDialog();
		assertNotNull(dialog);
		assertEquals("新版本：修复已知问题，播放更流畅", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent update = next();
		assertEquals("com.nornezo.xinjiang.UpdateActivity", update.getComponent().getClassName());
		// An optional update passes 1 as which_update, and the main screen finishes.
		assertEquals(1, update.getIntExtra("which_update", -1));
		assertEquals("http://update.example:8090/cpvas/apk/xinjiang.apk", update.getStringExtra("updateFile"));
		assertTrue(tab.isFinishing());
	}

	@Test
	public void updateIsForcedWhenTheServerSaysSoAndSkippedForTheSameVersion() {
		// force true makes the dialog show the fixed update message, hide the negative button and
		// pass 0.
		LocalServer.override("/cpvas/update", json("{\"code\":0,\"versionCode\":\"300\",\"versionName\":\"3.0.0\","
				+ "\"update\":\"\",\"url\":\"http://update.example:8090/cpvas/apk/xinjiang.apk\",\"force\":true}"));
		startTab();
		AlertDialog forced = updateDialog();
		assertEquals(tab.getString(R.string.update_message), shadowOf(forced).getMessage().toString());
		assertTrue(forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
		forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(0, next().getIntExtra("which_update", -1));
		tearDown();

		// A reply with the app's own version code and name shows no update dialog.
		LocalServer.override("/cpvas/update", json("{\"code\":0,\"versionCode\":\"" + Constants.versionCode
				+ "\",\"versionName\":\"" + Constants.versionName + "\",\"update\":\"x\",\"url\":\"u\",\"force\":false}"));
		startTab();
		assertNull(dialogWithTitle("版本更新"));
	}

	@Test
	public void launchAdAndAdIdAreSavedForTheNextStart() {
		// Clears the saved ad URL and ad id so that the checks below see values written by this
		// start.
		StoragePreference.ShareInstance().put("ad_img_url", "");
		StoragePreference.ShareInstance().put("wasu_ad_aid", "");
		startTab();
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StoragePreference.ShareInstance().get("ad_img").length() > 0
						&& StoragePreference.ShareInstance().get("wasu_ad_aid").length() > 0;
			}
		}, 30000));
		// The saved image URL names content 2009201, the file exists, the stay is 5000, and the
		// saved ad id equals Constants.aid.
		assertTrue(StoragePreference.ShareInstance().get("ad_img_url").contains("2009201"));
		assertTrue(new java.io.File(StoragePreference.ShareInstance().get("ad_img")).exists());
		assertEquals("5000", StoragePreference.ShareInstance().get("ad_stay"));
		assertEquals(StoragePreference.ShareInstance().get("wasu_ad_aid"), Constants.aid);
	}

	@Test
	public void orderCheckAfterHomeLoadsAsksToLoginOrToOrder() {
		startTab();
		// Logged out, the order check asks the user to log in and then opens the login screen.
		AlertDialog login = dialogWith("播放视频需要先登录");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("com.nornezo.xinjiang.Login2Activity", next().getComponent().getClassName());
		tearDown();

		StoragePreference.ShareInstance().put("UserInfo", "13800138000");
		startTab();
		// Logged in but not subscribed, Constants.isOrder stays false and the prompt opens the
		// order screen with the phone.
		AlertDialog order = dialogWith(tab.getString(R.string.not_order_not_wifi));
		assertFalse(Constants.isOrder);
		order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent intent = next();
		assertEquals("com.nornezo.xinjiang.OrderActivity", intent.getComponent().getClassName());
		assertEquals("13800138000", intent.getStringExtra("PHONE"));
		tearDown();

		// This stub reply reports an order, so Constants.isOrder is set and the notice closes by
		// itself within 5100 ms.
		LocalServer.override("/wsvas/InquireOrder", text("ret=OK&tel=13800138000&product=8089030000"));
		startTab();
		AlertDialog ordered = dialogWith(tab.getString(R.string.ordered_alert));
		assertTrue(Constants.isOrder);
		idle(5100);
		assertFalse(ordered.isShowing());
	}

	@Test
	public void networkChangesAreToasted() throws Exception {
		// Reads the receiver's static observer list by reflection to check that the main screen
		// registers and later unregisters.
		Field field = TANetworkStateReceiver.class.getDeclaredField("observers");
		field.setAccessible(true);
		List<?> observers = (List<?>) field.get(null);
		int listening = observers.size();
		startTab();
		ConnectivityManager cm = (ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		tab.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Advancing 3100 ms lets the toast for the switch to mobile show.
		idle(3100);
		assertEquals("网络正在切换至2G/3G/4G网络", ShadowToast.getTextOfLatestToast());

		// With no active network the failure toast shows.
		shadowOf(cm).setActiveNetworkInfo(null);
		tab.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("连接网络失败", ShadowToast.getTextOfLatestToast());

		// a closed main screen no longer listens
		tearDown();
		// After tearDown the list is back to its size before the start.
		assertEquals(listening, observers.size());
	}

	@Test
	public void unfinishedDownloadsResumeOnlyWhenMobileDownloadIsAllowed() throws Exception {
		DbUtils db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
		// One paused unfinished row and one finished row; only an unfinished one may resume.
		db.save(row("tab-unfinished", "33%,1,3"));
		db.save(row("tab-finished", "下载已完成"));
		StoragePreference.ShareInstance().put("isSwitchOn", "");
		startTab();
		// With mobile downloads off, no row is resumed.
		assertTrue(downloadIds().isEmpty());
		tearDown();

		StoragePreference.ShareInstance().put("isSwitchOn", "1");
		startTab();
		assertEquals("[tab-unfinished]", downloadIds().toString());
		// Resets the switch so later tests find it off.
		StoragePreference.ShareInstance().put("isSwitchOn", "");
	}

	/**
	 * Builds a paused download row; process is stored exactly as the test passes it.
	 */
	private static DownloadingDO row(String cid, String process) {
		DownloadingDO row = new DownloadingDO();
		row.cid = cid;
		row.process = process;
		row.pause = 1;
		row.size = 3;
		return row;
	}

	/**
	 * Keeps only ids with the "tab-" prefix, so that downloads left by other tests do not count.
	 */
	private static List<String> downloadIds() {
		List<String> ids = new ArrayList<String>();
		for (Download d : Constants.downloads) {
			if (d.getId().startsWith("tab-")) {
				ids.add(d.getId());
			}
		}
		return ids;
	}

	// ---- the screens the lists open: 30, 31, 33 ----

	@Test
	public void newsScreensListPagesAndShowTheArticle() {
		// category 新闻, its page 视频新闻: the folders 国内 and 国际 open the video news (33), any other the
		// text news (30)
		startTab();
		tab.findViewById(R.id.tab2).performClick();
		idle();
		click(root(), "新闻");
		// Builds the list screen from the Intent the category tap started and waits for its
		// folders.
		ActivityController<AssertListActivity> lc = Robolectric.buildActivity(AssertListActivity.class, next()).setup();
		final AssertListActivity folders = lc.get();
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(folders.getWindow().getDecorView(), "图文") != null;
			}
		}, 30000));
		assertNotNull(find(folders.getWindow().getDecorView(), "视频新闻"));
		click(folders.getWindow().getDecorView(), "图文");
		Intent in = shadowOf(folders).getNextStartedActivity();
		assertEquals(NewsListActivity.class.getName(), in.getComponent().getClassName());
		ActivityController<NewsListActivity> c = Robolectric.buildActivity(NewsListActivity.class, in).setup();
		final NewsListActivity list = c.get();
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(list.getWindow().getDecorView(), "喀纳斯秋色") != null;
			}
		}, 30000));
		assertEquals("图文", ((TextView) list.findViewById(R.id.news_title)).getText().toString());
		final PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.list_series);
		// The row count excludes the list's header and footer views: three items on page one.
		assertEquals(3, pull.getRefreshableView().getAdapter().getCount() - pull.getRefreshableView().getHeaderViewsCount()
				- pull.getRefreshableView().getFooterViewsCount());
		// a pull-up that fails is told and leaves page two to the next one
		AppTestSupport.fail("/wasu_catalog/catalog");
		pull(pull, false);
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "请稍后重试".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000));
		LocalServer.clearOverrides();
		// With replies restored, the next pull-up loads page two, which contains 伊犁花海.
		pull(pull, false);
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(list.getWindow().getDecorView(), "伊犁花海") != null;
			}
		}, 30000));
		// the view built again shows both pages
		AppTestSupport.recreateView(list.getSupportFragmentManager().findFragmentById(R.id.news_content));
		assertNotNull(find(list.getWindow().getDecorView(), "喀纳斯秋色"));
		assertNotNull(find(list.getWindow().getDecorView(), "伊犁花海"));
		click(list.getWindow().getDecorView(), "赛里木湖日出");
		Intent article = shadowOf(list).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		// The article screen gets the code of the folder 图文 as FOLDER_CODE.
		assertEquals("1000672", article.getStringExtra("FOLDER_CODE"));
		c.pause().stop().destroy();

		ActivityController<NewsDetailActivity> dc = Robolectric.buildActivity(NewsDetailActivity.class, article).setup();
		NewsDetailActivity detail = dc.get();
		// The detail screen shows the tapped article's title and text.
		assertEquals("赛里木湖日出", ((TextView) detail.findViewById(R.id.news_detail_title)).getText().toString());
		assertEquals("赛里木湖迎来日出", ((TextView) detail.findViewById(R.id.news_detail_text)).getText().toString());
		dc.pause().stop().destroy();

		// the video news (33): the folder 国内
		click(folders.getWindow().getDecorView(), "国内");
		in = shadowOf(folders).getNextStartedActivity();
		// The folder 国内 opens the video news with the category 1000523 and the parent folder
		// 1000524.
		assertEquals(NewsVideoListActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("1000523", in.getStringExtra("CID"));
		assertEquals("1000524", in.getStringExtra("parent_folder_code"));
		ActivityController<NewsVideoListActivity> vc = Robolectric.buildActivity(NewsVideoListActivity.class, in).setup();
		final NewsVideoListActivity videos = vc.get();
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(videos.getWindow().getDecorView(), "新疆棉花丰收") != null;
			}
		}, 30000));
		// the video news folder holds videos only
		assertEquals(Arrays.asList("新疆棉花丰收", "高铁新线开通", "天山公路通车"),
				AppTestSupport.names(all(videos.getWindow().getDecorView(), AdapterView.class).get(0)));
		// Tapping a video opens the player with its folder and category.
		click(videos.getWindow().getDecorView(), "新疆棉花丰收");
		Intent player = shadowOf(videos).getNextStartedActivity();
		assertEquals("com.nornezo.xinjiang.WasuDetailPlayerActivity", player.getComponent().getClassName());
		assertEquals("1000670", ((Folder) player.getSerializableExtra("FOLDER")).getCode());
		assertEquals("1000523", ((CategoryDO) player.getSerializableExtra("DATA")).cid);
		vc.pause().stop().destroy();
		lc.pause().stop().destroy();
	}

	// ---- helpers ----

	private View root() {
		// The main screen's decor view; the tab content is searched from here.
		return tab.getWindow().getDecorView();
	}

	private BannerView banner() {
		List<BannerView> list = all(root(), BannerView.class);
		// null when no banner is present, for example while the home page is rebuilt.
		return list.isEmpty() ? null : list.get(0);
	}

	/** Turns the banner to page and taps the picture of item name. */
	private Intent clickBanner(int page, String name) {
		ViewPager pager = all(banner(), ViewPager.class).get(0);
		// Moves to the page without smooth scrolling, and idle() then lays out its pages. The
		// pager also holds neighbouring pages, so the picture is picked by content description,
		// not by position.
		pager.setCurrentItem(page, false);
		idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (name.equals(pager.getChildAt(i).getContentDescription())) {
				pager.getChildAt(i).performClick();
			}
		}
		Intent intent = next();
		// Each banner tap must open exactly one screen.
		assertNull("a second screen was opened", shadowOf(tab).getNextStartedActivity());
		return intent;
	}

	/** Clicks the item showing text and returns the one screen it opened. */
	private Intent clickOnly(String text) {
		click(root(), text);
		Intent intent = next();
		// A second queued Intent would mean the click opened two screens.
		assertNull("a second screen was opened", shadowOf(tab).getNextStartedActivity());
		return intent;
	}

	private Intent assertOpens(View root, int id, String activity) {
		// Taps the row, then requires the next screen to be the activity named in this package.
		root.findViewById(id).performClick();
		Intent intent = next();
		assertEquals("com.nornezo.xinjiang." + activity, intent.getComponent().getClassName());
		return intent;
	}

	private Intent next() {
		// idle() first, so that screens started from posted work are already queued.
		idle();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertNotNull("no screen was opened", intent);
		return intent;
	}

	private AlertDialog updateDialog() {
		// The result of idleUntil is ignored; if the dialog never shows, this returns null and the
		// caller checks for it.
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialogWithTitle("版本更新") != null;
			}
		}, 30000);
		return dialogWithTitle("版本更新");
	}

	private AlertDialog dialogWithTitle(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a missing title into the text "null", which never equals a real
			// title.
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private AlertDialog dialogWith(final String message) {
		final AlertDialog[] found = new AlertDialog[1];
		// Matches part of the message; a failure carries the expected message as its assertion
		// text.
		assertTrue(message, idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof AlertDialog && d.isShowing()
							&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(message)) {
						found[0] = (AlertDialog) d;
						return true;
					}
				}
				return false;
			}
		}, 30000));
		return found[0];
	}

	private static HttpHandler json(final String body) {
		return reply("application/json", body);
	}

	private static HttpHandler text(final String body) {
		return reply("text/plain", body);
	}

	private static HttpHandler reply(final String type, final String body) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// The length passed to sendResponseHeaders is the UTF-8 byte count, so Chinese
				// text is sent whole.
				byte[] b = body.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
				ex.sendResponseHeaders(200, b.length);
				OutputStream out = ex.getResponseBody();
				out.write(b);
				out.close();
			}
		};
	}

	/**
	 * Depth-first, in tree order, and includes the starting view itself when it matches.
	 */
	private static <T> List<T> all(View view, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		if (cls.isInstance(view)) {
			list.add(cls.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				list.addAll(all(group.getChildAt(i), cls));
			}
		}
		return list;
	}

	/** Taps the item showing text the way a finger would: its click listener or its list's item click. */
	private static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		// Climbs from the matched view to the nearest ancestor that has a click listener, or whose
		// parent is an AdapterView, whose item click then runs for that row.
		while (true) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			ViewParent p = v.getParent();
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				return;
			}
			v = (View) p;
		}
	}
}
