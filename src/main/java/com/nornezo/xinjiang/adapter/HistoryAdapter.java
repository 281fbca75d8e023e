/*
 * Lists favourites and lets the user pick rows to delete. The picked rows are a set of positions,
 * taken from the caller when one is passed. selectAll and donotselectAll fill or clear that set,
 * and while isSelectAll is set, each row drawn is added as well. Every draw and every check-box
 * tap sends the whole set to the handler, and a tap also reports the new count to the owning
 * activity. Subclasses change only how a row is filled (bindRow) and where the count goes
 * (setDeleteCount).
 */
package com.nornezo.xinjiang.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.unicom.idiandian.R;
import com.nornezo.xinjiang.HistoryActivity;
import com.nornezo.xinjiang.model.CollectDO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Favourites (CollectDO) list. Selection is a set of row positions, edit mode shows each row's
 * check box, and every selection change is posted to the handler as a SELECTED_POSITIONS message.
 * PlayHistoryAdapter shows play history the same way and differs only in bindRow and setDeleteCount.
 */
public class HistoryAdapter extends BaseAdapter {
	/**
	 * The list is untyped so subclasses can pass other row types; bindRow casts each item.
	 */
	private List<?> mList = null;
	private LayoutInflater mInflater = null;
	private boolean isEdit = false;
	/**
	 * The same set object is returned by getSelected and sent in every message, so its holders see
	 * later changes too.
	 */
	private Set<Integer> mSelectedPositions = null;
	/**
	 * While true, each row drawn joins the selection; a tap that deselects a row clears it.
	 */
	private boolean isSelectAll = false;
	protected Activity activity = null;
	public final static int SELECTED_POSITIONS = 1;
	Handler mHandler;

	public HistoryAdapter(LayoutInflater inflater, List<?> list,
			Set<Integer> selectedPositions, Handler handler, Activity a) {
		mInflater = inflater;
		mList = list;
		mSelectedPositions = selectedPositions;
		// Without a set from the caller, the adapter keeps its own, reachable only through
		// getSelected and the messages.
		if (mSelectedPositions == null)
			mSelectedPositions = new HashSet<Integer>();
		activity = a;
		mHandler = handler;
	}

	/**
	 * The selection is neither touched nor refreshed, so selected positions now point at whatever
	 * rows sit there. The list view redraws only after notifyDataSetChanged.
	 */
	public void setData(List<?> list) {
		mList = list;
	}

	@Override
	public int getCount() {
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

	/**
	 * Only shows or hides the check boxes on the next draw; the selection is kept.
	 */
	public void setEdit(boolean flag) {
		isEdit = flag;
	}

	/**
	 * Adds every current position; for example, a list of 3 gives {0, 1, 2}. Rows appended later
	 * join when they are drawn, because isSelectAll stays set.
	 */
	public void selectAll() {
		isSelectAll = true;
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				mSelectedPositions.add(i);
			}
		}
	}

	public Set<Integer> getSelected() {
		return mSelectedPositions;
	}

	/**
	 * Clears the shared set in place, so anyone holding it from getSelected sees it empty.
	 */
	public void donotselectAll() {
		isSelectAll = false;
		mSelectedPositions.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isSelectAll) {
			mSelectedPositions.add(position);
		}
		HViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_history, parent, false);
			holder = new HViewHolder();
			holder.check = (ImageView) convertView.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) convertView.findViewById(R.id.local_more_item_pic);
			holder.title = (TextView) convertView.findViewById(R.id.local_more_item_title);
			holder.text = (TextView) convertView.findViewById(R.id.local_more_item_text);
			convertView.setTag(holder);
		} else {
			holder = (HViewHolder) convertView.getTag();
		}
		bindRow(holder, mList.get(position));
		// The position is stored on the check box, and the listener reads it from the view,
		// because a recycled row serves other positions.
		holder.check.setTag(position);
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				// A tap toggles the row. An unselected position is added and marked chosen. A
				// selected one is removed, and select-all ends so the next draw does not add the
				// row back.
				if (!mSelectedPositions.contains(pos)) {
					mSelectedPositions.add(pos);
					v.setBackgroundResource(R.drawable.local_chosen);
				} else {
					mSelectedPositions.remove(pos);
					isSelectAll = false;
					v.setBackgroundResource(R.drawable.local_to_choose);
				}
				// Sends the set and then reports its size; for example, picking a second row
				// reports 2.
				syncSelectedPositions();
				setDeleteCount(mSelectedPositions.size());
			}
		});
		holder.check.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		// Each draw posts a message, so the handler gets one per row drawn while scrolling, not
		// only when the selection changes.
		syncSelectedPositions();
		// The background is set on every draw because a recycled check box may still show another
		// row's state.
		if (mSelectedPositions.contains(position)) {
			holder.check.setBackgroundResource(R.drawable.local_chosen);
		} else {
			holder.check.setBackgroundResource(R.drawable.local_to_choose);
		}
		return convertView;
	}

	/**
	 * A non-empty episode replaces the folder name as the row's text.
	 */
	protected void bindRow(HViewHolder holder, Object item) {
		CollectDO bean = (CollectDO) item;
		// series rows show the episode, which the episode sync replaces with the latest one
		if (bean.episode != null && !bean.episode.equals("")) {
			showRow(holder, bean.name, "第" + bean.episode + "集", bean.pic);
		} else {
			showRow(holder, bean.name, bean.folder_name, bean.pic);
		}
	}

	/**
	 * Without a picture, the small default logo is set, so a recycled row does not keep its old
	 * image.
	 */
	protected void showRow(HViewHolder holder, String title, String text, String pic) {
		holder.title.setText(title);
		holder.text.setText(text);
		if (pic != null && !pic.equals("")) {
			holder.img.setImageURI(Uri.parse(pic));
		} else {
			holder.img.setImageResource(R.drawable.default_logo_small);
		}
	}

	/**
	 * The cast needs the adapter to have been built with a HistoryActivity; any other activity
	 * makes it throw.
	 */
	protected void setDeleteCount(int count) {
		((HistoryActivity) activity).setDeleteCount(count);
	}

	/**
	 * Each message is new, but msg.obj is the live set, so it can change after it is sent.
	 */
	private void syncSelectedPositions() {
		Message msg = new Message();
		msg.what = SELECTED_POSITIONS;
		msg.obj = mSelectedPositions;
		mHandler.sendMessage(msg);
	}

	/**
	 * Holds the row's views so findViewById runs only when a row is first inflated.
	 */
	class HViewHolder {
		ImageView check;
		SimpleDraweeView img;
		TextView title;
		TextView text;
	}
}
