/*
 * Detail page for single-episode content: the base layout, with the episode grid left hidden.
 */
package com.nornezo.xinjiang.fragment;

import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.model.RelatedListDO;

/**
 * 电影等单集内容的详情
 */
public class FilmDetailFragment extends DetailFragment {

	/**
	 * Only detail and related reach the fragment, and no series item is marked.
	 */
	public static FilmDetailFragment newInstance(CategoryDO category, ContentDetail detail, RelatedListDO related,
			String appendType, int requestType) {
		FilmDetailFragment fragment = new FilmDetailFragment();
		fragment.init(detail, related, null);
		return fragment;
	}
}
