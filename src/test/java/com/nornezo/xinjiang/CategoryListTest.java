/*
 * Runs the category list screen under Robolectric against the local server. setUp starts the
 * server and the tab screen and clicks its second tab. Each test then opens a category by clicking
 * its cell in grid_main and starting the activity that click launched. It polls the two sort pages
 * until their names match what the server returns. Failures set with AppTestSupport.fail are
 * LocalServer overrides, which clearOverrides undoes both inside a test and in tearDown, so a
 * failing path never carries over to the next test.
 */
package com.nornezo.xinjiang;

import static com.nornezo.xinjiang.AppTestSupport.closeAll;
import static com.nornezo.xinjiang.AppTestSupport.find;
import static com.nornezo.xinjiang.AppTestSupport.idle;
import static com.nornezo.xinjiang.AppTestSupport.names;
import static com.nornezo.xinjiang.AppTestSupport.next;
import static com.nornezo.xinjiang.AppTestSupport.pull;
import static com.nornezo.xinjiang.AppTestSupport.start;
import static com.nornezo.xinjiang.AppTestSupport.startTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.xinjiang.fragment.AssertListFragment;
import com.nornezo.xinjiang.fragment.AssertPagersFragment;
import com.nornezo.xinjiang.fragment.LivePagersFragment;
import com.nornezo.xinjiang.model.CategoryDO;
import com.unicom.idiandian.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.LocalServer;

/**
 * The category list (panel 29), opened from the main screen's category grid, against the local
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CategoryListTest {

	/**
	 * Expected names of page one of the time-sorted page (SORT 0): twelve entries, a full page.
	 * Tests extend it with concat() to get the three names page two appends.
	 */
	private static final List<String> BY_TIME = Arrays.asList("天山雪莲", "沙漠追击", "星海迷航", "午夜来电",
			"开心驼队", "边关烽火", "港湾往事", "极速车神", "时间旅人", "葡萄沟的夏天", "丛林秘境", "长城守望");

	/**
	 * The tab activity started in setUp; open() reads its category grid and the intents it fires.
	 */
	private TabActivity tab;

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		tab = startTab().get();
		// The second tab's click posts work to the main looper, and idle() runs it before any test
		// looks up a category.
		tab.findViewById(R.id.tab2).performClick();
		idle();
	}

	@After
	public void tearDown() {
		// Clears the overrides before closing the activities, so a path failed by a test that
		// stopped early does not make later requests fail.
		LocalServer.clearOverrides();
		closeAll();
	}

	@Test
	public void titleTwoSortedPagesPageTwoAndAnItemOpensTheDetail() {
		AssertListActivity list = open("电影");
		assertEquals("电影", ((TextView) list.findViewById(R.id.top_name)).getText().toString());
		// Both sort pages exist at once on the list screen: by time (SORT 0) and by hits (SORT 1),
		// the same catalog in two orders.
		final AdapterView<?> byTime = grid(list, 0);
		final AdapterView<?> byHits = grid(list, 1);
		waitForNames(byTime, BY_TIME);
		waitForNames(byHits, Arrays.asList("极速车神", "开心驼队", "沙漠追击", "时间旅人", "星海迷航", "火星救援队",
				"边关烽火", "长城守望", "天山雪莲", "港湾往事", "夜雨追凶", "午夜来电"));

		// a pull-up that fails loads nothing and leaves page two to the next one
		final PullToRefreshBase<?> pullTime = (PullToRefreshBase<?>) byTime.getParent().getParent();
		// Every request to the catalog path now fails, so the pull-up below gets an error reply.
		AppTestSupport.fail("/media_catalog/catalog");
		pull(pullTime, false);
		// Waits up to 10 s for the pull view to leave its refreshing state, which shows the error
		// was handled rather than left hanging.
		assertTrue(AppTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !pullTime.isRefreshing();
			}
		}, 10000));
		LocalServer.clearOverrides();
		pull(pullTime, false);
		// With the server answering again, the next pull appends page two: 12 + 3 = 15 names. The
		// failed pull therefore did not move the page counter past page two.
		waitForNames(byTime, concat(BY_TIME, "夜雨追凶", "草原之歌", "火星救援队"));

		// Position 1 is the second name in BY_TIME, so the detail intent must carry that Content
		// under DETAIL and the category under DATA.
		byTime.performItemClick(byTime.getChildAt(1), 1, 1);
		Intent detail = next(list, WasuDetailPlayerActivity.class);
		assertEquals("沙漠追击", ((Content) detail.getSerializableExtra("DETAIL")).getName());
		assertEquals("1000679", ((CategoryDO) detail.getSerializableExtra("DATA")).cid);

		// The search button on the list starts SearchActivity; next() reads the intent the click
		// started.
		list.findViewById(R.id.live_search).performClick();
		next(list, SearchActivity.class);
	}

	@Test
	public void theFilterListsTheCategorysOptionsAndReloadsBothPagesFromPageOne() {
		AssertListActivity list = open("电影");
		AdapterView<?> byTime = grid(list, 0);
		AdapterView<?> byHits = grid(list, 1);
		waitForNames(byTime, BY_TIME);
		// Loads page two first, so the filter reloads below can be seen to start again from page
		// one instead of adding to 15 names.
		pull((View) byTime.getParent().getParent(), false);
		waitForNames(byTime, concat(BY_TIME, "夜雨追凶", "草原之歌", "火星救援队"));

		list.findViewById(R.id.series_filter).performClick();
		// Robolectric keeps the last popup the app showed; the filter button's popup is read from
		// there.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Rows come out in layout order: type, area, and a third row of seven options.
		List<List<String>> rows = rows(popup.getContentView());
		assertEquals(Arrays.asList("全部", "战争", "动作", "爱情", "科幻", "恐怖", "喜剧", "其他"), rows.get(0));
		assertEquals(Arrays.asList("全部", "内地", "港台", "韩日", "欧美", "东南亚", "其他"), rows.get(1));
		assertEquals(7, rows.get(2).size());

		// Picking a type reloads both pages with only the matching items, each in its own order.
		find(popup.getContentView(), "动作").performClick();
		waitForNames(byTime, Arrays.asList("沙漠追击", "极速车神"));
		waitForNames(byHits, Arrays.asList("极速车神", "沙漠追击"));
		TextView name = (TextView) list.findViewById(R.id.series_filter_name);
		// While any option other than 全部 is chosen, the filter label is drawn in tab_text_off;
		// once every row is back on 全部 it returns to text_series.
		assertEquals(list.getResources().getColor(R.color.tab_text_off), name.getCurrentTextColor());

		// Choices in different rows combine: 动作 and 欧美 together leave one film.
		find(popup.getContentView(), "欧美").performClick();
		waitForNames(byTime, Arrays.asList("极速车神"));
		// a filter that matches nothing empties the page and shows its empty view
		find(popup.getContentView(), "恐怖").performClick();
		// A page with no items still gets an adapter, so waitForNames can see the empty list, and
		// the grid's empty view becomes visible.
		waitForNames(byTime, new ArrayList<String>());
		assertEquals(View.VISIBLE, byTime.getEmptyView().getVisibility());

		// back to every type and area: the whole category again
		find(popup.getContentView(), "全部").performClick();
		// Type is back on 全部 while area stays 欧美, which leaves three films.
		waitForNames(byTime, Arrays.asList("星海迷航", "极速车神", "火星救援队"));
		((TextView) ((ViewGroup) find(popup.getContentView(), "欧美").getParent()).getChildAt(0)).performClick();
		waitForNames(byTime, BY_TIME);
		assertEquals(list.getResources().getColor(R.color.text_series), name.getCurrentTextColor());
	}

	@Test
	public void liveAndNewsCategoriesShowTheirPagers() {
		// 直播, 北大荒 and 娱乐 open a LivePagersFragment with their own title; 微电影 opens an
		// AssertPagersFragment instead.
		for (String category : new String[] {"直播", "北大荒", "娱乐"}) {
			AssertListActivity list = open(category);
			assertEquals(category, ((TextView) list.findViewById(R.id.top_name)).getText().toString());
			assertTrue(category, content(list) instanceof LivePagersFragment);
		}
		assertTrue(content(open("微电影")) instanceof AssertPagersFragment);

		// no category id: the live list its title names; its view built again keeps one title and
		// one page per folder
		AssertListActivity list = start(AssertListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AssertListActivity.class));
		assertEquals("直播", ((TextView) list.findViewById(R.id.top_name)).getText().toString());
		final Fragment live = content(list);
		// Two passes: the view as first built, then the same fragment after recreateView. Equal
		// counts show a rebuilt view does not add a second set of titles or pages.
		for (int i = 0; i < 2; i++) {
			if (i > 0) {
				AppTestSupport.recreateView(live);
			}
			// The pager's adapter is set only after the folder reply arrives, hence the longer 30
			// s wait.
			assertTrue(AppTestSupport.idleUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ((ViewPager) live.getView().findViewById(R.id.pager1)).getAdapter() != null;
				}
			}, 30000));
			// Three folders give three pages in pager1 and three title views in layout01.
			assertEquals(3, ((ViewPager) live.getView().findViewById(R.id.pager1)).getAdapter().getCount());
			assertEquals(3, ((ViewGroup) live.getView().findViewById(R.id.layout01)).getChildCount());
		}
	}

	// ---- helpers ----

	/** Taps the category in the main screen's grid and starts the list it opens. */
	private AssertListActivity open(String category) {
		// Matches CategoryDO.name over the whole adapter. The click makes the tab fire an intent,
		// which start() turns into a running AssertListActivity.
		GridView grid = (GridView) tab.findViewById(R.id.grid_main);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (category.equals(((CategoryDO) grid.getAdapter().getItem(i)).name)) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				return start(AssertListActivity.class, next(tab, AssertListActivity.class));
			}
		}
		// Reached when no cell has the name, so a missing category fails here instead of with a
		// null later.
		throw new AssertionError("no category " + category);
	}

	private static Fragment content(AssertListActivity list) {
		// The fragment in the R.id.content container; its type shows which kind of list the
		// category opened.
		return list.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** The grid of the page sorted by sort (0 time, 1 hits). */
	private static AdapterView<?> grid(AssertListActivity list, int sort) {
		// Each sort page is a child AssertListFragment whose SORT argument names its order. Its
		// grid is the refreshable view inside the PullToRefreshBase with id grid_series.
		for (Fragment f : content(list).getChildFragmentManager().getFragments()) {
			if (f instanceof AssertListFragment && f.getArguments().getInt("SORT") == sort) {
				return (AdapterView<?>) ((PullToRefreshBase<?>) f.getView().findViewById(R.id.grid_series))
						.getRefreshableView();
			}
		}
		throw new AssertionError("no page " + sort);
	}

	/**
	 * Polls for up to 10 s and ignores waitUntil's result. The assertEquals that follows then
	 * reports the names actually shown when the wait runs out.
	 */
	private static void waitForNames(final AdapterView<?> grid, final List<String> names) {
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter() != null && names(grid).equals(names);
			}
		}, 10000);
		assertEquals(names, names(grid));
	}

	private static List<String> concat(List<String> list, String... more) {
		// Copies the list first, so BY_TIME is never changed by adding to it.
		List<String> all = new ArrayList<String>(list);
		all.addAll(Arrays.asList(more));
		return all;
	}

	/** The texts of every row of options in the popup. */
	private static List<List<String>> rows(View view) {
		List<List<String>> rows = new ArrayList<List<String>>();
		// A LinearLayout whose first child is a TextView counts as one row, read child by child.
		// Any other ViewGroup is searched child by child, so rows keep their layout order. Any
		// other view adds nothing.
		if (view instanceof LinearLayout && ((LinearLayout) view).getChildCount() > 0
				&& ((LinearLayout) view).getChildAt(0) instanceof TextView) {
			List<String> row = new ArrayList<String>();
			for (int i = 0; i < ((LinearLayout) view).getChildCount(); i++) {
				row.add(((TextView) ((LinearLayout) view).getChildAt(i)).getText().toString());
			}
			rows.add(row);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
			}
		}
		return rows;
	}
}
