/*
 * Adapts a list of CategoryDO to a grid with one cell per item, showing its icon and name; cells
 * are reused through convertView.
 */
package com.nornezo.xinjiang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.idiandian.R;
import com.nornezo.xinjiang.model.CategoryDO;

import java.util.List;

/**
 * 分类宫格：每格一个栏目的图标和名称。
 */
public class CategoryMainAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CategoryDO> mList;

	public CategoryMainAdapter(LayoutInflater inflater, List<CategoryDO> list) {
		mInflater = inflater;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no cell is requested.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled cell is reused as it is; icon and name are both set on every call, so nothing
		// from the previous item remains.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_category_main, parent, false);
		}
		CategoryDO item = mList.get(position);
		ImageView icon = (ImageView) view.findViewById(R.id.iv_category_icon);
		// An iconId of 0 means no icon was given, so the default category drawable is shown.
		icon.setImageResource(item.iconId != 0 ? item.iconId : R.drawable.category_default);
		((TextView) view.findViewById(R.id.tv_category_name)).setText(item.name);
		return view;
	}
}
