package com.nornezo.xinjiang.components;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.xinjiang.model.CategoryDO;
import com.unicom.idiandian.R;

/**
 * Landscape card of the two-column grid: picture and name.
 */
public class HorizontalItemView extends LinearLayout {

	public HorizontalItemView(Context context, Content item, CategoryDO category) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.item_horizontal_view, this, true);
		bind(this, item);
	}

	/** Shows the content's name and picture in a card inflated from one of the item_*_view layouts. */
	static void bind(LinearLayout card, Content item) {
		((TextView) card.findViewById(R.id.item_view_name)).setText(item.getName());
		if (item.getThumbnail() != null && item.getThumbnail().length() > 0) {
			((SimpleDraweeView) card.findViewById(R.id.item_view_pic)).setImageURI(Uri.parse(item.getThumbnail()));
		}
	}
}
