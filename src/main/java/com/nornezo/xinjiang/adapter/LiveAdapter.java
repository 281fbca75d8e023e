/*
 * Shows the same icon-and-name grid as CategoryMainAdapter and changes nothing of it.
 */
package com.nornezo.xinjiang.adapter;

import android.view.LayoutInflater;

import com.nornezo.xinjiang.model.CategoryDO;

import java.util.List;

/**
 * 栏目宫格（CategoryFragment 用），与分类宫格同样显示图标和名称。
 */
public class LiveAdapter extends CategoryMainAdapter {

	public LiveAdapter(LayoutInflater inflater, List<CategoryDO> list) {
		super(inflater, list);
	}
}
