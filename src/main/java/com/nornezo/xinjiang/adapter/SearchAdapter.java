package com.nornezo.xinjiang.adapter;

import android.view.LayoutInflater;

import com.nornezo.xinjiang.model.ListAmuseDO;

import java.util.List;

/**
 * Rows of the search suggestion list: the same name-and-picture rows as AmuseAdapter.
 */
public class SearchAdapter extends AmuseAdapter {

	public SearchAdapter(LayoutInflater inflater, List<ListAmuseDO> list) {
		super(inflater, list);
	}
}
