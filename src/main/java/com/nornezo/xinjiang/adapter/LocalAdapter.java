/*
 * Binds DownloadStoreDO rows into item_local views for a LocalFragment. Each row shows a title
 * from Util.getTitle, a cover image, a pause icon for positions in pausedPositions and, in edit
 * mode, a check box. Depending on type and episode, it also shows either a plain label or a label
 * with a progress bar. Selected positions live in one shared set that selectAll, donotselectAll,
 * check box clicks and getView change. After each bind and each click, the set is posted to the
 * handler as SELECTED_POSITIONS, and a click also gives the fragment the new count. Bar widths are
 * shares of the screen width minus 180dp.
 */
package com.nornezo.xinjiang.adapter;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.unicom.idiandian.R;
import com.nornezo.xinjiang.MyApplication;
import com.nornezo.xinjiang.fragment.LocalFragment;
import com.nornezo.xinjiang.model.DownloadStoreDO;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.Download;
import com.nornezo.xinjiang.utils.Tools;
import com.nornezo.xinjiang.utils.Util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List adapter for DownloadStoreDO rows. Selection is a set of row positions, posted to the
 * handler as SELECTED_POSITIONS on each change. The episode string is either a plain label or
 * "label,current,total".
 */
public class LocalAdapter extends BaseAdapter {
	private List<DownloadStoreDO> mList = null;
	private LayoutInflater mInflater = null;
	/**
	 * Read only at bind time, so a change shows once the list redraws.
	 */
	private boolean isEdit = false;
	/**
	 * Keyed by row position, so after setData a position points at whatever row is now there.
	 */
	private Set<Integer> mSelectedPositions = null;
	/**
	 * While true, getView adds each position it binds; unselecting any row clears it.
	 */
	private boolean isselectall = false;
	private Fragment fragment = null;
	/**
	 * Positions whose pause icon is shown; null means none.
	 */
	private Set<Integer> pausedPositions = null;
	public final static int SELECTED_POSITIONS = 1;
	/**
	 * May be null, in which case nothing is posted.
	 */
	Handler mHandler;

	public LocalAdapter(LayoutInflater inflater, List<DownloadStoreDO> list,
			Set<Integer> selectedPositions, Handler handler, Fragment a) {
		mInflater = inflater;
		mList = list;
		mSelectedPositions = selectedPositions;
		if (mSelectedPositions == null)
			mSelectedPositions = new HashSet<>();
		fragment = a;
		mHandler = handler;
	}

	public void setData(List<DownloadStoreDO> list) {
		// Only swaps the reference; rows change on the next redraw.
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
		// Ids are row positions, not stable across setData.
		return position;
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

	public Set<Integer> getSelected() {
		// Returns the live set, not a copy.
		return mSelectedPositions;
	}

	public void setSelected(Set<Integer> selectedPositions) {
		// Later clicks, selectAll and messages use this set; the old one stops changing.
		mSelectedPositions = selectedPositions;
	}


	public void donotselectAll() {
		isselectall = false;
		// Clears in place, so a set obtained from getSelected empties too.
		mSelectedPositions.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		// Keeps select-all in force for rows bound later.
		if (isselectall) {
			mSelectedPositions.add(position);
		}
		LcViewHolder holder = null;
		// A new view gets its children looked up once and cached in the tag; a recycled one reuses
		// the holder.
		if (resultView == null) {
			resultView = mInflater.inflate(R.layout.item_local, parent, false);
			holder = new LcViewHolder();
			assert resultView != null;
			holder.check = (ImageView) resultView.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) resultView.findViewById(R.id.local_more_item_pic);
			holder.pause = (ImageView) resultView.findViewById(R.id.local_more_item_pause);
			holder.title = (TextView) resultView.findViewById(R.id.local_more_item_title);
			holder.text = (TextView) resultView.findViewById(R.id.local_more_item_text);
			holder.processTotal = (FrameLayout) resultView.findViewById(R.id.process_total);
			holder.process = (ImageView) resultView.findViewById(R.id.process_current);
			resultView.setTag(holder);
		} else {
			holder = ((LcViewHolder) resultView.getTag());
		}
		// Rebuilds the row when a recycled view carries a null tag.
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
		holder.title.setText(Util.getTitle(mList.get(position).name));
		// Types "2", "3" and "4", or the "已缓存" episode, show only the first comma field and no
		// bar; for example, "E1,5,10" shows "E1".
		if(mList.get(position).type.equals("2")||mList.get(position).type.equals("3")||mList.get(position).type.equals("4")||"已缓存".equals(mList.get(position).episode)){
			// A null episode leaves the text the recycled view last had.
			if (mList.get(position).episode != null) {
				String[] strs = mList.get(position).episode.split(",");
				holder.text.setText(strs[0]);
			}
			holder.processTotal.setVisibility(View.GONE);
		}else{
			holder.processTotal.setVisibility(View.VISIBLE);
			String epi = mList.get(position).episode;
			// Example: with 600px available (screen width minus 180dp) and episode "x,300,1200",
			// the bar is 600*300/1200 = 150px. The bar is resized only when there are at least
			// three fields and a total above zero.
			if (epi != null && !epi.equals("") && (!epi.equals(Download.FINISHED))) {
						// A one-character episode sets neither text nor bar, so both keep what the
						// recycled view last had.
						if(epi.length()>1){
							String[] strs = epi.split(",");
							holder.text.setText(strs[0]);
							// A non-numeric current or total field makes parseInt throw out of
							// getView.
							if (strs.length > 2 && Integer.parseInt(strs[2]) > 0) {
								FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
										((Constants.screen_width - Tools.dip2px(MyApplication.context, 180)) * Integer
												.parseInt(strs[1]) / Integer
												.parseInt(strs[2])),
										FrameLayout.LayoutParams.MATCH_PARENT);
								holder.process.setLayoutParams(mLayoutParams);
							}
						}
			} else {
				// Empty, null or "下载已完成" episodes get a full-width bar, and the text ends as the episode
				// string itself.
				holder.text.setText("下载已完成");
				holder.text.setText(epi);
				// Full width here is the same screen width minus 180dp that partial bars are
				// measured against.
				FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
						(Constants.screen_width - Tools.dip2px(
								MyApplication.context, 180)),
						FrameLayout.LayoutParams.MATCH_PARENT);
				holder.process.setLayoutParams(mLayoutParams);
			}
		}
		// A null or empty pic falls back to the bundled small logo.
		if (mList.get(position).pic != null
				&& !mList.get(position).pic.equals("")) {
			holder.img.setImageURI(Uri.parse(mList.get(position).pic));
		} else {
			holder.img.setImageResource(R.drawable.default_logo_small);
		}
		// The pause icon shows only for positions in pausedPositions.
		if (pausedPositions != null && pausedPositions.contains(position)) {
			holder.pause.setVisibility(View.VISIBLE);
		} else {
			holder.pause.setVisibility(View.INVISIBLE);
		}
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
					// Unselecting ends select-all, or the next bind would re-add the position.
					isselectall = false;
					v.setBackgroundResource(R.drawable.local_to_choose);
				}
				// Posts the set, then gives the new count to the fragment, which must be a
				// LocalFragment for the cast to succeed.
				syncSelectedPositions();
				((LocalFragment) fragment).setDeleteCount(mSelectedPositions.size());
			}
		});
		if (isEdit) {
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.check.setVisibility(View.GONE);
		}
		// Posts on every bind too, so the handler gets one message for each row drawn.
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
		// A new Message each time; obj is the live set, not a copy.
		Message msg = new Message();
		msg.what = SELECTED_POSITIONS;
		msg.obj = mSelectedPositions;
		if(mHandler!=null)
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
		FrameLayout processTotal;
		ImageView process;
	}
}
