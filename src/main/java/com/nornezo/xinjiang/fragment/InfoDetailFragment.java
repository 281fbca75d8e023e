/*
 * Detail page for news and other content: the base layout with no episode grid.
 */
package com.nornezo.xinjiang.fragment;

import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.model.RelatedListDO;

/**
 * 资讯(新闻视频)等其他内容的详情
 */
public class InfoDetailFragment extends DetailFragment {

	/**
	 * Only detail and related reach the fragment, and no series item is marked.
	 */
	public static InfoDetailFragment newInstance(CategoryDO category, ContentDetail detail, RelatedListDO related,
			String appendType, int requestType) {
		InfoDetailFragment fragment = new InfoDetailFragment();
		fragment.init(detail, related, null);
		return fragment;
	}
}
