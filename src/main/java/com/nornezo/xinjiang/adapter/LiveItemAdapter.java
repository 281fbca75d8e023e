/*
 * Grid of live items built from either a list of contents (channels) or a list of folders. A
 * non-null content list is always used and the folder list is then ignored. Each cell shows a name
 * and, when a URL is present, a picture: the content's thumbnail or the folder's icon.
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
import com.nornezo.sdk.models.item.Folder;

import java.util.List;

/**
 * 直播列表宫格：内容（频道）或子栏目，两个列表只传其一。
 */
public class LiveItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Content> mContents;
	private List<Folder> mFolders;

	public LiveItemAdapter(Context context, List<Content> contents, List<Folder> folders) {
		mInflater = LayoutInflater.from(context);
		mContents = contents;
		mFolders = folders;
	}

	@Override
	public int getCount() {
		// If both lists are passed, only the contents are shown.
		if (mContents != null) {
			return mContents.size();
		}
		return mFolders == null ? 0 : mFolders.size();
	}

	@Override
	public Object getItem(int position) {
		if (mContents != null) {
			return mContents.get(position);
		}
		// With neither list, the count is 0, so no position reaches this line.
		return mFolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_live, parent, false);
		}
		SimpleDraweeView pic = (SimpleDraweeView) view.findViewById(R.id.iv_live_pic);
		TextView name = (TextView) view.findViewById(R.id.tv_live_name);
		String url;
		if (mContents != null) {
			Content item = mContents.get(position);
			name.setText(item.getName());
			url = item.getThumbnail();
		} else {
			Folder folder = mFolders.get(position);
			name.setText(folder.getName());
			url = folder.getIcon_url();
		}
		// With no URL, the picture is not touched, so a recycled cell can keep the previous item's
		// image.
		if (!TextUtils.isEmpty(url)) {
			pic.setImageURI(Uri.parse(url));
		}
		return view;
	}
}
