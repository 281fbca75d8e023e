/*
 * Builds a focusable, centred popup of stacked text rows on a dark grey background. Caption rows
 * are plain grey text. Menu rows carry a click handler that passes the row's id to the one
 * registered listener. Rows appear in the order they are added, and clicks made while no listener
 * is set do nothing.
 */
package com.nornezo.xinjiang.dlna.tool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 投屏设备菜单：标题行和可点击的菜单项，项的 id 在点击时回调
 */
public class tvPopupMenu {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int id);
	}

	private Context mContext;
	private LinearLayout mLayout;
	private PopupWindow mPopup;
	private OnMenuItemClickListener mListener = null;

	public tvPopupMenu(Context context) {
		mContext = context;
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setBackgroundColor(Color.DKGRAY);
		// The final true makes the popup focusable, so it takes key input. Both sizes wrap the
		// rows, so the popup grows with each row added.
		mPopup = new PopupWindow(mLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
	}

	public void addCaption(int id, String caption) {
		TextView tv = newItem(id, caption);
		tv.setTextColor(Color.LTGRAY);
		mLayout.addView(tv);
	}

	public void add(int id, String title) {
		add(id, title, null, false, false, false);
	}

	/**
	 * @param tip 显示在名称后的说明(如"遥控中")，bShowTip 为 true 时显示
	 * @param bDisabled 为 true 时不可点击
	 */
	public void add(final int id, String title, String tip, boolean bCheckable, boolean bShowTip, boolean bDisabled) {
		// The tip is added after two spaces only when bShowTip is set and tip is non-null, so
		// title "A" with tip "B" gives "A  B".
		TextView tv = newItem(id, bShowTip && tip != null ? title + "  " + tip : title);
		tv.setTextColor(bDisabled ? Color.GRAY : Color.WHITE);
		tv.setEnabled(!bDisabled);
		// Disabled rows still get this handler, but setEnabled(false) above keeps their clicks
		// from reaching it. The id is the one captured from the add call.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onMenuItemClick(id);
			}
		});
		mLayout.addView(tv);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	public void show(View parent) {
		mPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public boolean isShowing() {
		return mPopup.isShowing();
	}

	public void closeMenu() {
		mPopup.dismiss();
	}

	/**
	 * Every row, caption or item, uses the given id as its view id and gets the same padding.
	 */
	private TextView newItem(int id, String text) {
		TextView tv = new TextView(mContext);
		tv.setId(id);
		tv.setText(text);
		tv.setPadding(30, 20, 30, 20);
		return tv;
	}
}
