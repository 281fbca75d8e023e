/*
 * Adapts a list of ListAmuseDO items into rows that show each item's name and picture. Recycled
 * rows are reused through a view holder kept in the row's tag, and setData replaces the list
 * reference.
 */
package com.nornezo.xinjiang.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.unicom.idiandian.R;
import com.nornezo.xinjiang.MyApplication;
import com.nornezo.xinjiang.model.ListAmuseDO;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.Tools;

import java.util.List;

public class AmuseAdapter extends BaseAdapter {

	LayoutInflater mInflater = null;
	List<ListAmuseDO> mList = null;
	/**
	 * Usable width is screen_width minus 30 dp, computed once at construction with integer
	 * division: if 990 px remain, width is 495, height 465 and subheight 288.
	 */
	private int width=(Constants.screen_width-Tools.dip2px(MyApplication.context, 30))/2;
	private int height=(Constants.screen_width-Tools.dip2px(MyApplication.context, 30))*155/330;
	private int subheight=(Constants.screen_width-Tools.dip2px(MyApplication.context, 30))*96/330;
	
	public AmuseAdapter(LayoutInflater inflater, List<ListAmuseDO> list) {
		mInflater = inflater;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not asked for rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only swaps the reference; nothing here notifies observers, so callers call
	 * notifyDataSetChanged.
	 */
	public void setData(List<ListAmuseDO> list) {
		mList = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		AViewHolder holder;
		// A row is inflated only when no recycled one is passed in, and its holder caches the
		// child lookups.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_category_amuse, parent, false);
			holder = new AViewHolder();
			holder.imageView = (SimpleDraweeView) view.findViewById(R.id.amuse_item_pic);
			holder.name = (TextView) view.findViewById(R.id.amuse_item_name);
			holder.update = (TextView) view.findViewById(R.id.amuse_item_update);
			holder.comment = (TextView) view.findViewById(R.id.amuse_item_comment);
			holder.one = (LinearLayout) view.findViewById(R.id.amuse_item_ly);
			holder.subone= (FrameLayout) view.findViewById(R.id.amuse_item_sub);			
			view.setTag(holder);
		} else {
			holder = (AViewHolder)view.getTag();
		}
			
			holder.name.setText(mList.get(position).name);
			// Update and comment are hidden on every bind, so recycled rows never show them.
			holder.update.setVisibility(View.GONE);
			holder.comment.setVisibility(View.GONE);
			// pic is parsed as a URI for SimpleDraweeView to load.
			holder.imageView.setImageURI(Uri.parse(mList.get(position).pic));
			return view;
	}
	class AViewHolder {
		SimpleDraweeView imageView;
		TextView name;
		TextView update;
		TextView comment;
		LinearLayout one;
		FrameLayout subone;
	}

}
