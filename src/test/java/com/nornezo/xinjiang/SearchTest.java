/*
 * Robolectric tests for the search screen and its results screen against LocalServer. They cover
 * the search history, which is stored in the s_history preference as words each followed by "~~",
 * the hot-word grid, the empty-input toast, the result tabs with paging by pull-up, and opening a
 * detail page, an article and playback. setUp starts the server and empties the saved history;
 * tearDown clears overrides and closes every activity. The helpers open search from the main
 * screen, type and submit a word, wait for the loading dialog to end, and find a result page by
 * its tag.
 */
package com.nornezo.xinjiang;

import static com.nornezo.xinjiang.AppTestSupport.closeAll;
import static com.nornezo.xinjiang.AppTestSupport.idle;
import static com.nornezo.xinjiang.AppTestSupport.idleUntil;
import static com.nornezo.xinjiang.AppTestSupport.loading;
import static com.nornezo.xinjiang.AppTestSupport.names;
import static com.nornezo.xinjiang.AppTestSupport.next;
import static com.nornezo.xinjiang.AppTestSupport.pull;
import static com.nornezo.xinjiang.AppTestSupport.start;
import static com.nornezo.xinjiang.AppTestSupport.startTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.xinjiang.fragment.SearchTwFragment;
import com.nornezo.xinjiang.fragment.SearchVideoFragment;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.StoragePreference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.unicom.idiandian.R;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.LocalServer;

/**
 * Search (panel 16) and its results (17), opened from the main screen's search icon, against the
 * local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SearchTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		// Each test starts with an empty history, so the stored strings it asserts begin from
		// nothing.
		StoragePreference.ShareInstance().put("s_history", "");
	}

	@After
	public void tearDown() {
		LocalServer.clearOverrides();
		closeAll();
	}

	@Test
	public void historyKeepsFiveNewestFirstDeletesClearsAndSurvivesRestart() {
		SearchActivity search = openSearch();
		// After 六 the five newest are 二 三 四 五 六, since 一 drops out; searching 三 again moves it to
		// the end, which gives the stored order 二 四 五 六 三.
		for (String w : new String[] {"一", "二", "三", "四", "五", "六", "三"}) {
			search(search, w);
			assertEquals(w, next(search, SearchMoreActivity.class).getStringExtra("search_name"));
		}
		assertEquals("二~~四~~五~~六~~三~~", StoragePreference.ShareInstance().get("s_history"));

		// a new process starts with an empty list and the main screen reads it back
		closeAll();
		// Emptying the static list stands for a new process, so the screen must rebuild its rows
		// from the preference, newest first and followed by the clear row.
		Constants.searchHistoryWords.clear();
		search = openSearch();
		assertEquals(Arrays.asList("三", "六", "五", "四", "二", "清除搜索记录"), history(search));

		LinearLayout rows = (LinearLayout) search.findViewById(R.id.search_his_ly);
		((View) rowOf(rows, "四").findViewById(R.id.his_delete)).performClick();
		assertEquals(Arrays.asList("三", "六", "五", "二", "清除搜索记录"), history(search));
		assertEquals("二~~五~~六~~三~~", StoragePreference.ShareInstance().get("s_history"));

		rowOf(rows, "六").performClick();
		assertEquals("六", next(search, SearchMoreActivity.class).getStringExtra("search_name"));

		// The tap target for clearing is the name view inside that row.
		rowOf(rows, "清除搜索记录").findViewById(R.id.search_his_name).performClick();
		assertEquals(0, rows.getChildCount());
		assertEquals("", StoragePreference.ShareInstance().get("s_history"));
		closeAll();
		// A word added to the static list after clearing must not show, because the preference is
		// empty.
		Constants.searchHistoryWords.add("stale");
		assertTrue(history(openSearch()).isEmpty());
	}

	@Test
	public void hotWordsComeFromTheServerAndATapSearchesThem() {
		SearchActivity search = openSearch();
		final GridView grid = (GridView) search.findViewById(R.id.grid_search_hot);
		// Hot words arrive asynchronously; the adapter is polled for up to 10 seconds.
		assertTrue(AppTestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		}, 10000));
		// the ten most searched words, most searched first
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("丝路传奇", text(grid, 0));
		assertEquals("天山雪莲", text(grid, 1));
		assertEquals("开心驼队", text(grid, 9));
		assertFalse(loading());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("天山雪莲", next(search, SearchMoreActivity.class).getStringExtra("search_name"));
		// A tapped hot word is also added to the history.
		assertEquals("天山雪莲~~", StoragePreference.ShareInstance().get("s_history"));
	}

	@Test
	public void anEmptyBoxToastsAndAWordOpensTheResults() {
		SearchActivity search = openSearch();
		// Input made only of spaces counts as empty: a toast appears, nothing is started and the
		// history stays empty.
		search(search, "   ");
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals("", StoragePreference.ShareInstance().get("s_history"));

		// the keyboard's search key: the history gets the trimmed word, the results the typed text
		EditText input = (EditText) search.findViewById(R.id.search_input);
		input.setText(" 丝路 ");
		// Simulates the keyboard's search action instead of the icon tap.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(" 丝路 ", next(search, SearchMoreActivity.class).getStringExtra("search_name"));
		assertEquals("丝路~~", StoragePreference.ShareInstance().get("s_history"));
	}

	@Test
	public void resultsHideEmptyTabsPageOnAndOpenDetailAndArticle() {
		SearchActivity search = openSearch();
		search(search, "丝路");
		SearchMoreActivity more = start(SearchMoreActivity.class, next(search, SearchMoreActivity.class));
		waitForResults(more);
		assertEquals(View.GONE, more.findViewById(R.id.all_none).getVisibility());
		// no film carries the word; a series, a column and a picture story do
		assertEquals(View.GONE, more.findViewById(R.id.search_more_filter2).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.search_more_filter3).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.search_more_filter4).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.search_more_filter5).getVisibility());
		// The pager holds one page per visible tab, which here is three.
		assertEquals(3, ((android.support.v4.view.ViewPager) more.findViewById(R.id.viewpager)).getAdapter().getCount());

		SearchVideoFragment series = (SearchVideoFragment) page(more, "dsj");
		PullToRefreshBase<?> grid = (PullToRefreshBase<?>) series.getView().findViewById(R.id.grid_series);
		final AdapterView<?> cells = (AdapterView<?>) grid.getRefreshableView();
		// thirteen series carry the word: the first page holds twelve, pulling up appends the last
		List<String> page1 = names(cells);
		assertEquals(12, page1.size());
		assertEquals("丝路传奇", page1.get(0));
		pull(grid, false);
		// Polls until the thirteenth name appears, then idles so the refresh state settles before
		// isRefreshing is checked.
		assertTrue(AppTestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return names(cells).size() > 12;
			}
		}, 10000));
		idle();
		assertFalse(grid.isRefreshing());
		// The appended page must keep the first twelve names in place and in order.
		assertEquals(page1, names(cells).subList(0, 12));
		assertEquals(Arrays.asList("丝路归途"), names(cells).subList(12, names(cells).size()));
		// the view built again shows every page loaded
		AppTestSupport.recreateView(series);
		assertEquals(13, names(cells).size());

		cells.performItemClick(cells.getChildAt(0), 0, 0);
		Intent detail = next(more, WasuDetailPlayerActivity.class);
		assertEquals("丝路传奇", ((Content) detail.getSerializableExtra("DETAIL")).getName());
		assertEquals("1000681", ((CategoryDO) detail.getSerializableExtra("DATA")).cid);

		// Selecting the tab creates the article page's view, which page() requires to be non-null.
		more.findViewById(R.id.search_more_filter5).performClick();
		idle();
		SearchTwFragment tw = (SearchTwFragment) page(more, "tw");
		AdapterView<?> list = (AdapterView<?>) ((PullToRefreshBase<?>) tw.getView().findViewById(R.id.list_series)).getRefreshableView();
		assertEquals(Arrays.asList("丝路博览会"), names(list));
		int first = indexOf(list, "丝路博览会");
		// The position comes from the adapter items, not from the laid-out children, so no child
		// view is passed.
		list.performItemClick(null, first, first);
		Intent article = next(more, NewsDetailActivity.class);
		assertEquals("丝路博览会", ((Content) article.getSerializableExtra("DETAIL")).getName());
		assertEquals("1000672", article.getStringExtra("FOLDER_CODE"));

		// a pull-up that fails leaves page two to the next one, which finds no more rows and keeps
		// the rows shown, also in the view built again
		final PullToRefreshBase<?> twPull = (PullToRefreshBase<?>) tw.getView().findViewById(R.id.list_series);
		// Only the next catalog request fails; after the overrides are cleared, the following pull
		// must ask for page 2 again, which shows the failed page was not counted as loaded.
		AppTestSupport.fail("/wasu_catalog/catalog");
		pull(twPull, false);
		assertTrue(idleUntil(() -> !twPull.isRefreshing(), 10000));
		LocalServer.clearOverrides();
		pull(twPull, false);
		assertTrue(idleUntil(() -> !twPull.isRefreshing(), 10000));
		List<String> posted = LocalServer.posted("/wasu_catalog/catalog");
		assertTrue(posted.get(posted.size() - 1).contains("page=\"2\""));
		AppTestSupport.recreateView(tw);
		assertEquals(Arrays.asList("丝路博览会"), names(list));
		// a category id that names no category empties the grid
		series.initFragment("0");
		assertEquals(0, cells.getAdapter().getCount());
	}

	@Test
	@Config(shadows = AppTestSupport.ShadowVideoSurface.class)
	public void aShortVideoResultOpensAsAFilmAndPlays() {
		// A signed-in user and Wi-Fi are set before the flow that ends in playback.
		StoragePreference.ShareInstance().put("UserInfo", AppTestSupport.newPhone());
		AppTestSupport.wifi(true);
		SearchActivity search = openSearch();
		search(search, "大美");
		SearchMoreActivity more = start(SearchMoreActivity.class, next(search, SearchMoreActivity.class));
		waitForResults(more);
		more.findViewById(R.id.search_more_filter4).performClick();
		idle();
		SearchVideoFragment shorts = (SearchVideoFragment) page(more, "dsp");
		AdapterView<?> cells = (AdapterView<?>) ((PullToRefreshBase<?>) shorts.getView().findViewById(R.id.grid_series))
				.getRefreshableView();
		assertEquals(Arrays.asList("大美天池", "大美巴扎"), names(cells));
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		Intent intent = next(more, WasuDetailPlayerActivity.class);
		assertEquals("1000688", intent.getStringExtra("SEARCH_FOLDER"));
		final String url = "http://203.0.113.16/vod/2003005/index.m3u8";
		// Registers the stream that the player is expected to open; playing status is polled below
		// for up to 30 seconds.
		AppTestSupport.media(url, 60000);
		ActivityController<WasuDetailPlayerActivity> detail = AppTestSupport.openDetail(
				(CategoryDO) intent.getSerializableExtra("DATA"), (Content) intent.getSerializableExtra("DETAIL"), intent);
		try {
			assertTrue(AppTestSupport.idleUntil(() -> CommonFunc.getCPlayer() != null
					&& url.equals(CommonFunc.getCPlayer().getPlayerURL())
					&& CommonFunc.getCPlayer().getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING, 30000));
		} finally {
			// Runs even when the wait fails, so the player and the activity do not outlive the
			// test.
			detail.pause().stop().destroy();
		}
	}

	@Test
	public void noResultsOrAFailedSearchShowTheEmptyViewAndCloseTheDialog() {
		// Opens the results screen directly with an Intent from results(), skipping the search
		// screen.
		SearchMoreActivity more = start(SearchMoreActivity.class, results("没有这个词"));
		waitForResults(more);
		assertEquals(View.VISIBLE, more.findViewById(R.id.all_none).getVisibility());
		for (int id : new int[] {R.id.search_more_filter2, R.id.search_more_filter3, R.id.search_more_filter4,
				R.id.search_more_filter5}) {
			assertEquals(View.GONE, more.findViewById(id).getVisibility());
		}
		closeAll();

		// the search service fails: every tab still reports, so the loading dialog closes
		LocalServer.override("/wasu_catalog/catalog", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// A length of -1 sends the 500 status with no response body.
				ex.sendResponseHeaders(500, -1);
				ex.close();
			}
		});
		more = start(SearchMoreActivity.class, results("丝路"));
		waitForResults(more);
		assertEquals(View.VISIBLE, more.findViewById(R.id.all_none).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.search_more_filter3).getVisibility());
	}

	// ---- helpers ----

	/** The main screen, as the launcher leaves it, and its search icon. */
	private SearchActivity openSearch() {
		// Opens the main screen, taps its search icon and starts the SearchActivity from the
		// Intent this produced.
		TabActivity tab = startTab().get();
		tab.findViewById(R.id.top_search).performClick();
		return start(SearchActivity.class, next(tab, SearchActivity.class));
	}

	private Intent results(String word) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchMoreActivity.class);
		intent.putExtra("search_name", word);
		return intent;
	}

	private static void search(SearchActivity search, String word) {
		((EditText) search.findViewById(R.id.search_input)).setText(word);
		search.findViewById(R.id.search_icon).performClick();
	}

	private static void waitForResults(final SearchMoreActivity more) {
		// Polls for up to 10 seconds until the loading dialog is gone, then idles so UI work
		// posted with the results runs before assertions.
		assertTrue(AppTestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !loading();
			}
		}, 10000));
		idle();
	}

	private static Fragment page(SearchMoreActivity more, String tag) {
		for (Fragment f : more.getSupportFragmentManager().getFragments()) {
			// Any fragment that is not a SearchVideoFragment is cast to SearchTwFragment, so only
			// these two types may be present; only a page with a view matches, and no match fails
			// the test.
			String t = f instanceof SearchVideoFragment ? ((SearchVideoFragment) f).tag : ((SearchTwFragment) f).tag;
			if (tag.equals(t) && f.getView() != null) {
				return f;
			}
		}
		throw new AssertionError("no page " + tag);
	}

	/**
	 * Reads the names in row order, including the clear row when it is present.
	 */
	private static List<String> history(SearchActivity search) {
		List<String> list = new ArrayList<String>();
		ViewGroup rows = (ViewGroup) search.findViewById(R.id.search_his_ly);
		for (int i = 0; i < rows.getChildCount(); i++) {
			list.add(((TextView) rows.getChildAt(i).findViewById(R.id.search_his_name)).getText().toString());
		}
		return list;
	}

	private static View rowOf(ViewGroup rows, String word) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (word.equals(((TextView) row.findViewById(R.id.search_his_name)).getText().toString())) {
				return row;
			}
		}
		// A missing word fails the test instead of returning null.
		throw new AssertionError("no row " + word);
	}

	private static String text(GridView grid, int position) {
		// Builds a fresh view from the adapter, so it works for positions that are not laid out.
		return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
	}

	private static int indexOf(AdapterView<?> view, String name) {
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			Object o = view.getAdapter().getItem(i);
			if (o instanceof Content && name.equals(((Content) o).getName())) {
				return i;
			}
		}
		// Returns -1 when no Content item has the name.
		return -1;
	}
}
