/*
 * Robolectric tests that drive the downloads screens (LocalActivity, LocalMoreActivity and
 * LocalFragment) against a local stub server serving HLS videos under VOD, each video having a
 * playlist and at least three segments. A test starts downloads either from the detail page or
 * with download(), which parses the playlist and adds a Download to the shared Constants.downloads
 * list. gate() holds one video's seg1.ts, so that download stays at its second segment while the
 * test pauses, resumes or deletes rows. Progress is checked through the row views, the Download
 * objects and the DownloadingDO rows in a fresh database. Every test shares the static download
 * list, the server overrides and the two latches, and tearDown resets all of them.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.xinjiang.fragment.LocalFragment;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.model.DownloadStoreDO;
import com.nornezo.xinjiang.model.DownloadStoreSubDO;
import com.nornezo.xinjiang.model.DownloadingDO;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.Download;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.unicom.idiandian.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.LocalServer;

/** My downloads (LocalActivity), opened from the Mine tab, over downloads the detail page starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp", shadows = AppTestSupport.ShadowVideoSurface.class)
public class DownloadsTest {
	/**
	 * Base of the stubbed video URLs: a video's playlist is VOD + code + "/index.m3u8", and its
	 * third segment is VOD + code + "/seg2.ts", as download() asserts.
	 */
	private static final String VOD = "http://203.0.113.16/vod/";

	/** seg1.ts of a gated video is answered only once the gate opens. */
	private final CountDownLatch gate = new CountDownLatch(1);
	/**
	 * Counted down by the gated seg1.ts handler when the request arrives. askedSeg1 polls it, so a
	 * test knows that download is blocked at its second segment. Both latches start at one, and
	 * each test gates at most one video.
	 */
	private final CountDownLatch asked = new CountDownLatch(1);
	/**
	 * Fresh database for each test. Tests save legacy rows into it and read DownloadingDO rows
	 * back through row().
	 */
	private DbUtils db;

	/**
	 * The StatFs numbers are block counts: 2097152 blocks of 4096 bytes make 8 GB in total, and
	 * 524288 free blocks make 2 GB. These give the disk text asserted in the first test.
	 */
	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		db = AppTestSupport.freshDb();
		// the device's storage: 8 GB, 2 GB of it free
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 524288, 524288);
	}

	@After
	public void tearDown() {
		// Opens the gate before anything else, so a server thread still waiting on seg1.ts returns
		// now instead of after its 20-second timeout.
		gate.countDown();
		// Stops every download and empties the static list, so no download thread or entry carries
		// over into the next test.
		for (Download d : Constants.downloads) {
			d.stopDownloading();
		}
		Constants.downloads.clear();
		// Drops the gated seg1.ts handler so later tests get the server's normal answer.
		LocalServer.clearOverrides();
		closeAll();
	}

	@Test
	public void progressPauseResumePlayLocalCopyAndDelete() throws Exception {
		TabActivity tab = startTab().get();
		// Gated before the download starts, so seg1.ts of 2001001 is held from its first request.
		gate("2001001");
		// the detail page's 下载
		watch("dy", "2001001", "电影", R.id.btnDownP);
		// The list was emptied in tearDown, so the one Download the detail page added is at index
		// 0.
		final Download d = Constants.downloads.get(0);
		LocalActivity local = openFromMine(tab, R.id.layoutDonload, LocalActivity.class);
		final ListView list = (ListView) local.findViewById(R.id.local_listview);

		// 33% means one of three segments (seg0) is fetched while seg1 is held.
		assertTrue(rowShows(list, 0, R.id.local_more_item_text, "33%"));
		assertEquals("天山雪莲", rowText(list, 0, R.id.local_more_item_title));
		assertEquals("下载中", rowText(list, 0, R.id.txt_local_status));
		assertEquals("剩余空间 2.00GB / 总空间 8.00GB", text(local, R.id.local_disk_count_text));
		// A quarter of the screen width, the same ratio as 2 GB free of 8 GB.
		assertEquals(Constants.screen_width / 4, local.findViewById(R.id.local_disk_count_avi).getLayoutParams().width);

		// tap: pause; the segment under way still arrives, the next one waits
		tap(list, 0);
		// The pause flag is set at once by the tap, even though the held segment is still in
		// flight.
		assertTrue(d.isPause);
		assertEquals("暂停中", rowText(list, 0, R.id.txt_local_status));
		// Releasing seg1 lets that fetch finish. The current count reaches 2, but the third
		// segment must not start while the download is paused.
		gate.countDown();
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return d.getmCurr() == 2;
			}
		}, 30000));
		// Gives any wrongly started third fetch time to show up before progress is read. "66%,2,3"
		// is 2 of 3 segments, with 200/3 truncated to 66.
		Thread.sleep(300);
		assertEquals("66%,2,3", d.getProcess());
		// The pause is also saved in the database row, as 1.
		assertEquals(1, row("2001001").pause);

		// tap: resume, to the end
		tap(list, 0);
		// The second tap resumes the download, which runs until the database row reads finished.
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return "下载已完成".equals(row("2001001").process);
			}
		}, 30000));
		DownloadingDO saved = row("2001001");
		assertEquals(3, saved.curr);
		assertEquals(0, saved.pause);
		File dir = new File(saved.localUrl);
		File playlist = new File(saved.localUrl + ".m3u8");
		// Three segment files sit in the directory named by localUrl. The 376 bytes of 2.ts are
		// two 188-byte transport stream packets.
		assertEquals(3, dir.list().length);
		assertEquals(376, new File(dir, "2.ts").length());
		String m3u8 = new String(Files.readAllBytes(playlist.toPath()), "UTF-8");
		// The local playlist beside the directory names its segments as code/N.ts and is closed
		// with ENDLIST after the last 2.0-second entry.
		assertTrue(m3u8, m3u8.contains("#EXTINF:2.0,\n2001001/2.ts\n#EXT-X-ENDLIST"));

		// the finished row plays the local copy
		Intent play = clickRow(local, list, 0);
		// clickRow returns the intent the tap started. Its extras are checked to be the local-copy
		// playback values.
		assertEquals(WasuDetailPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(7, play.getIntExtra("mFrom", 0));
		assertEquals("2001001", ((Content) play.getSerializableExtra("DETAIL")).getCode());
		assertEquals("1000679", ((CategoryDO) play.getSerializableExtra("DATA")).cid);

		// delete: files, row and download go
		local.findViewById(R.id.edit).performClick();
		// Lets edit mode bind its check boxes before row 0 is checked and the delete control is
		// pressed.
		idle();
		list.getChildAt(0).findViewById(R.id.local_more_item_check).performClick();
		local.findViewById(R.id.delete_count_ly).performClick();
		assertFalse(dir.exists());
		assertFalse(playlist.exists());
		assertNull(row("2001001"));
		assertTrue(Constants.downloads.isEmpty());
		// With the only row gone, the empty-list view shows.
		assertEquals(View.VISIBLE, local.findViewById(R.id.all_none).getVisibility());
	}

	/** After a restart a finished row has no Download; tapping it opens one player, whatever else runs. */
	@Test
	public void finishedRowOpensOnePlayerAndDeleteStopsARunningDownload() throws Exception {
		// Runs 2001002 to completion before the tab starts, and waits for both its Download and
		// its database row to read finished.
		final Download done = download("2001002", "沙漠追击");
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return "下载已完成".equals(done.getProcess()) && "下载已完成".equals(row("2001002").process);
			}
		}, 30000));
		TabActivity tab = startTab().get();
		// After the start the shared list holds no Download, so the finished 2001002 row has none
		// to match.
		assertTrue(Constants.downloads.isEmpty());
		// 2001001 is not gated and runs freely. 2001003 is gated and is left blocked at seg1.
		download("2001001", "天山雪莲");
		gate("2001003");
		final Download running = download("2001003", "星海迷航");
		assertTrue(idleUntil(askedSeg1(), 30000));
		LocalActivity local = openFromMine(tab, R.id.layoutDonload, LocalActivity.class);
		ListView list = (ListView) local.findViewById(R.id.local_listview);
		// Rows are shown newest first: 2001003 at 0, 2001001 at 1 and 2001002 at 2.
		assertEquals("星海迷航", rowText(list, 0, R.id.local_more_item_title));
		assertEquals("沙漠追击", rowText(list, 2, R.id.local_more_item_title));
		// a finished row's bar is full in a new row view, bound before its first layout
		View fresh = list.getAdapter().getView(2, null, list);
		// Measures with the list's exact width and an unspecified height (spec 0), then lays out,
		// so the bar width reflects what was bound before any layout.
		fresh.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), 0);
		fresh.layout(0, 0, fresh.getMeasuredWidth(), fresh.getMeasuredHeight());
		View bar = fresh.findViewById(R.id.process_current);
		// A full bar is as wide as its parent.
		assertEquals(((View) bar.getParent()).getWidth(), bar.getWidth());

		assertEquals(7, clickRow(local, list, 2).getIntExtra("mFrom", 0));
		// The earlier clickRow consumed the first started intent, so any further one would mean a
		// second player opened for the same tap.
		assertNull("a second player was opened", shadowOf(local).getNextStartedActivity());

		// Deletes row 0, which is the still-running 2001003.
		local.findViewById(R.id.edit).performClick();
		idle();
		list.getChildAt(0).findViewById(R.id.local_more_item_check).performClick();
		local.findViewById(R.id.delete_count_ly).performClick();
		assertFalse(Constants.downloads.contains(running));
		assertNull(row("2001003"));
		assertFalse(new File(Constants.baseUrl + "2001003").exists());
		// Only now is the held seg1.ts answered, after the download was deleted.
		gate.countDown();
		Thread.sleep(300);
		// The late segment is not counted, and its directory is not created again.
		assertEquals(1, running.getmCurr());
		assertFalse(new File(Constants.baseUrl + "2001003").exists());
		// Only the DownloadingDO rows of 2001001 and 2001002 remain.
		assertEquals(2, db.findAll(DownloadingDO.class).size());
	}

	/** A row deleted above a paused download: that one keeps its pause mark and its progress shows on. */
	@Test
	public void deleteAboveAPausedDownloadKeepsItsMarkAndProgress() throws Exception {
		TabActivity tab = startTab().get();
		gate("2001001");
		download("2001001", "天山雪莲");
		assertTrue(idleUntil(askedSeg1(), 30000));
		// 2001002 finishes, so it is newest at row 0 and the gated 2001001 is at row 1.
		final Download done = download("2001002", "沙漠追击");
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "下载已完成".equals(done.getProcess());
			}
		}, 30000));
		LocalActivity local = openFromMine(tab, R.id.layoutDonload, LocalActivity.class);
		ListView list = (ListView) local.findViewById(R.id.local_listview);
		assertEquals("天山雪莲", rowText(list, 1, R.id.local_more_item_title));
		// Pauses 2001001, then deletes the finished row above it, which moves the paused row to
		// position 0.
		tap(list, 1);
		local.findViewById(R.id.edit).performClick();
		idle();
		list.getChildAt(0).findViewById(R.id.local_more_item_check).performClick();
		local.findViewById(R.id.delete_count_ly).performClick();
		assertEquals("暂停中", rowText(list, 0, R.id.txt_local_status));
		// the segment under way arrives
		gate.countDown();
		// The segment that was held completes, and the row now at position 0 shows 2 of 3
		// segments.
		assertTrue(rowShows(list, 0, R.id.local_more_item_text, "66%"));
	}

	/**
	 * A series' downloads (LocalMoreActivity, rows of an older install): a row without a download is
	 * shown finished whatever row before it matched one; a delete above a paused row keeps its mark.
	 */
	@Test
	public void seriesDownloadsMarkFinishedRowsAndKeepPauseMarksOnDelete() throws Exception {
		gate("2001001");
		download("2001001", "天山雪莲");
		assertTrue(idleUntil(askedSeg1(), 30000));
		// Saved in this order under one series id. The series list shows them newest first, so
		// 2001003, 2001001, 2001009.
		for (String cid : new String[] { "2001009", "2001001", "2001003" }) {
			DownloadStoreSubDO sub = new DownloadStoreSubDO();
			sub.cid = cid;
			sub.pid = "2002001";
			sub.name = cid;
			db.save(sub);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalMoreActivity.class);
		intent.putExtra("pid", "2002001");
		LocalMoreActivity more = AppTestSupport.start(LocalMoreActivity.class, intent);
		ListView list = (ListView) more.findViewById(R.id.local_more_listview);
		// rows: 2001003 (no download), 2001001 (under way), 2001009 (no download)
		assertTrue(rowShows(list, 2, R.id.local_more_item_text, "下载已完成"));
		// Pauses the row at position 1, then deletes row 0, so the paused row moves up.
		tap(list, 1);
		more.findViewById(R.id.edit).performClick();
		idle();
		list.getChildAt(0).findViewById(R.id.local_more_item_check).performClick();
		more.findViewById(R.id.delete_count_ly).performClick();
		idle();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.local_more_item_pause).getVisibility());
	}

	/**
	 * The downloads fragment over rows of an older install: an empty series (type 2) is dropped and a
	 * type 11 series deleted with its episodes, the paused row below keeping its mark and a row
	 * without a download shown finished; a new view shows the rows again, the old one's poll gone.
	 */
	@Test
	public void downloadGroupsKeepPauseMarksAndDeleteWithTheirEpisodes() throws Exception {
		TabActivity tab = startTab().get();
		gate("2001001");
		Download d = download("2001001", "天山雪莲");
		assertTrue(idleUntil(askedSeg1(), 30000));
		// Paused directly on the Download rather than through a row tap.
		d.pauseDownloading();
		// shown newest first: 2002006 (2, empty), 2002005 (11), 2001002 (no episode text), 2001001, 2001003
		String[][] rows = { { "2001003", "1" }, { "2001001", "1" }, { "2001002", "1" }, { "2002005", "11" }, { "2002006", "2" } };
		for (String[] r : rows) {
			DownloadStoreDO row = new DownloadStoreDO();
			row.cid = r[0];
			row.name = r[0];
			row.type = r[1];
			row.episode = "2001002".equals(r[0]) ? null : "";
			db.save(row);
		}
		// The single episode of series 2002005, which must go when that series is deleted.
		DownloadStoreSubDO sub = new DownloadStoreSubDO();
		sub.pid = "2002005";
		db.save(sub);
		LocalFragment f = new LocalFragment();
		// commitNow builds the fragment's view at once, so its list can be read on the next line.
		tab.getSupportFragmentManager().beginTransaction().add(R.id.content, f).commitNow();
		ListView list = (ListView) f.getView().findViewById(R.id.local_listview);
		// The empty type 2 series is dropped, leaving 2002005, 2001002, 2001001, 2001003, so
		// 2001001 is at row 2.
		assertEquals("2001001", rowText(list, 2, R.id.local_more_item_title));
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.local_more_item_pause).getVisibility());
		assertTrue(rowShows(list, 3, R.id.local_more_item_text, "下载已完成"));

		f.getView().findViewById(R.id.edit).performClick();
		idle();
		// Checks 2002005 and 2001002 and deletes both. The paused 2001001 moves to row 0.
		list.getChildAt(0).findViewById(R.id.local_more_item_check).performClick();
		list.getChildAt(1).findViewById(R.id.local_more_item_check).performClick();
		f.getView().findViewById(R.id.delete_count_ly).performClick();
		idle();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.local_more_item_pause).getVisibility());
		assertEquals(0, db.findAll(Selector.from(DownloadStoreSubDO.class).where("pid", "=", "2002005")).size());

		// Detaching destroys the view. The private handler and poll runnable are read by
		// reflection to show the poll is no longer queued.
		tab.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
		Field handler = LocalFragment.class.getDeclaredField("handler");
		Field poll = LocalFragment.class.getDeclaredField("runnable");
		handler.setAccessible(true);
		poll.setAccessible(true);
		assertFalse(((Handler) handler.get(f)).hasCallbacks((Runnable) poll.get(f)));
		// Re-attaching builds a new view, whose list shows the remaining rows again with 2001001
		// first.
		tab.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
		list = (ListView) f.getView().findViewById(R.id.local_listview);
		assertEquals("2001001", rowText(list, 0, R.id.local_more_item_title));
	}

	/**
	 * Thread count 1 saved on the Mine tab, from the next start: while one download's segment is
	 * under way, another waits.
	 */
	@Test
	public void savedThreadCountOneRunsOneDownloadAtATimeFromTheNextStart() throws Exception {
		TabActivity tab = startTab().get();
		// Opens the Mine tab. The one-thread option is looked up from the window's decor view and
		// pressed to save the count.
		tab.findViewById(R.id.tab4).performClick();
		idle();
		tab.getWindow().getDecorView().findViewById(R.id.thread_one).performClick();
		closeAll();
		// the next start: a new process's pool, then the application starts
		Constants.httpUtils.configRequestThreadPoolSize(3);
		RuntimeEnvironment.getApplication().onCreate();
		try {
			gate("2001001");
			final Download first = download("2001001", "天山雪莲");
			assertTrue(idleUntil(askedSeg1(), 30000));
			final Download second = download("2001002", "沙漠追击");
			// with more threads it would fetch its segments meanwhile
			assertFalse(idleUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !"0%,0,3".equals(second.getProcess());
				}
			}, 2000));
			gate.countDown();
			assertTrue(idleUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "下载已完成".equals(first.getProcess()) && "下载已完成".equals(second.getProcess());
				}
			}, 30000));
		} finally {
			// Puts the pool back to three threads so later tests are not limited to one.
			Constants.httpUtils.configRequestThreadPoolSize(3);
		}
	}

	/**
	 * Poll condition for idleUntil: true once the gated seg1.ts request has reached the server.
	 */
	private Callable<Boolean> askedSeg1() {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return asked.getCount() == 0;
			}
		};
	}

	/** As the detail page's download button: the playlist's segments (what 2004), then a Download. */
	private Download download(String code, String name) {
		// Collects the obj of each what 2004 message posted to the main looper. The wait below
		// ends on the first one.
		final List<Object> replies = new ArrayList<Object>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2004) {
					replies.add(msg.obj);
				}
			}
		};
		List<String> tsUrls = new ArrayList<String>();
		String url = VOD + code + "/index.m3u8";
		// Fills tsUrls from the playlist and reports through the handler.
		Download.parseStringFromUrl(url, tsUrls, handler, code);
		assertTrue(idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return replies.size() > 0;
			}
		}, 30000));
		assertEquals(VOD + code + "/seg2.ts", tsUrls.get(2));
		// The download directory is Constants.baseUrl + code, which the delete tests check. Adding
		// the Download to the shared list makes it visible to the screens.
		Download d = new Download(Constants.baseUrl + code, url, tsUrls, code, 0, "", name, "", "");
		Constants.downloads.add(d);
		return d;
	}

	private void gate(String code) {
		LocalServer.override("/vod/" + code + "/seg1.ts", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// Counts down asked before blocking, so the test can see the request while it is
				// held.
				asked.countDown();
				try {
					// Waits at most 20 seconds. If the gate never opens, the segment is served
					// anyway, so the download is not left hanging.
					gate.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				InputStream in = DownloadsTest.class.getClassLoader().getResourceAsStream("stubdata/hls/seg1.ts");
				byte[] b = new byte[376];
				int n = 0;
				// read may return fewer bytes than asked, so the loop keeps reading until all 376
				// are filled.
				while (n < b.length) {
					n += in.read(b, n, b.length - n);
				}
				in.close();
				// The declared length matches the 376 bytes written.
				ex.sendResponseHeaders(200, b.length);
				OutputStream out = ex.getResponseBody();
				out.write(b);
				out.close();
			}
		});
	}

	private DownloadingDO row(String code) throws Exception {
		// First DownloadingDO row with this cid. The tests assert null once the row is deleted.
		return db.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", code));
	}

	private static void tap(ListView list, int position) {
		// The item id passed is the position. idle() then runs the posted UI work, so the row text
		// is updated before the next assertion.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}
}
