/*
 * Shows episode numbers in pages of 20 and highlights the selected episode when it lies on the
 * page shown. setData sets the page and its row count, and setSelected stores the selected index;
 * both recompute current. getView uses current together with pos % 20 to pick the highlighted row.
 * Row i of page p shows episode p*20+i.
 */
package com.nornezo.xinjiang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.idiandian.R;
import com.nornezo.sdk.models.item.SeriesItem;
import com.nornezo.xinjiang.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends BaseAdapter {
	private List<SeriesItem> mDatas;
	private LayoutInflater mInflater = null;
	/**
	 * Row count for pages other than 0; page 0 takes its count from the list.
	 */
	private int count=0;
	private int pageId=0;
	/**
	 * Index of the selected episode in the whole list, not within a page.
	 */
	private int pos=0;
	private boolean current=true;
	
	 /**
	  * Starts with an empty list, so page 0 has no rows whatever num is.
	  */
	 public EpisodeAdapter(LayoutInflater inflater,int num){
		 mInflater  = inflater;
		 mDatas = new ArrayList<SeriesItem>();
		 count=num;
	 }
	 
	 /**
	  * Starts on page 0 with count 0; page 0 ignores count, so the first 20 episodes at most are
	  * shown.
	  */
	 public EpisodeAdapter(LayoutInflater inflater, List<SeriesItem> episodesList){
		 mInflater  = inflater;
		 mDatas = episodesList;
		 setData(0, pageId);
	 }
	@Override
	public int getCount() {
		if(pageId==0){
			// Page 0 shows at most 20 rows: 20 of 25 episodes, or all 7 of 7.
			return (mDatas.size()>20)?20:mDatas.size();
		}else{
			// Other pages use count from setData, which must not exceed the episodes left after
			// pageId*20.
			return count;
		}
	}
	
	public void setData(int num, int page_Id){
		this.pageId=page_Id;
		this.count=num;
		// current is true when the selected episode falls in this page's range, from pageId*20
		// up to, but not including, the next page's first index.
		if(pos >= pageId*20 && pos <(pageId+1)*20){
			current=true;
		}else{
			current=false;
		}
	}
	
	public int getPageId(){
		return pageId;
	}

	/**
	 * The range test uses the page already set; setData rechecks pos after a page change. Example:
	 * pos 25 on page 1 falls in 20 to 39, so current is true and row 5 is highlighted.
	 */
	public void setSelected(int pos){
		if(pos >= pageId*20 && pos <(pageId+1)*20){
			current=true;
		}else{
			current=false;
		}
		this.pos=pos;
	}
	
	public void setP(int posi){
		
	}
	@Override
	public Object getItem(int position) {
		// Indexes the whole list directly, without the pageId*20 offset that getView adds.
		return mDatas.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		EpViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_episode, null);
			holder = new EpViewHolder();
			holder.num=(TextView) view.findViewById(R.id.episode_num);
			view.setTag(holder);
		} else {
			holder = (EpViewHolder)view.getTag();
		}
		// The row position is shifted by the page start before getIndex supplies the text.
		holder.num.setText(mDatas.get(pageId*20+position).getIndex());
		// Colors are set in every branch because a recycled row may still carry the highlight of
		// its earlier position.
		if(current){
			if(position==(pos%20)){
			 	holder.num.setBackgroundColor(MyApplication.context.getResources().getColor(R.color.episode_y));
			 	holder.num.setTextColor(MyApplication.context.getResources().getColor(R.color.TextColorWhite));
			}else{
				holder.num.setBackgroundColor(MyApplication.context.getResources().getColor(R.color.background));
			 	holder.num.setTextColor(MyApplication.context.getResources().getColor(R.color.text_series));
			}
		}else{
			holder.num.setBackgroundColor(MyApplication.context.getResources().getColor(R.color.background));
		 	holder.num.setTextColor(MyApplication.context.getResources().getColor(R.color.text_series));
		}	
		return view;
	}
	
	class EpViewHolder{
		TextView num;
	}
	
	
}
