/*
 * Inflates the portrait item layout into itself and fills the name and picture through
 * HorizontalItemView.bind, which needs that layout to contain item_view_name and item_view_pic.
 */
package com.nornezo.xinjiang.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.nornezo.sdk.models.item.Content;
import com.unicom.idiandian.R;

/**
 * Portrait poster of the three-column grid: picture and name.
 */
public class VerticalItemView extends LinearLayout {

	public VerticalItemView(Context context, Content item) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.item_vertical_view, this, true);
		HorizontalItemView.bind(this, item);
	}
}
