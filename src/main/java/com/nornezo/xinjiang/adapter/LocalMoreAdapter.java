/*
 * Binds DownloadStoreSubDO rows into item_local_more views for a LocalMoreActivity. Each row shows
 * a title from Util.getContent, a cover image, a pause icon for positions in pausedPositions and,
 * in edit mode, a check box. It also shows either an episode label with a progress bar, parsed
 * from "label,current,total", or the finished text. Selected positions live in one shared set
 * changed by selectAll, donotselectAll, check box clicks and getView. Each bind and each click
 * posts that set to the handler as SELECTED_POSITIONS, and a click also gives the activity the new
 * count.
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
import com.nornezo.xinjiang.LocalMoreActivity;
import com.nornezo.xinjiang.MyApplication;
import com.nornezo.xinjiang.model.DownloadStoreSubDO;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.Download;
import com.nornezo.xinjiang.utils.Tools;
import com.nornezo.xinjiang.utils.Util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Bar widths are shares of the screen width minus 180dp; the handler has to be non-null, since
 * every bind posts to it.
 */
public class LocalMoreAdapter extends BaseAdapter {
	private List<DownloadStoreSubDO> mList = null;
	/**
	 * Keyed by row position, so after setData a position means whatever row is now there.
	 */
	private Set<Integer> mSelectedPositions = null;
	/**
	 * Positions whose pause icon is shown; null means none.
	 */
	private Set<Integer> pausedPositions = null;
	public final static int SELECTED_POSITIONS = 1;
	private LayoutInflater mInflater = null;
	private boolean isEdit = false;
	/**
	 * While true, getView selects each position it binds; unselecting any row clears it.
	 */
	private boolean isselectall = false;
	private Activity activity = null;
	Handler mHandler;

	public LocalMoreAdapter(LayoutInflater inflater, List<DownloadStoreSubDO> list,
			Set<Integer> selectedPositions, Handler handler, Activity a) {
		mInflater = inflater;
		mList = list;
		mSelectedPositions = selectedPositions;
		// A null set is replaced with an empty one so that later add, remove and clear have a
		// target.
		if (mSelectedPositions == null)
			mSelectedPositions = new HashSet<>();
		activity = a;
		mHandler = handler;
	}
	public void setPausedPositions(Set<Integer> pausedPositions){
		this.pausedPositions = pausedPositions;
	}
	public Set<Integer> getSelected() {
		// Returns the live set, not a copy.
		return mSelectedPositions;
	}

	public void setData(List<DownloadStoreSubDO> list) {
		// Only swaps the reference; rows change on the next redraw.
		mList = list;
	}
	public void setSelected(Set<Integer> selectedPositions) {
		// Later clicks, selectAll and messages use this set; the old one stops changing.
		mSelectedPositions = selectedPositions;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public void setEdit(boolean flag) {
		isEdit = flag;
	}

	/**
	 * Sets the flag and marks positions 0 to size-1; with a null list only the flag is set.
	 */
	public void selectAll() {
		isselectall = true;
		if (mList != null) {
			int len = mList.size();
			for (int i = 0; i < len; i++) {
				mSelectedPositions.add(i);
			}
		}
	}

	public void donotselectAll() {
		isselectall = false;
		// Clears in place, so a set taken from getSelected empties too.
		mSelectedPositions.clear();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, not stable across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		// Keeps select-all in force for rows bound later.
		if (isselectall) {
			mSelectedPositions.add(position);
		}
		LMViewHolder holder = null;
		// A new view gets its children looked up once and cached in the tag; a recycled one reuses
		// the holder.
		if (resultView == null) {
			resultView = mInflater.inflate(R.layout.item_local_more, parent,
					false);
			holder = new LMViewHolder();
			assert resultView != null;
			holder.check = (ImageView) resultView
					.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) resultView
					.findViewById(R.id.local_more_item_pic);
			holder.pause = (ImageView) resultView
					.findViewById(R.id.local_more_item_pause);
			holder.title = (TextView) resultView
					.findViewById(R.id.local_more_item_title);
			holder.text = (TextView) resultView
					.findViewById(R.id.local_more_item_text);
			holder.processTotal=(FrameLayout) resultView
					.findViewById(R.id.local_more_download);
			holder.process = (ImageView) resultView
					.findViewById(R.id.local_more_download_progress);
			resultView.setTag(holder);
		} else {
			holder = ((LMViewHolder) resultView.getTag());
		}
		// Rebuilds the row when a recycled view carries a null tag.
		if (holder == null) {
			resultView = mInflater.inflate(R.layout.item_local_more, parent,
					false);
			holder = new LMViewHolder();
			assert resultView != null;
			holder.check = (ImageView) resultView
					.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) resultView
					.findViewById(R.id.local_more_item_pic);
			holder.pause = (ImageView) resultView
					.findViewById(R.id.local_more_item_pause);
			holder.title = (TextView) resultView
					.findViewById(R.id.local_more_item_title);
			holder.text = (TextView) resultView
					.findViewById(R.id.local_more_item_text);
			holder.processTotal=(FrameLayout) resultView
					.findViewById(R.id.local_more_download);
			holder.process =(ImageView) resultView
					.findViewById(R.id.local_more_download_progress);
			resultView.setTag(holder);
		}
		String epi = mList.get(position).episode;
		// Episodes shorter than four characters, the empty one included, hide the text; for
		// example, "ab" is hidden. A null episode throws here.
		if (!epi.equals("") && epi.length() >= 4) {
			// Download.FINISHED shows the fixed finished label and a full-width bar.
			if (epi.equals(Download.FINISHED)) {
				holder.text.setText("下载已完成");
				holder.text.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams mLayoutParams =new FrameLayout.LayoutParams((Constants.screen_width - Tools.dip2px(MyApplication.context, 180)),FrameLayout.LayoutParams.MATCH_PARENT);
				holder.process.setLayoutParams(mLayoutParams);
			} else {
				holder.text.setVisibility(View.VISIBLE);
				// For example, "E2,1,4" shows "E2".
				String[] strs = epi.split(",");
				holder.text.setText(strs[0]);
				// Example: 600px available and "x,1,4" gives 600*1/4 = 150px. The bar is resized only
				// when there are three fields and a total above zero.
				if (strs.length > 2 && Integer.parseInt(strs[2]) > 0) {
					FrameLayout.LayoutParams mLayoutParams =new FrameLayout.LayoutParams(((Constants.screen_width - Tools.dip2px(MyApplication.context, 180)) * Integer.parseInt(strs[1]) / Integer.parseInt(strs[2])),FrameLayout.LayoutParams.MATCH_PARENT);
					holder.process.setLayoutParams(mLayoutParams);
				}
			}
		} else {
			holder.text.setText(epi);
			holder.text.setVisibility(View.GONE);
		}
		// A null or empty pic falls back to the bundled small logo.
		if (mList.get(position).pic != null
				&& !mList.get(position).pic.equals("")) {
			holder.img.setImageURI(Uri.parse(mList.get(position).pic));
		} else {
			holder.img.setImageResource(R.drawable.default_logo_small);
		}
		// The pause icon is visible only for positions in pausedPositions.
		if(pausedPositions!=null&&pausedPositions.contains(position)){
			holder.pause.setVisibility(View.VISIBLE);
		} else {
			holder.pause.setVisibility(View.INVISIBLE);
		}
		holder.title.setText(Util.getContent(mList.get(position).name));
		// The position goes in the tag because views and listeners are reused; the click reads it
		// back when it fires.
		holder.check.setTag(position);
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				if (!mSelectedPositions.contains(pos)) {
					mSelectedPositions.add(pos);
					v.setBackgroundResource(R.drawable.local_chosen);
				} else {
					mSelectedPositions.remove(pos);
					// Unselecting ends select-all, or the next bind would add this position back.
					isselectall = false;
					v.setBackgroundResource(R.drawable.local_to_choose);
				}
				// Posts the set, then gives the new count to the activity, which must be a
				// LocalMoreActivity for the cast to succeed.
				syncSelectedPositions();
				((LocalMoreActivity) activity).setDeleteCount(mSelectedPositions.size());
			}
		});
		if (isEdit) {
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.check.setVisibility(View.GONE);
		}
		// Posts on every bind as well, so the handler gets one message for each row drawn.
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
		// A new Message each time; obj is the live set, so the receiver sees later changes.
		Message msg = new Message();
		msg.what = SELECTED_POSITIONS;
		msg.obj = mSelectedPositions;
		mHandler.sendMessage(msg);
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class LMViewHolder {
		ImageView check;
		SimpleDraweeView img;
		TextView title;
		TextView text;
		ImageView pause;
		FrameLayout processTotal;
		ImageView process;
	}
}
