/*
 * Callbacks from home-page views; BannerView calls only onClick, sometimes with a null category.
 */
package com.nornezo.xinjiang.components;

import com.nornezo.sdk.models.item.Content;
import com.nornezo.xinjiang.model.CategoryDO;

/**
 * 首页条目点击：onClick 打开一个条目，onMore 打开一个栏目的全部列表。
 */
public interface OnAssertItemClickListener {

	void onClick(CategoryDO typeData, Content item);

	void onMore(CategoryDO typeData);
}
