/*
 * Shows the lower half of a detail page: name, tags, a rating bar, an optional episode grid and a
 * related-content grid. Data can arrive before or after the views exist. init or setData stores
 * it, and it is drawn only once both the data and the views are present. Subclasses switch on the
 * episode grid and choose what an episode or related click does. Those clicks and user rating
 * changes go to the hosting WasuDetailPlayerActivity.
 */
package com.nornezo.xinjiang.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.SeriesItem;
import com.nornezo.xinjiang.WasuDetailPlayerActivity;
import com.nornezo.xinjiang.adapter.AmuseRelatedAdapter;
import com.nornezo.xinjiang.adapter.EpisodeAdapter;
import com.nornezo.xinjiang.model.RelatedListDO;
import com.nornezo.xinjiang.utils.Util;
import com.unicom.idiandian.R;

import java.util.List;

/**
 * 详情页下方的内容：名称、标签、评分、分集和相关推荐。
 * setData 的 type：1、3 为详情(ContentDetail)，2 为相关列表(List&lt;Content&gt;)。
 */
public abstract class DetailFragment extends BaseFragment {

	protected ContentDetail mDetail;
	protected List<Content> mRelated;
	protected SeriesItem mSeriesItem;

	private TextView mTvName;
	private TextView mTvTags;
	private GridView mGvEpisodes;
	private GridView mGvRelated;

	/**
	 * With a null related list the related grid stays empty until setData delivers a list with
	 * type 2.
	 */
	protected void init(ContentDetail detail, RelatedListDO related, SeriesItem item) {
		mDetail = detail;
		if (related != null)
			mRelated = related.datas;
		mSeriesItem = item;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail_player, container, false);
		mTvName = (TextView) view.findViewById(R.id.detail_name);
		mTvTags = (TextView) view.findViewById(R.id.detail_tags);
		mGvEpisodes = (GridView) view.findViewById(R.id.detail_episodes);
		mGvRelated = (GridView) view.findViewById(R.id.detail_related);
		RatingBar rbScore = (RatingBar) view.findViewById(R.id.detail_score);
		rbScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Only changes made by the user are sent, so setting the bar from code posts no
				// score. The float is truncated, so 3.5 is sent as 3.
				if (fromUser)
					player().setScore((int) rating);
			}
		});
		mGvEpisodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				((EpisodeAdapter) parent.getAdapter()).setSelected(position);
				((EpisodeAdapter) parent.getAdapter()).notifyDataSetChanged();
				// The clicked position indexes the detail's series list directly, so the grid must
				// be built from that same list, as showDetail does.
				onEpisodeClick(mDetail.getSeriesItems().get(position));
			}
		});
		mGvRelated.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onRelatedClick(mRelated.get(position));
			}
		});
		showDetail();
		showRelated();
		return view;
	}

	@Override
	public void setData(Object obj, String cid, int type) {
		// Every type other than 2, not only 1 and 3, is cast to ContentDetail.
		if (type == 2) {
			mRelated = (List<Content>) obj;
			showRelated();
		} else {
			mDetail = (ContentDetail) obj;
			showDetail();
		}
	}

	/**
	 * This cast only holds while the fragment is attached to a WasuDetailPlayerActivity.
	 */
	protected WasuDetailPlayerActivity player() {
		return (WasuDetailPlayerActivity) getActivity();
	}

	/**
	 * 有分集的详情显示分集，默认不显示
	 */
	protected boolean showEpisodes() {
		return false;
	}

	protected void onEpisodeClick(SeriesItem item) {
	}

	protected void onRelatedClick(Content content) {
		player().setRelatedDetail(content);
	}

	private void showDetail() {
		// Returns until both the views and the detail exist, so whichever of onCreateView or
		// setData comes second draws the data.
		if (mTvName == null || mDetail == null)
			return;
		mTvName.setText(Util.getContent(mDetail.getName()));
		mTvTags.setText(Util.getContent(mDetail.getTags()));
		if (showEpisodes() && mDetail.getSeriesItems() != null) {
			EpisodeAdapter adapter = new EpisodeAdapter(LayoutInflater.from(mGvEpisodes.getContext()), mDetail.getSeriesItems());
			if (mSeriesItem != null)
				adapter.setSelected(Integer.parseInt(mSeriesItem.getIndex()) - 1);
			mGvEpisodes.setAdapter(adapter);
			mGvEpisodes.setVisibility(View.VISIBLE);
		}
	}

	private void showRelated() {
		if (mGvRelated == null || mRelated == null)
			return;
		mGvRelated.setAdapter(new AmuseRelatedAdapter(LayoutInflater.from(mGvRelated.getContext()), mRelated));
	}
}
