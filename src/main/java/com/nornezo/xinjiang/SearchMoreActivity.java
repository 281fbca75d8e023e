/*
 * Shows search results for a keyword, taken from the launching intent's "search_name" extra, as up
 * to four tabbed pages in a ViewPager. Each page is a fragment that runs its own search. Each
 * fragment reports once through a finish listener, which shows or hides its tab button and raises
 * the shared count. When the fourth report arrives, setFragmentHide rebuilds the shared fragments
 * list from the visible tabs and refreshes the pager. Tab clicks map to pager positions by
 * counting the visible tabs before them, and page changes restyle the buttons so only the current
 * page's tab looks selected.
 */
package com.nornezo.xinjiang;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unicom.idiandian.R;
import com.nornezo.xinjiang.components.MyProgressDialog;
import com.nornezo.xinjiang.components.OnSearchFinishListener;
import com.nornezo.xinjiang.fragment.SearchTwFragment;
import com.nornezo.xinjiang.fragment.SearchVideoFragment;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.StatisticsTools;

import java.util.ArrayList;
import java.util.List;

public class SearchMoreActivity extends RootFragmentActivity implements
		View.OnClickListener {

	Context mContext;

	@ViewInject(R.id.btn_back)
	private ImageView back = null;
	@ViewInject(R.id.tv_top_name)
	private TextView topName = null;
	// 电影
	@ViewInject(R.id.search_more_filter2)
	private Button filter_dy = null;
	// 电视剧
	@ViewInject(R.id.search_more_filter3)
	private Button filter_dsj = null;
	// 短视频
	@ViewInject(R.id.search_more_filter4)
	private Button filter_dsp = null;
	@ViewInject(R.id.search_more_filter5)
	private Button filter_tw = null;

	@ViewInject(R.id.all_none)
	private LinearLayout all_none = null;
	@ViewInject(R.id.layout)
	private LinearLayout layout = null;

	private FragmentManager mFragManager;

	private String mKeyWord;

	private SearchVideoFragment mMovieFragment;
	private SearchVideoFragment mSeriesFragment;
	private SearchVideoFragment mVideoFragment;
	private SearchTwFragment mTwFragment;

	@ViewInject(R.id.viewpager)
	private ViewPager viewpager = null;
	/**
	 * Number of fragments that have reported a finished search; setFragmentHide does its work only
	 * when this reaches 4, one report per fragment.
	 */
	private int count = 0;
	/**
	 * ViewPager适配器
	 */
	private VPAdapter adapter;

	/**
	 * 碎片集合
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Each of the four tab buttons gets a quarter of the screen width, e.g. 1080 px gives 270 px
	 * each. Constants.screen_width must already be set when this activity is constructed, because
	 * the field initializer reads it at that point.
	 */
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			Constants.screen_width / 4, LinearLayout.LayoutParams.FILL_PARENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_more);
		mContext = this;
		ViewUtils.inject(this);
		mFragManager = getSupportFragmentManager();

		filter_dy.setLayoutParams(params);
		filter_dsj.setLayoutParams(params);
		filter_dsp.setLayoutParams(params);
		filter_tw.setLayoutParams(params);
		StatisticsTools.sendPgy(this);

		// With no extras at all the activity finishes. With extras but no "search_name" key,
		// mKeyWord stays null and is passed to the fragments as is.
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			if (bd.containsKey("search_name")) {
				mKeyWord = bd.getString("search_name");
			}
		} else {
			finish();
		}

		topName.setText("搜索结果");

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back leaves through PanelManage rather than calling finish().
				PanelManage.getInstance().PopView(null);
			}
		});

		filter_dy.setOnClickListener(this);
		filter_dsj.setOnClickListener(this);
		filter_dsp.setOnClickListener(this);
		filter_tw.setOnClickListener(this);

		// Shown before any search starts; setFragmentHide closes it once all four fragments have
		// reported.
		MyProgressDialog.display(getActivity());

		mMovieFragment = SearchVideoFragment.newInstance("1", "1000679",
				mKeyWord);
		// The tag is how onPageSelected tells the three video fragments apart, since their page
		// positions change after filtering.
		mMovieFragment.tag = "dy";
		mMovieFragment.setOnSearchFinishListener(new OnSearchFinishListener() {
			@Override
			public void onFinish(boolean hasResults) {
				// The listener detaches itself before counting, so that only this first report
				// from the fragment adds to count.
				mMovieFragment.removeOnSearchFinishListener();
				count++;
				if (!hasResults)
					filter_dy.setVisibility(View.GONE);
				else
					filter_dy.setVisibility(View.VISIBLE);
				setFragmentHide();
			}
		});
		mSeriesFragment = SearchVideoFragment.newInstance("2", "1000681",
				mKeyWord);
		mSeriesFragment.tag = "dsj";
		mSeriesFragment.setOnSearchFinishListener(new OnSearchFinishListener() {
			@Override
			public void onFinish(boolean hasResults) {
				mSeriesFragment.removeOnSearchFinishListener();
				count++;
				if (!hasResults)
					filter_dsj.setVisibility(View.GONE);
				else
					filter_dsj.setVisibility(View.VISIBLE);
				setFragmentHide();
			}
		});
		mVideoFragment = SearchVideoFragment
				.newInstance("6", "1000687", mKeyWord);
		mVideoFragment.tag = "dsp";
		mVideoFragment.setOnSearchFinishListener(new OnSearchFinishListener() {
			@Override
			public void onFinish(boolean hasResults) {
				mVideoFragment.removeOnSearchFinishListener();
				count++;
				if (!hasResults)
					filter_dsp.setVisibility(View.GONE);
				else
					filter_dsp.setVisibility(View.VISIBLE);
				setFragmentHide();
			}
		});
		mTwFragment = SearchTwFragment.newInstance("4", mKeyWord);
		mTwFragment.tag = "tw";
		mTwFragment.setOnSearchFinishListener(new OnSearchFinishListener() {
			@Override
			public void onFinish(boolean hasResults) {
				mTwFragment.removeOnSearchFinishListener();
				count++;
				if (!hasResults)
					filter_tw.setVisibility(View.GONE);
				else
					filter_tw.setVisibility(View.VISIBLE);
				setFragmentHide();
			}
		});

		// Initial order is movie, series, short video, then the tw fragment. setFragmentHide and
		// onClick both rely on this same order.
		fragments.add(mMovieFragment);
		fragments.add(mSeriesFragment);
		fragments.add(mVideoFragment);
		fragments.add(mTwFragment);

		adapter = new VPAdapter(getSupportFragmentManager());
		adapter.setFragments(fragments);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(0);
		// With a limit of 4 the pager creates all four pages up front, not just the neighbours of
		// the current page. count can only reach 4 if every fragment reports.
		viewpager.setOffscreenPageLimit(4);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Every button is first reset to the unselected look, and then only the button
				// matching the selected page is highlighted.
				filter_dy.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter_dsj.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter_dsp.setBackgroundResource(R.drawable.detail_no_select_bg);
				filter_tw.setBackgroundResource(R.drawable.detail_no_select_bg);

				filter_dy.setTextColor(getResources()
						.getColor(R.color.text_series));
				filter_dsj.setTextColor(getResources()
						.getColor(R.color.text_series));
				filter_dsp.setTextColor(getResources()
						.getColor(R.color.text_series));
				filter_tw.setTextColor(getResources()
						.getColor(R.color.text_series));

				// arg0 indexes the current fragments list, which may be shorter after filtering,
				// so the tab is found by tag rather than by position. Any page that is not a
				// SearchVideoFragment is the tw page.
				if (fragments.get(arg0) instanceof SearchVideoFragment) {
					final SearchVideoFragment f = (SearchVideoFragment) fragments
							.get(arg0);
					if (f.tag.equals("dy")) {
						filter_dy
								.setBackgroundResource(R.drawable.detail_select_bg);
						filter_dy.setTextColor(getResources().getColor(
								R.color.tab_text_off));
					}

					if (f.tag.equals("dsj")) {
						filter_dsj
								.setBackgroundResource(R.drawable.detail_select_bg);
						filter_dsj.setTextColor(getResources().getColor(
								R.color.tab_text_off));
					}
					if (f.tag.equals("dsp")) {
						filter_dsp
								.setBackgroundResource(R.drawable.detail_select_bg);
						filter_dsp.setTextColor(getResources().getColor(
								R.color.tab_text_off));
					}
				} else {
					filter_tw
							.setBackgroundResource(R.drawable.detail_select_bg);
					filter_tw.setTextColor(getResources().getColor(
							R.color.tab_text_off));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Runs after every report but does nothing until the fourth. It then refills fragments in the
	 * fixed tab order with only the fragments whose buttons are visible, and highlights the first
	 * visible button, since that fragment is now page 0. Example: the movie search was empty and
	 * the rest were not, so dy is GONE, the list becomes series, short video, tw, and dsj is
	 * highlighted.
	 */
	private void setFragmentHide() {
		if (count == 4) {
			MyProgressDialog.closeDialog();
			fragments.clear();
			if (filter_dy.getVisibility() == View.VISIBLE) {
				fragments.add(mMovieFragment);
				filter_dy.setBackgroundResource(R.drawable.detail_select_bg);
				filter_dy.setTextColor(getResources().getColor(
						R.color.tab_text_off));
			}
			if (filter_dsj.getVisibility() == View.VISIBLE) {
				// An empty list here means no earlier tab was visible, so this tab becomes page 0
				// and takes the selected look.
				if (fragments.size() == 0) {
					filter_dsj.setBackgroundResource(R.drawable.detail_select_bg);
					filter_dsj.setTextColor(getResources().getColor(
							R.color.tab_text_off));
				}
				fragments.add(mSeriesFragment);
			}
			if (filter_dsp.getVisibility() == View.VISIBLE) {
				if (fragments.size() == 0) {
					filter_dsp.setBackgroundResource(R.drawable.detail_select_bg);
					filter_dsp.setTextColor(getResources().getColor(
							R.color.tab_text_off));
				}
				fragments.add(mVideoFragment);
			}
			if (filter_tw.getVisibility() == View.VISIBLE) {
				if (fragments.size() == 0) {
					filter_tw
							.setBackgroundResource(R.drawable.detail_select_bg);
					filter_tw.setTextColor(getResources().getColor(
							R.color.tab_text_off));
				}
				fragments.add(mTwFragment);
			}

			// If every search came back empty, all_none stays visible. The adapter is told either
			// way, because the pager refuses a list that changed behind its back.
			if (fragments.size() != 0) {
				all_none.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_SearchMore;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Turns a tab click into a page index by counting the visible tabs to the left of the clicked
	 * one, matching the order setFragmentHide builds. Example: dy hidden while dsj and dsp are
	 * visible, so a click on tw goes to page 2.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// When the movie tab is visible it is always first, so it maps straight to page 0.
		case R.id.search_more_filter2:
			viewpager.setCurrentItem(0);
			break;
		case R.id.search_more_filter3:
			if (filter_dy.getVisibility() != View.GONE) {
				viewpager.setCurrentItem(1);
			} else {
				viewpager.setCurrentItem(0);
			}
			break;
		case R.id.search_more_filter4:
			if (filter_dy.getVisibility() != View.GONE) {
				if (filter_dsj.getVisibility() != View.GONE)
					viewpager.setCurrentItem(2);
				else
					viewpager.setCurrentItem(1);
			} else {
				if (filter_dsj.getVisibility() != View.GONE)
					viewpager.setCurrentItem(1);
				else
					viewpager.setCurrentItem(0);
			}
			break;
		case R.id.search_more_filter5:
			if (filter_dy.getVisibility() != View.GONE) {
				if (filter_dsj.getVisibility() != View.GONE) {
					if (filter_dsp.getVisibility() != View.GONE)
						viewpager.setCurrentItem(3);
					else
						viewpager.setCurrentItem(2);
				} else {
					if (filter_dsp.getVisibility() != View.GONE)
						viewpager.setCurrentItem(2);
					else
						viewpager.setCurrentItem(1);
				}
			} else {
				if (filter_dsj.getVisibility() != View.GONE) {
					if (filter_dsp.getVisibility() != View.GONE)
						viewpager.setCurrentItem(2);
					else
						viewpager.setCurrentItem(1);
				} else {
					if (filter_dsp.getVisibility() != View.GONE)
						viewpager.setCurrentItem(1);
					else
						viewpager.setCurrentItem(0);
				}
			}
			break;
		}
	}

	/**
	 * Keeps the activity's fragments list by reference, so the clear and re-adds in
	 * setFragmentHide change what getCount and getItem return. notifyDataSetChanged must follow
	 * each such change. Because getItemPosition returns POSITION_NONE, every notify makes the
	 * pager drop and re-request all pages, so pages move to their new indices.
	 */
	class VPAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> mFragments;

		public VPAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setFragments(List<Fragment> fragments) {
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			return mFragments.get(arg0);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Adds a hide for each fragment created so far to the caller's transaction, skipping nulls;
	 * the caller must commit it.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mMovieFragment != null) {
			transaction.hide(mMovieFragment);
		}
		if (mSeriesFragment != null) {
			transaction.hide(mSeriesFragment);
		}
		if (mVideoFragment != null) {
			transaction.hide(mVideoFragment);
		}
		if (mTwFragment != null) {
			transaction.hide(mTwFragment);
		}
	}
}
