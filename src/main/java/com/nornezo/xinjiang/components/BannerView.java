/*
 * Pages through the contents of one MainData as full-width pictures, with a translucent one-line
 * strip over the bottom that shows the current item's name. A handler-posted runnable advances the
 * pager every 4 s and reposts itself, wrapping from the last page to the first. It runs only while
 * the view is attached and only when there are at least two items. Clicking a picture passes the
 * item and its looked-up category to the listener set with setOnAssertItemClickListener.
 */
package com.nornezo.xinjiang.components;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.MainData;
import com.nornezo.xinjiang.adapter.RecommendAdapter;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.Tools;

import java.util.List;

/**
 * 首页轮播图（列表头）：每页一张图，底部显示标题，显示时每 4 秒自动翻到下一页，点击交给监听器。
 */
public class BannerView extends FrameLayout {

	private static final long SCROLL_DELAY = 4000;

	private List<Content> mList;
	private ViewPager mPager;
	private TextView mTitle;
	private OnAssertItemClickListener mListener;
	private Handler mHandler = new Handler();

	private Runnable mScroll = new Runnable() {
		@Override
		public void run() {
			// The modulo wraps the index: with three items, page 2 moves to (2 + 1) % 3 = 0.
			mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mList.size());
			// Reposting from inside run keeps the loop going until removeHandler drops the pending
			// call.
			mHandler.postDelayed(this, SCROLL_DELAY);
		}
	};

	public BannerView(Context context, MainData data) {
		super(context);
		mList = data.getContentList();
		// AbsListView parameters match the list that hosts this header; the height is 180 dp
		// converted to pixels.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				Tools.dip2px(context, 180)));

		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setBackgroundColor(0x80000000);
		mTitle.setPadding(20, 8, 20, 8);
		mTitle.setSingleLine(true);
		addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));

		mPager.setAdapter(new BannerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTitle.setText(mList.get(position).getName());
			}
		});
		// The first title is set by hand because onPageSelected does not fire for the initial
		// page; the list must therefore hold at least one item.
		mTitle.setText(mList.get(0).getName());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Clearing first keeps repeated attaches from stacking two scroll loops.
		removeHandler();
		if (mList.size() > 1) {
			mHandler.postDelayed(mScroll, SCROLL_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeHandler();
		super.onDetachedFromWindow();
	}

	public void setOnAssertItemClickListener(OnAssertItemClickListener listener) {
		mListener = listener;
	}

	public void removeHandler() {
		mHandler.removeCallbacks(mScroll);
	}

	/**
	 * 轮播条目的分类按内容类型查找。
	 */
	private CategoryDO getTypeData(Content item) {
		// Items without a type get a null category, which is still passed on to the listener.
		if (item.getType() == null) {
			return null;
		}
		return RecommendAdapter.getTypeData(item, Constants.getCategoryForContent(item.getType()));
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Content item = mList.get(position);
			SimpleDraweeView pic = new SimpleDraweeView(getContext());
			if (!TextUtils.isEmpty(item.getThumbnail())) {
				pic.setImageURI(Uri.parse(item.getThumbnail()));
			}
			pic.setContentDescription(item.getName());
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onClick(getTypeData(item), item);
					}
				}
			});
			container.addView(pic);
			return pic;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
