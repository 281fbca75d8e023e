/*
 * Detail page for a series. It shows the episode grid, marks the given item as selected and hands
 * an episode to the player when it is clicked.
 */
package com.nornezo.xinjiang.fragment;

import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.SeriesItem;
import com.nornezo.xinjiang.model.CategoryDO;

/**
 * 电视剧详情：选集播放
 */
public class TvDetailFragment extends DetailFragment {

	public static TvDetailFragment newInstance(CategoryDO category, ContentDetail detail, SeriesItem item) {
		TvDetailFragment fragment = new TvDetailFragment();
		// No related list is passed, so the related grid stays empty until setData brings one.
		fragment.init(detail, null, item);
		return fragment;
	}

	@Override
	protected boolean showEpisodes() {
		return true;
	}

	@Override
	protected void onEpisodeClick(SeriesItem item) {
		player().setEpisode(item, true);
	}
}
