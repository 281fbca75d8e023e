/*
 * Tests for the favourites list and the play-history list, both opened from the Mine tab. Rows are
 * written either by watch(), which drives the detail page, or directly with DbUtils through
 * favourite(). The tests then check row order, the episode text filled in by the server sync, the
 * Intent a row tap sends, and deletion in edit mode from both the adapter and the database. setUp
 * gives each test a fresh database, so findAll only sees rows that the test saved itself. tearDown
 * removes server overrides and closes activities, so a gated handler or an open screen cannot
 * reach into the next test.
 */
package com.nornezo.xinjiang;

import static com.nornezo.xinjiang.AppTestSupport.clickRow;
import static com.nornezo.xinjiang.AppTestSupport.closeAll;
import static com.nornezo.xinjiang.AppTestSupport.idle;
import static com.nornezo.xinjiang.AppTestSupport.idleUntil;
import static com.nornezo.xinjiang.AppTestSupport.openFromMine;
import static com.nornezo.xinjiang.AppTestSupport.rowShows;
import static com.nornezo.xinjiang.AppTestSupport.rowText;
import static com.nornezo.xinjiang.AppTestSupport.startTab;
import static com.nornezo.xinjiang.AppTestSupport.text;
import static com.nornezo.xinjiang.AppTestSupport.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.SeriesItem;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.model.CollectDO;
import com.nornezo.xinjiang.model.PlayHistoryDO;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.unicom.idiandian.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.LocalServer;

/**
 * Favourites (HistoryActivity) and play history (PlayHistoryActivity), opened from the Mine tab,
 * over rows saved the way the detail page saves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp", shadows = AppTestSupport.ShadowVideoSurface.class)
public class HistoryTest {

	/**
	 * Set in setUp for each test and used to check which rows remain after a delete.
	 */
	private DbUtils db;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		db = AppTestSupport.freshDb();
	}

	@After
	public void tearDown() {
		// Removes handlers such as the gated synchronize reply, even when a test fails.
		LocalServer.clearOverrides();
		closeAll();
	}

	@Test
	public void favouritesListSyncOpenEditAndDelete() throws Exception {
		// The main screen is the entry point that openFromMine navigates from.
		TabActivity tab = startTab().get();
		// the detail page's 收藏: a film, then episode 1 of a series
		watch("dy", "2001001", "电影", R.id.btnFavP);
		watch("dsj", "2002001", "电视剧", R.id.btnFavP);
		final HistoryActivity fav = openFromMine(tab, R.id.layoutFav, HistoryActivity.class);
		final ListView list = (ListView) fav.findViewById(R.id.history_listview);

		// newest first; the series row takes the server's latest episode (12)
		assertTrue(rowShows(list, 0, R.id.local_more_item_text, "第12集"));
		assertEquals("丝路传奇", rowText(list, 0, R.id.local_more_item_title));
		assertEquals("天山雪莲", rowText(list, 1, R.id.local_more_item_title));

		// clickRow returns the Intent that the tap started, so its extras can be inspected.
		Intent detail = clickRow(fav, list, 0);
		assertEquals(WasuDetailPlayerActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("dsj", ((CategoryDO) detail.getSerializableExtra("DATA")).type_name);
		assertEquals("2002001", ((Content) detail.getSerializableExtra("DETAIL")).getCode());
		SeriesItem item = (SeriesItem) detail.getSerializableExtra("SERIES_ITEM");
		assertEquals("2002001_1", item.getCode());
		assertEquals("12", item.getIndex());
		// Favourites rows are expected to pass 6 as mFrom.
		assertEquals(6, detail.getIntExtra("mFrom", 0));
		// A film row carries its folder code both as the CategoryDO cid and as SEARCH_FOLDER.
		Intent film = clickRow(fav, list, 1);
		assertEquals("1000679", ((CategoryDO) film.getSerializableExtra("DATA")).cid);
		assertEquals("1000679", film.getStringExtra("SEARCH_FOLDER"));

		// edit: pick the film, delete it
		fav.findViewById(R.id.edit).performClick();
		assertEquals("取消", text(fav, R.id.edit));
		assertEquals(View.VISIBLE, fav.findViewById(R.id.local_more_bottom).getVisibility());
		// Lets the list lay out its checkboxes in edit mode before row 1 is read with getChildAt.
		idle();
		list.getChildAt(1).findViewById(R.id.local_more_item_check).performClick();
		// Matched exactly, including the space before the closing parenthesis.
		assertEquals("删除 (1 )", text(fav, R.id.delete_count));
		fav.findViewById(R.id.delete_count_ly).performClick();
		idle();
		// Deleting is checked in the database as well as in the adapter.
		List<CollectDO> left = db.findAll(CollectDO.class);
		assertEquals(1, left.size());
		assertEquals("丝路传奇", left.get(0).name);
		assertEquals(1, list.getAdapter().getCount());

		// select all, delete: the empty view shows
		fav.findViewById(R.id.delete_choose_ly).performClick();
		// With only one row left, selecting all still counts 1.
		assertEquals("全不选", text(fav, R.id.delete_text));
		assertEquals("删除 (1 )", text(fav, R.id.delete_count));
		fav.findViewById(R.id.delete_count_ly).performClick();
		assertEquals(0, db.findAll(CollectDO.class).size());
		assertEquals(View.VISIBLE, fav.findViewById(R.id.all_none).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void playHistoryByTimeSyncOpenAndDeleteAll() throws Exception {
		TabActivity tab = startTab().get();
		// leaving the detail page saves where playback stopped; watching again moves the row up
		watch("dy", "2001002", "电影", 0);
		watch("dsj", "2002002", "电视剧", 0);
		watch("dy", "2001003", "电影", 0);
		// Watching 2001002 again gives the newest-first order 2001002, 2001003, 2002002, which is
		// the order of the three titles asserted below; four watches leave three rows.
		watch("dy", "2001002", "电影", 0);
		final PlayHistoryActivity his = openFromMine(tab, R.id.layoutHistory, PlayHistoryActivity.class);
		final ListView list = (ListView) his.findViewById(R.id.history_listview);

		// The episode text comes from the server sync, so row 2 is polled for up to 30 seconds
		// until it shows episode 8 with a watch position.
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String t = rowText(list, 2, R.id.local_more_item_text);
				return t != null && t.startsWith("第8集 观看至 00:0");
			}
		}, 30000));
		assertEquals("沙漠追击", rowText(list, 0, R.id.local_more_item_title));
		// Film rows show only the position, with no episode prefix.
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
		// Select all counts three rows although four watches were made, because the repeated film
		// did not add a row.
		assertEquals("删除 (3 )", text(his, R.id.delete_count));
		his.findViewById(R.id.delete_count_ly).performClick();
		assertEquals(0, db.findAll(PlayHistoryDO.class).size());
		assertEquals(View.VISIBLE, his.findViewById(R.id.all_none).getVisibility());
	}

	/** Past 16 rows a HashSet no longer iterates positions in order: each series keeps its own count. */
	@Test
	public void episodeSyncMatchesEachSeriesBeyondSixteenRows() throws Exception {
		TabActivity tab = startTab().get();
		// The times order the rows newest first: 2001003 (102), 2001002 (101), 2002004 (100) as
		// row 2, the fourteen films (10 to 23) as rows 3 to 16, and this series (1) as row 17,
		// giving eighteen rows.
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
		assertTrue(rowShows(list, 2, R.id.local_more_item_text, "第6集"));
		// The episode index on the tapped row's SERIES_ITEM must be this series' own count, 10,
		// and not the count for row 2.
		assertEquals("10", ((SeriesItem) clickRow(fav, list, 17).getSerializableExtra("SERIES_ITEM")).getIndex());
	}

	/** Rows deleted while the episode sync is on its way: the reply still lands on the rows it was asked for. */
	@Test
	public void episodeSyncAfterADeleteKeepsToItsRows() throws Exception {
		TabActivity tab = startTab().get();
		// The latch holds back the synchronize reply until both lists have deleted a row; the
		// handler waits at most 20 seconds.
		final CountDownLatch gate = new CountDownLatch(1);
		LocalServer.override("/Phone/synchronize", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					gate.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				// 青春练习曲 has 10 episodes, 军营岁月 6
				byte[] b = "[\"10\",\"6\"]".getBytes("UTF-8");
				// The content length is the byte count of the UTF-8 body.
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		// Time 2 makes 青春练习曲 the newest row in both lists, so deleteFirstRow removes it and 军营岁月
		// moves up to row 0.
		db.save(favourite("2002004", "2002004_1", "军营岁月", "dsj", "1", "1000681", "电视剧", 1));
		db.save(favourite("2002003", "2002003_1", "青春练习曲", "dsj", "1", "1000681", "电视剧", 2));
		PlayHistoryDO h = new PlayHistoryDO();
		h.cid = "2002004";
		h.name = "军营岁月";
		h.type = "dsj";
		h.time = 1;
		db.save(h);
		h.cid = "2002003";
		h.name = "青春练习曲";
		h.time = 2;
		db.save(h);
		HistoryActivity fav = openFromMine(tab, R.id.layoutFav, HistoryActivity.class);
		ListView favList = deleteFirstRow(fav, (ListView) fav.findViewById(R.id.history_listview));
		PlayHistoryActivity his = openFromMine(tab, R.id.layoutHistory, PlayHistoryActivity.class);
		ListView hisList = deleteFirstRow(his, (ListView) his.findViewById(R.id.history_listview));
		// The reply is released only after both deletions, so the second value, 6, has to land on
		// 军营岁月 in each list.
		gate.countDown();
		assertTrue(rowShows(favList, 0, R.id.local_more_item_text, "第6集"));
		assertTrue(rowShows(hisList, 0, R.id.local_more_item_text, "第6集 观看至 00:00"));
	}

	/**
	 * Enters edit mode, idles so the row views exist, ticks row 0 and deletes; the list is
	 * returned so the caller can keep asserting on it.
	 */
	private static ListView deleteFirstRow(Activity a, ListView list) {
		a.findViewById(R.id.edit).performClick();
		idle();
		list.getChildAt(0).findViewById(R.id.local_more_item_check).performClick();
		a.findViewById(R.id.delete_count_ly).performClick();
		return list;
	}

	// ---- rows as the detail page writes them ----

	private static CollectDO favourite(String cid, String pid, String name, String type, String episode,
			String folderCode, String folderName, long time) {
		// Fills a CollectDO field by field; episode is empty for films and "1" for series, and
		// time sets the newest-first order.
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
}
