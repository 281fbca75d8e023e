/*
 * Adapts a list of SDK Content items into tiles that show each item's name and one picture picked
 * from its image files. Rows are recycled through a view holder in the tag. The tile size, derived
 * from screen width, is applied only when a row is first inflated.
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
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ImageFile;
import com.nornezo.xinjiang.MyApplication;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.Tools;
import com.nornezo.xinjiang.utils.Util;

import java.util.List;

public class AmuseRelatedAdapter extends BaseAdapter {

	LayoutInflater mInflater = null;
	List<Content> mList = null;
	/**
	 * Uses screen_width less 30 dp with integer math: with 990 px left, each tile is 495 wide and
	 * 465 high, with an inner frame 288 px high.
	 */
	private int width=(Constants.screen_width-Tools.dip2px(MyApplication.context, 30))/2;
	private int height=(Constants.screen_width-Tools.dip2px(MyApplication.context, 30))*155/330;
	private int subheight=(Constants.screen_width-Tools.dip2px(MyApplication.context, 30))*96/330;
	
	public AmuseRelatedAdapter(LayoutInflater inflater, List<Content> list) {
		mInflater = inflater;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or for a position at or past the end, instead of throwing.
		return (mList != null && mList.size() > position) ? mList.get(position): null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the list reference without notifying; callers call notifyDataSetChanged.
	 */
	public void setData(List<Content> list) {
		mList = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		RAViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_category_amuse, parent, false);
			holder = new RAViewHolder();
			holder.imageView = (SimpleDraweeView) view.findViewById(R.id.amuse_item_pic);
			holder.name = (TextView) view.findViewById(R.id.amuse_item_name);
			holder.update = (TextView) view.findViewById(R.id.amuse_item_update);
			holder.comment = (TextView) view.findViewById(R.id.amuse_item_comment);
			holder.one = (LinearLayout) view.findViewById(R.id.amuse_item_ly);
			holder.subone= (FrameLayout) view.findViewById(R.id.amuse_item_sub);
			// Sizes are set only on a newly inflated row; recycled rows already carry them.
			holder.one.getLayoutParams().width=width;
			holder.one.getLayoutParams().height=height;
			holder.subone.getLayoutParams().height=subheight;
			view.setTag(holder);
		} else {
			holder = (RAViewHolder)view.getTag();
		}
			
			// The name passes through Util.getContent before display.
			holder.name.setText(Util.getContent(mList.get(position).getName()));
			holder.update.setVisibility(View.GONE);
			holder.comment.setVisibility(View.GONE);
			// The picture is set only when the item has image files and Tools.getImageUrl picks
			// one of them; a recycled row first drops the picture of its earlier item.
			holder.imageView.setImageURI((Uri) null);
			if(mList.get(position).getImage_files()!=null && mList.get(position).getImage_files().size()>0){
				ImageFile imageFile = Tools.getImageUrl(mList.get(position).getImage_files(), "3", "2", "1");
				if(imageFile!=null){
					holder.imageView.setImageURI(Uri.parse(imageFile.getUrl()));
				}
			}
			return view;
	}
	/**
	 * Caches the row's child views; one and subone are the frames sized at inflation.
	 */
	class RAViewHolder {
		SimpleDraweeView imageView;
		TextView name;
		TextView update;
		TextView comment;
		LinearLayout one;
		FrameLayout subone;
	}

}
