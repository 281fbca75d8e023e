/*
 * Detail page for variety shows, with an episode grid and a play-length line. The length is held
 * in static state, so setPlayTime may come before or after the view exists. It is drawn by
 * whichever instance currently has a view. Each newInstance clears the stored length, so a new
 * page starts without the previous one's.
 */
package com.nornezo.xinjiang.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.SeriesItem;
import com.nornezo.xinjiang.model.CategoryDO;
import com.unicom.idiandian.R;

/**
 * 综艺详情：分期播放，显示当期时长
 */
public class VarieyDetailFragment extends DetailFragment {

	/**
	 * Points to the instance whose view is alive. onDestroyView clears it only if it still points
	 * to that instance, so an older page's teardown cannot drop a newer page's view.
	 */
	private static VarieyDetailFragment sCurrent = null;
	private static String sPlayTime = null;

	private TextView mTvPlayTime;

	public static VarieyDetailFragment newInstance(CategoryDO category, ContentDetail detail) {
		VarieyDetailFragment fragment = new VarieyDetailFragment();
		fragment.init(detail, null, null);
		// a new page shows no length until its own reply sets it
		sPlayTime = null;
		return fragment;
	}

	public static void setPlayTime(String time) {
		sPlayTime = time;
		if (sCurrent != null)
			sCurrent.showPlayTime();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mTvPlayTime = (TextView) view.findViewById(R.id.detail_play_time);
		sCurrent = this;
		showPlayTime();
		return view;
	}

	@Override
	public void onDestroyView() {
		if (sCurrent == this)
			sCurrent = null;
		super.onDestroyView();
	}

	@Override
	protected boolean showEpisodes() {
		return true;
	}

	@Override
	protected void onEpisodeClick(SeriesItem item) {
		player().setVariety(item, true);
	}

	@Override
	protected void onRelatedClick(Content content) {
		player().setVarieyRelatedDetail(content, 52);
	}

	private void showPlayTime() {
		if (sPlayTime != null) {
			// The label string goes in front of the raw value. While no value is stored, the line
			// keeps its layout default.
			mTvPlayTime.setText(getString(R.string.player_play_time) + sPlayTime);
			mTvPlayTime.setVisibility(View.VISIBLE);
		}
	}
}
