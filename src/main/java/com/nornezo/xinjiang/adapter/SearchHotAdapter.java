/*
 * Grid of hot search words, with one Hotword name per cell, reusing cells through convertView.
 */
package com.nornezo.xinjiang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornezo.sdk.models.item.Hotword;
import com.unicom.idiandian.R;

import java.util.ArrayList;

/**
 * Cells of the hot word grid, one word each.
 */
public class SearchHotAdapter extends BaseAdapter {

	LayoutInflater mInflater = null;
	ArrayList<Hotword> mList = null;

	public SearchHotAdapter(LayoutInflater inflater, ArrayList<Hotword> list) {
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
		// The item layout's root must be a TextView; the cast relies on that for both new and
		// recycled cells.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) mInflater.inflate(R.layout.item_search_hot, parent, false);
		}
		view.setText(mList.get(position).getName());
		return view;
	}
}
