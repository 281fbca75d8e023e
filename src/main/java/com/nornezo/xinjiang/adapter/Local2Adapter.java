/*
 * Binds DownloadingDO rows into item_local views for a LocalActivity. Each row shows a title with
 * an optional episode number, a progress bar with a percent or the finished text, a paused or
 * downloading status, a cover image and, in edit mode, a check box. The selected positions live in
 * one shared set that selectAll, donotselectAll, check box clicks and getView itself all change.
 * After each bind and each click, that set is posted to the handler as a SELECTED_POSITIONS
 * message, and a click also reports the new count to the activity. pausedPositions, set from
 * outside, overrides each bean's own pause flag.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.unicom.idiandian.R;
import com.nornezo.xinjiang.LocalActivity;
import com.nornezo.xinjiang.model.DownloadingDO;
import com.nornezo.xinjiang.utils.Download;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List adapter for DownloadingDO rows. Selection is a set of row positions, edit mode shows each
 * row's check box, and every selection change is posted to the handler as a SELECTED_POSITIONS message.
 */
public class Local2Adapter extends BaseAdapter {
	private List<DownloadingDO> mList = null;
	private LayoutInflater mInflater = null;
	/**
	 * Read only at bind time, so a change shows once the list redraws its rows.
	 */
	private boolean isEdit = false;
	/**
	 * Keyed by row position, so after setData a position refers to whatever row now sits there.
	 */
	private Set<Integer> mSelectedPositions = null;
	/**
	 * While true, getView adds every position it binds, so rows bound after selectAll are selected
	 * too; unselecting any row turns it off.
	 */
	private boolean isSelectAll = false;
	private Activity activity = null;
	/**
	 * Positions forced to read as paused; null means none.
	 */
	private Set<Integer> pausedPositions = null;
	/**
	 * The what code of every message this adapter posts.
	 */
	public final static int SELECTED_POSITIONS = 1;
	Handler mHandler;

	public Local2Adapter(LayoutInflater inflater, List<DownloadingDO> list,
			Set<Integer> selectedPositions, Handler handler, Activity a) {
		mInflater = inflater;
		mList = list;
		mSelectedPositions = selectedPositions;
		// A null set is replaced with an empty one so that add, remove and clear always have a set
		// to work on.
		if (mSelectedPositions == null)
			mSelectedPositions = new HashSet<>();
		activity = a;
		mHandler = handler;
	}

	public void setData(List<DownloadingDO> list) {
		// Only swaps the reference; rows change once the list view redraws.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public void setPausedPositions(Set<Integer> pausedPositions) {
		this.pausedPositions = pausedPositions;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so an id is not stable across setData.
		return position;
	}

	public void setEdit(boolean flag) {
		isEdit = flag;
	}

	/**
	 * Sets the flag getView uses and marks positions 0 to size-1; with a null list only the flag
	 * is set.
	 */
	public void selectAll() {
		isSelectAll = true;
		if (mList != null) {
			int len = mList.size();
			for (int i = 0; i < len; i++) {
				mSelectedPositions.add(i);
			}
		}
	}

	/**
	 * Returns the live set the adapter keeps changing, not a snapshot.
	 */
	public Set<Integer> getSelected() {
		return mSelectedPositions;
	}

	/**
	 * Replaces the set that clicks, selectAll and later messages use; the old set stops changing.
	 */
	public void setSelected(Set<Integer> selectedPositions) {
		mSelectedPositions = selectedPositions;
	}

	public void donotselectAll() {
		isSelectAll = false;
		// Clears in place, so anyone holding the set from getSelected sees it empty too.
		mSelectedPositions.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		// Adding during bind keeps select-all in force for rows drawn after selectAll.
		if (isSelectAll) {
			mSelectedPositions.add(position);
		}
		DownloadingDO bean = mList.get(position);
		LcViewHolder holder = null;
		// A fresh view is inflated and its children are looked up once, then cached in the tag; a
		// recycled view reuses that holder.
		if (resultView == null) {
			resultView = mInflater.inflate(R.layout.item_local, parent, false);
			holder = new LcViewHolder();
			assert resultView != null;
			holder.check = (ImageView) resultView
					.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) resultView
					.findViewById(R.id.local_more_item_pic);
			holder.pause = (ImageView) resultView
					.findViewById(R.id.local_more_item_pause);
			holder.status = (TextView) resultView
					.findViewById(R.id.txt_local_status);
			holder.title = (TextView) resultView
					.findViewById(R.id.local_more_item_title);
			holder.text = (TextView) resultView
					.findViewById(R.id.local_more_item_text);
			holder.processTotal = (FrameLayout) resultView
					.findViewById(R.id.process_total);
			holder.process = (ImageView) resultView
					.findViewById(R.id.process_current);
			resultView.setTag(holder);
		} else {
			holder = ((LcViewHolder) resultView.getTag());
		}
		// Covers a recycled view whose tag is null: that view is dropped and a new one is built
		// the same way.
		if (holder == null) {
			resultView = mInflater.inflate(R.layout.item_local, parent, false);
			holder = new LcViewHolder();
			assert resultView != null;
			holder.check = (ImageView) resultView
					.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) resultView
					.findViewById(R.id.local_more_item_pic);
			holder.pause = (ImageView) resultView
					.findViewById(R.id.local_more_item_pause);
			holder.status = (TextView) resultView
					.findViewById(R.id.txt_local_status);
			holder.title = (TextView) resultView
					.findViewById(R.id.local_more_item_title);
			holder.text = (TextView) resultView
					.findViewById(R.id.local_more_item_text);
			holder.processTotal = (FrameLayout) resultView
					.findViewById(R.id.process_total);
			holder.process = (ImageView) resultView
					.findViewById(R.id.process_current);
			resultView.setTag(holder);
		}
		// Example: name "A" and episode "3" give "A  第3集"; a null or empty episode leaves the name
		// alone.
		if (bean.getEpisode() != null && !bean.getEpisode().equals("")) {
			holder.title.setText(bean.name + "  第" + bean.getEpisode() + "集");
		} else {
			holder.title.setText(bean.name);
		}

		holder.processTotal.setVisibility(View.VISIBLE);

		String process = bean.process;
		// Finished download: the bar fills its container, laid out or not.
		if (process.equals(Download.FINISHED)) {
			holder.text.setText("下载已完成");
			// The second setText wins, so a finished row shows the process string itself.
			holder.text.setText(process);
			FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			holder.process.setLayoutParams(mLayoutParams);

			holder.status.setVisibility(View.GONE);
			holder.pause.setVisibility(View.VISIBLE);
		} else {
			int curr = bean.curr;
			int size = bean.size;

			// Example: curr 300 of size 1200 gives 25%; with a 400px container the bar is
			// 400*300/1200 = 100px. Multiplying before dividing keeps integer precision. A size of
			// 0 (not known yet) gives an empty bar.
			int progess = (int) ((curr / (double) size) * 100);
			holder.text.setText(progess + "%");
			FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
					size > 0 ? holder.processTotal.getWidth() * curr / size : 0,
					FrameLayout.LayoutParams.MATCH_PARENT);
			holder.process.setLayoutParams(mLayoutParams);
			// Both branches hide the pause icon and show the status; only the status text depends
			// on bean.pause.
			if (bean.pause == 1) {
				holder.pause.setVisibility(View.INVISIBLE);
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("暂停中");
			} else {
				holder.pause.setVisibility(View.INVISIBLE);
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("下载中");
			}
		}
		// A null or empty pic falls back to the bundled small logo; otherwise the string is loaded
		// as a URI.
		if (mList.get(position).pic != null
				&& !mList.get(position).pic.equals("")) {
			holder.img.setImageURI(Uri.parse(mList.get(position).pic));
		} else {
			holder.img.setImageResource(R.drawable.default_logo_small);
		}
		// Runs after the bean-based status, so a position in pausedPositions always reads as paused
		// whatever bean.pause says.
		if (pausedPositions != null && pausedPositions.contains(position)) {
			holder.pause.setVisibility(View.INVISIBLE);
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("暂停中");
		}
		// The position goes in the tag because the view, and with it the listener, is reused for
		// other rows; the click reads the tag back when it fires.
		holder.check.setTag(position);
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				if (!mSelectedPositions.contains(pos)) {
					mSelectedPositions.add(pos);
					v.setBackgroundResource(R.drawable.local_chosen);
				} else {
					// Unselecting ends select-all; otherwise the next bind would add this position
					// back.
					mSelectedPositions.remove(pos);
					isSelectAll = false;
					v.setBackgroundResource(R.drawable.local_to_choose);

				}
				// Posts the live set, then passes the new count to the activity, which must be a
				// LocalActivity for the cast to succeed.
				syncSelectedPositions();
				((LocalActivity) activity).setDeleteCount(mSelectedPositions.size());
			}
		});
		if (isEdit) {
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.check.setVisibility(View.GONE);
		}
		// Posts on every bind as well as on clicks, so the handler gets one message for each row
		// drawn.
		syncSelectedPositions();
		// The null check covers a null set passed to setSelected.
		if (mSelectedPositions != null && mSelectedPositions.contains(position)) {
			holder.check.setBackgroundResource(R.drawable.local_chosen);
		} else {
			holder.check.setBackgroundResource(R.drawable.local_to_choose);
		}
		return resultView;
	}

	private void syncSelectedPositions() {
		// A new Message each time; obj is the set itself, so the receiver also sees later changes.
		Message msg = new Message();
		msg.what = SELECTED_POSITIONS;
		msg.obj = mSelectedPositions;
		mHandler.sendMessage(msg);
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class LcViewHolder {

		ImageView check;
		SimpleDraweeView img;
		TextView title;
		TextView text;
		ImageView pause;
		TextView status;
		FrameLayout processTotal;
		ImageView process;
	}
}
