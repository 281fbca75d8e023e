/*
 * Lists news contents by title and description, with a thumbnail when showPic is true. setData
 * replaces the rows with a copy of the given list and addData appends to them; neither redraws the
 * list view itself.
 */
package com.nornezo.xinjiang.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.unicom.idiandian.R;
import com.nornezo.sdk.models.item.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表：标题和摘要；showPic 为 true 时带缩略图。
 */
public class NewsListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private boolean mShowPic;
	/**
	 * Always a private ArrayList, so addData never writes into a caller's or a fixed-size list.
	 */
	private List<Content> mList = new ArrayList<Content>();

	public NewsListAdapter(Context context, boolean showPic, List<Content> list) {
		mInflater = LayoutInflater.from(context);
		mShowPic = showPic;
		setData(list);
	}

	public void setData(List<Content> list) {
		// Copies the given list, so later changes by the caller do not reach the rows; a null list
		// throws here.
		mList = new ArrayList<Content>(list);
	}

	public void addData(List<Content> list) {
		// Appends after the current rows; for example, 20 rows plus a page of 20 gives 40.
		mList.addAll(list);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_news, parent, false);
		}
		Content item = mList.get(position);
		((TextView) view.findViewById(R.id.tv_news_title)).setText(item.getName());
		((TextView) view.findViewById(R.id.tv_news_desc)).setText(item.getDescription());
		SimpleDraweeView pic = (SimpleDraweeView) view.findViewById(R.id.iv_news_pic);
		// The picture shows only when pictures are enabled and the thumbnail is non-empty;
		// otherwise it is hidden, so a recycled row never shows a stale image.
		if (mShowPic && !TextUtils.isEmpty(item.getThumbnail())) {
			pic.setVisibility(View.VISIBLE);
			pic.setImageURI(Uri.parse(item.getThumbnail()));
		} else {
			pic.setVisibility(View.GONE);
		}
		return view;
	}
}
