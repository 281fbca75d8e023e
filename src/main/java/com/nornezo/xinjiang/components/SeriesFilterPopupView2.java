package com.nornezo.xinjiang.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornezo.sdk.models.item.FilterInfo;
import com.nornezo.sdk.models.item.FilterItem;
import com.nornezo.xinjiang.utils.Tools;
import com.unicom.idiandian.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Filter panel of the category list: one row each for type, area and year (rows whose list is
 * null are left out). A row starts with "全部" and holds only TextViews; every option is tagged
 * with its FilterItem url ("/type", "/area", "/year") so the click listener knows its group.
 */
public class SeriesFilterPopupView2 extends PopupWindow {

	private static final String[] KEYS = { "type", "area", "year" };
	private Context mContext;
	private List<LinearLayout> mRows = new ArrayList<LinearLayout>();
	private List<String> mRowKeys = new ArrayList<String>();

	public SeriesFilterPopupView2(Context context, FilterInfo info, View.OnClickListener listener) {
		super(context);
		mContext = context;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		List<?>[] lists = { info.type, info.area, info.year };
		for (int i = 0; i < KEYS.length; i++) {
			if (lists[i] == null) {
				continue;
			}
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.addView(option("全部", "/" + KEYS[i], listener));
			for (Object o : lists[i]) {
				FilterItem item = (FilterItem) o;
				row.addView(option(item.key, item.url, listener));
			}
			HorizontalScrollView scroll = new HorizontalScrollView(context);
			scroll.addView(row);
			content.addView(scroll);
			mRows.add(row);
			mRowKeys.add(KEYS[i]);
		}
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
		clearFilter();
	}

	private TextView option(String text, String tag, View.OnClickListener listener) {
		TextView t = new TextView(mContext);
		int pad = Tools.dip2px(mContext, 10);
		t.setPadding(pad, pad, pad, pad);
		t.setGravity(Gravity.CENTER);
		t.setText(text);
		t.setTag(tag);
		t.setOnClickListener(listener);
		return t;
	}

	public void togglePopupView(View anchor) {
		if (isShowing()) {
			dismiss();
		} else {
			showAsDropDown(anchor);
		}
	}

	/**
	 * Marks the chosen option of each row, "全部" where the map has none. The sort key belongs to
	 * the page tabs, so the rows do not show it.
	 */
	public void setManualFilter(Map<String, String> selected, String sort) {
		for (int i = 0; i < mRows.size(); i++) {
			String chosen = selected == null ? null : selected.get(mRowKeys.get(i));
			LinearLayout row = mRows.get(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				TextView t = (TextView) row.getChildAt(j);
				boolean on = chosen == null ? j == 0 : chosen.equals(t.getText().toString());
				t.setTextColor(mContext.getResources().getColor(on ? R.color.tab_text_off : R.color.text_series));
			}
		}
	}

	public void clearFilter() {
		setManualFilter(null, null);
	}
}
