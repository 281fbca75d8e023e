/*
 * Builds grid cells for a list of Content items, as half-width HorizontalItemView cells or
 * third-width VerticalItemView cells chosen by the image type. The adapter keeps its own copy of
 * the items: setData starts a fresh list and addDatas appends to it. Each getView call creates a
 * new cell view, and convertView is not reused.
 */
package com.nornezo.xinjiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nornezo.sdk.models.item.Content;
import com.nornezo.xinjiang.MyApplication;
import com.nornezo.xinjiang.components.HorizontalItemView;
import com.nornezo.xinjiang.components.VerticalItemView;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class AssertListAdapter extends BaseAdapter {
	/**
	 * Any image type other than TYPE_H takes the vertical layout.
	 */
	public static final int TYPE_H = 1;
	public static final int TYPE_V = 2;
	List<Content> mList = null;
	Context mContext;
	int mImageType = TYPE_H;
	/**
	 * Horizontal cell width is screen_width less 26 dp, halved: if 26 dp is 78 px on a 1080 px
	 * screen, the width is 501.
	 */
	private int width=(Constants.screen_width-Tools.dip2px(MyApplication.context, 26))/2;
	private int height=(Constants.screen_width-Tools.dip2px(MyApplication.context, 30))*130/330;
	private int subheight=(Constants.screen_width-Tools.dip2px(MyApplication.context, 30))*96/330;
	/**
	 * Vertical cell size uses screen_width less 38 dp: with 966 px left, sixwidth is 322 and
	 * sixheight is 966*171/318 = 519 after truncation.
	 */
	private int sixwidth=(Constants.screen_width-Tools.dip2px(MyApplication.context, 38))/3;
	private int sixheight=(Constants.screen_width-Tools.dip2px(MyApplication.context, 38))*171/318;
	CategoryDO mCategoryType;

	public AssertListAdapter(Context context, List<Content> list,
			CategoryDO category, int type) {
		mContext = context;
		// setData reads neither mImageType nor mCategoryType, so the order of these assignments
		// does not matter.
		setData(list);
		mImageType = type;
		mCategoryType = category;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check; position must be below getCount.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Affects only cells built by later getView calls.
	 */
	public void setImageType(int imageType) {
		mImageType = imageType;
	}

	public void setData(List<Content> list) {
		// Copies the items into a new list, so later changes to the caller's list do not reach the
		// adapter.
		mList = new ArrayList<Content>();
		addDatas(list);
	}

	/**
	 * Appends after the existing items; nothing here notifies the list view.
	 */
	public void addDatas(List<Content> list) {
		appendItems(list);
	}

	private void appendItems(List<Content> list) {
		// A null list throws NullPointerException from the for-each.
		for (Content item : list) {
			mList.add(item);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		if (mImageType == TYPE_H) {
			// Only horizontal cells receive the category.
			ret = new HorizontalItemView(mContext, mList.get(position),
					mCategoryType);
			// Horizontal cells take their height from their content.
			ret.setLayoutParams(new AbsListView.LayoutParams(width,AbsListView.LayoutParams.WRAP_CONTENT));
		} else {
			ret = new VerticalItemView(mContext, mList.get(position));
			ret.setLayoutParams(new AbsListView.LayoutParams(sixwidth,sixheight));
		}
		return ret;
	}

}
