package com.nornezo.xinjiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.SeriesItem;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.model.CollectDO;
import com.nornezo.xinjiang.model.PlayHistoryDO;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.xinjiang.utils.StoragePreference;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Favourites (HistoryActivity) and play history (PlayHistoryActivity), opened from the Mine tab,
 * over rows saved the way the detail page saves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp", shadows = DetailPlayerTest.ShadowVideoSurface.class)
public class HistoryTest {

	static final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
	private DbUtils db;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		db = AppTestSupport.freshDb();
	}

	@After
	public void tearDown() {
		closeAll();
	}

	@Test
	public void favouritesListSyncOpenEditAndDelete() throws Exception {
		TabActivity tab = startTab();
		// the detail page's 收藏: a film, then episode 1 of a series
		watch("dy", "2001001", "电影", R.id.btnFavP);
		watch("dsj", "2002001", "电视剧", R.id.btnFavP);
		final HistoryActivity fav = openFromMine(tab, R.id.layoutFav, HistoryActivity.class);
		final ListView list = (ListView) fav.findViewById(R.id.history_listview);

		// newest first; the series row takes the server's latest episode (12)
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "第12集".equals(rowText(list, 0, R.id.local_more_item_text));
			}
		}));
		assertEquals("丝路传奇", rowText(list, 0, R.id.local_more_item_title));
		assertEquals("天山雪莲", rowText(list, 1, R.id.local_more_item_title));

		Intent detail = clickRow(fav, list, 0);
		assertEquals(WasuDetailPlayerActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("dsj", ((CategoryDO) detail.getSerializableExtra("DATA")).type_name);
		assertEquals("2002001", ((Content) detail.getSerializableExtra("DETAIL")).getCode());
		SeriesItem item = (SeriesItem) detail.getSerializableExtra("SERIES_ITEM");
		assertEquals("2002001_1", item.getCode());
		assertEquals("12", item.getIndex());
		assertEquals(6, detail.getIntExtra("mFrom", 0));
		Intent film = clickRow(fav, list, 1);
		assertEquals("1000679", ((CategoryDO) film.getSerializableExtra("DATA")).cid);
		assertEquals("1000679", film.getStringExtra("SEARCH_FOLDER"));

		// edit: pick the film, delete it
		fav.findViewById(R.id.edit).performClick();
		assertEquals("取消", text(fav, R.id.edit));
		assertEquals(View.VISIBLE, fav.findViewById(R.id.local_more_bottom).getVisibility());
		idle();
		list.getChildAt(1).findViewById(R.id.local_more_item_check).performClick();
		assertEquals("删除 (1 )", text(fav, R.id.delete_count));
		fav.findViewById(R.id.delete_count_ly).performClick();
		idle();
		List<CollectDO> left = db.findAll(CollectDO.class);
		assertEquals(1, left.size());
		assertEquals("丝路传奇", left.get(0).name);
		assertEquals(1, list.getAdapter().getCount());

		// select all, delete: the empty view shows
		fav.findViewById(R.id.delete_choose_ly).performClick();
		assertEquals("全不选", text(fav, R.id.delete_text));
		assertEquals("删除 (1 )", text(fav, R.id.delete_count));
		fav.findViewById(R.id.delete_count_ly).performClick();
		assertEquals(0, db.findAll(CollectDO.class).size());
		assertEquals(View.VISIBLE, fav.findViewById(R.id.all_none).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void playHistoryByTimeSyncOpenAndDeleteAll() throws Exception {
		TabActivity tab = startTab();
		// leaving the detail page saves where playback stopped; watching again moves the row up
		watch("dy", "2001002", "电影", 0);
		watch("dsj", "2002002", "电视剧", 0);
		watch("dy", "2001003", "电影", 0);
		watch("dy", "2001002", "电影", 0);
		final PlayHistoryActivity his = openFromMine(tab, R.id.layoutHistory, PlayHistoryActivity.class);
		final ListView list = (ListView) his.findViewById(R.id.history_listview);

		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String t = rowText(list, 2, R.id.local_more_item_text);
				return t != null && t.startsWith("第8集 观看至 00:0");
			}
		}));
		assertEquals("沙漠追击", rowText(list, 0, R.id.local_more_item_title));
		assertTrue(rowText(list, 0, R.id.local_more_item_text).startsWith("观看至 00:0"));
		assertEquals("星海迷航", rowText(list, 1, R.id.local_more_item_title));
		assertEquals("刑侦密档", rowText(list, 2, R.id.local_more_item_title));

		Intent detail = clickRow(his, list, 2);
		assertEquals("dsj", ((CategoryDO) detail.getSerializableExtra("DATA")).type_name);
		assertEquals("2002002", ((Content) detail.getSerializableExtra("DETAIL")).getCode());
		SeriesItem item = (SeriesItem) detail.getSerializableExtra("SERIES_ITEM");
		assertEquals("2002002_1", item.getCode());
		assertEquals("刑侦密档", item.getItem_name());

		his.findViewById(R.id.edit).performClick();
		his.findViewById(R.id.delete_choose_ly).performClick();
		assertEquals("删除 (3 )", text(his, R.id.delete_count));
		his.findViewById(R.id.delete_count_ly).performClick();
		assertEquals(0, db.findAll(PlayHistoryDO.class).size());
		assertEquals(View.VISIBLE, his.findViewById(R.id.all_none).getVisibility());
	}

	/** Past 16 rows a HashSet no longer iterates positions in order: each series keeps its own count. */
	@Test
	public void episodeSyncMatchesEachSeriesBeyondSixteenRows() throws Exception {
		TabActivity tab = startTab();
		db.save(favourite("2002003", "2002003_1", "青春练习曲", "dsj", "1", "1000681", "电视剧", 1));
		for (int i = 0; i < 14; i++) {
			db.save(favourite("2001001", "2001001", "天山雪莲", "dy", "", "1000679", "电影", 10 + i));
		}
		db.save(favourite("2002004", "2002004_1", "军营岁月", "dsj", "1", "1000681", "电视剧", 100));
		db.save(favourite("2001002", "2001002", "沙漠追击", "dy", "", "1000679", "电影", 101));
		db.save(favourite("2001003", "2001003", "星海迷航", "dy", "", "1000679", "电影", 102));
		final HistoryActivity fav = openFromMine(tab, R.id.layoutFav, HistoryActivity.class);
		final ListView list = (ListView) fav.findViewById(R.id.history_listview);
		// rows 2 (军营岁月, 6 episodes) and 17 (青春练习曲, 10 episodes); a HashSet gives 17 first
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "第6集".equals(rowText(list, 2, R.id.local_more_item_text));
			}
		}));
		assertEquals("10", ((SeriesItem) clickRow(fav, list, 17).getSerializableExtra("SERIES_ITEM")).getIndex());
	}

	// ---- rows as the detail page writes them ----

	/**
	 * The detail page as the lists open it (DATA, DETAIL), logged in and on Wi-Fi: once it plays, a
	 * tap on button (收藏 or 下载; 0: none), a download waited for until it is under way; leaving the
	 * page (back) saves the play history.
	 */
	static void watch(String type, final String code, String contentType, int button) {
		Context app = RuntimeEnvironment.getApplication();
		StoragePreference.ShareInstance().put("UserInfo", "13800000001");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		String first = "dsj".equals(type) ? code + "_1" : code;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://203.0.113.16/vod/" + first + "/index.m3u8"),
				new ShadowMediaPlayer.MediaInfo(600000, 300));
		Content content = new Content();
		content.setCode(code);
		content.setType(contentType);
		Intent intent = new Intent(app, WasuDetailPlayerActivity.class);
		intent.putExtra("DATA", Constants.getCategory(null, null, type));
		intent.putExtra("DETAIL", content);
		ActivityController<WasuDetailPlayerActivity> c = Robolectric.buildActivity(WasuDetailPlayerActivity.class,
				intent).setup();
		SurfaceView video = (SurfaceView) c.get().findViewById(R.id.svVideo);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, video.getWidth(), video.getHeight());
		}
		assertTrue(waitFor(new Callable<Boolean>() {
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
		}));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		if (button != 0) {
			c.get().findViewById(button).performClick();
		}
		if (button == R.id.btnDownP) {
			assertTrue(waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return Constants.downloads.size() > 0
							&& code.equals(Constants.downloads.get(Constants.downloads.size() - 1).getId());
				}
			}));
		}
		c.get().findViewById(R.id.btnBackP).performClick();
		c.pause().stop().destroy();
	}

	private static CollectDO favourite(String cid, String pid, String name, String type, String episode,
			String folderCode, String folderName, long time) {
		CollectDO c = new CollectDO();
		c.cid = cid;
		c.pid = pid;
		c.name = name;
		c.type = type;
		c.episode = episode;
		c.folder_code = folderCode;
		c.folder_name = folderName;
		c.time = time;
		return c;
	}

	// ---- shared with DownloadsTest ----

	/** The main screen, once its category list and home page have come from the server. */
	static TabActivity startTab() {
		final ActivityController<TabActivity> c = Robolectric.buildActivity(TabActivity.class).setup();
		controllers.add(c);
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Constants.categoryMainList.size() > 0 && shows(c.get().getWindow().getDecorView(), "微电影");
			}
		}));
		return c.get();
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Mine tab, tap the row, start the screen it asks for. */
	static <T extends Activity> T openFromMine(TabActivity tab, int row, Class<T> type) {
		tab.findViewById(R.id.tab4).performClick();
		idle();
		tab.getWindow().getDecorView().findViewById(row).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		idle();
		return c.get();
	}

	static void closeAll() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			controllers.get(i).pause().stop().destroy();
		}
		controllers.clear();
	}

	static Intent clickRow(Activity a, ListView list, int position) {
		list.setSelection(position);
		idle();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull("no screen was opened", intent);
		return intent;
	}

	static String rowText(ListView list, int position, int id) {
		idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the main looper, its clock moving on, until cond holds or 30 s pass. */
	static boolean waitFor(Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!cond.call()) {
				if (System.currentTimeMillis() > end) {
					return false;
				}
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			return true;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
