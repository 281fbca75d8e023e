/*
 * Plays a two-page first-run guide that advances by itself and then opens TabActivity. mRunnable
 * counts mSkipTimes down on mHandler once every SKIP_TIME milliseconds; at zero it either moves to
 * the next page or, on the last page, sends TO_MAINACTIVITY. Selecting a page, by swipe or by the
 * runnable, resets the count so the next step comes one tick later. onDestroy drops pending
 * runnables and messages so no navigation fires after the activity is gone.
 */
package com.nornezo.xinjiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unicom.idiandian.R;
import com.nornezo.xinjiang.adapter.GuideViewPagerAdapter;
import com.nornezo.xinjiang.utils.StoragePreference;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

	private ViewPager vp;
	private GuideViewPagerAdapter vpAdapter;
	private List<View> views;
	public static final String GUID_PREF_NAME = "first_pref";

	private ImageView[] dots;
	private int currentIndex;
	private static final int SKIP_TIME = 1000;
	/**
	 * Ticks left before the current page ends; starting at 3 keeps the first page up about three
	 * seconds, while the resets to 0 make later steps take a single tick.
	 */
	private int mSkipTimes = 3;
	public static final int TO_MAINACTIVITY = 99;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		initViews();
		initDots();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mRunnable);
		mHandler.removeMessages(TO_MAINACTIVITY);
		super.onDestroy();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);

		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.guide_img1_layout, null));
		views.add(inflater.inflate(R.layout.guide_img2_layout, null));

		vpAdapter = new GuideViewPagerAdapter(views, this);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
		// The first tick is scheduled here; mHandler is a field initializer, so it already exists
		// when onCreate calls this method.
		mHandler.postDelayed(mRunnable, SKIP_TIME);
	}

	private void setGuided() {
		StoragePreference.ShareInstance().put("isFirstIn", "FALSE");
	}

	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		// The dot indicator is hidden, so no page dots are shown.
		ll.setVisibility(View.GONE);
	}

	private void setCurrentDot(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position);

		mHandler.removeCallbacks(mRunnable);
		// A page change restarts the countdown: with mSkipTimes at 0 the next run drops it to -1
		// and acts after one second.
		mSkipTimes = 0;
		mHandler.postDelayed(mRunnable, SKIP_TIME);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_MAINACTIVITY:
				mHandler.removeCallbacks(mRunnable);
				// Stores isFirstIn as FALSE before leaving, marking the guide as seen.
				setGuided();
				Intent intent = new Intent(getApplicationContext(), TabActivity.class);
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}
		}

	};

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			mSkipTimes--;
			// Removing before any repost keeps at most one pending copy of this runnable.
			mHandler.removeCallbacks(mRunnable);

			if (mSkipTimes > 0) {
				mHandler.postDelayed(mRunnable, SKIP_TIME);
			} else {
				// With two pages the last index is 1: from page 0 the runnable advances to page 1,
				// and the following tick on page 1 opens the main screen.
				if (vp.getCurrentItem() == vpAdapter.getCount() - 1) {
					mHandler.sendEmptyMessage(TO_MAINACTIVITY);
				} else {
					int pos = vp.getCurrentItem() + 1;
					vp.setCurrentItem(pos, true);
					mSkipTimes = 0;
					mHandler.postDelayed(mRunnable, SKIP_TIME);
				}
			}
		}
	};

}
