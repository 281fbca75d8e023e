/*
 * Builds the home page sections from MainData. setData keeps only items whose type is listed in
 * SECTIONS, and getView draws each as a titled block with a "more" link and either a news list or
 * a grid of at most two lines. Taps go to the OnAssertItemClickListener with the section's
 * category, or null for text and news items. "More" opens the section's category when it is one.
 * Otherwise it walks the catalog folder tree below each main category with chained POST requests,
 * and the first reply that finds the section code opens that category.
 */
package com.nornezo.xinjiang.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.facebook.drawee.view.SimpleDraweeView;
import com.unicom.idiandian.R;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.MainData;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.components.OnAssertItemClickListener;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.request.Request;
import com.nornezo.xinjiang.request.SimpleXmlRequest;
import com.nornezo.xinjiang.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页栏目列表：每行一个栏目（标题、“更多”和它的内容）。轮播图已是列表头，这里不再显示。
 */
public class RecommendAdapter extends BaseAdapter {

	// 栏目类型、标题、栏目编号、每行个数（0 为新闻列表）
	private static final String[][] SECTIONS = {
			{"guonei", "国内新闻", "1000670", "0"},
			{"international", "国际新闻", "1000671", "0"},
			{"dsj", "电视剧", "1000681", "3"},
			{"zy", "综艺", "1000687", "2"},
			{"dy", "电影", "1000679", "3"},
			{"dm", "动漫", "1000684", "3"},
			{"wdy", "微电影", "1000683", "2"}};

	/**
	 * Used to create the line layouts and blank cells of the grid.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	private List<MainData> mList;
	/**
	 * May stay null; clicks and "more" then do nothing.
	 */
	private OnAssertItemClickListener mListener;

	public RecommendAdapter(Context context, List<MainData> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		setData(list);
	}

	public void setOnAssertItemClickListener(OnAssertItemClickListener listener) {
		mListener = listener;
	}

	public void setData(List<MainData> list) {
		// Items of unknown types are dropped here, so getView can rely on getSection finding a
		// row.
		mList = new ArrayList<MainData>();
		for (MainData item : list) {
			if (getSection(item.getType()) != null) {
				mList.add(item);
			}
		}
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

	/**
	 * Searches by the first column in order; any type that is not listed gives null.
	 */
	private static String[] getSection(String type) {
		for (String[] section : SECTIONS) {
			if (section[0].equals(type)) {
				return section;
			}
		}
		return null;
	}

	/**
	 * 栏目对应的分类；栏目不是分类时（如新闻栏目）为 null。
	 */
	private CategoryDO getCategory(String[] section) {
		// Looks the category up by the section's code (third column) alone.
		return Constants.getCategory(null, section[2], null);
	}

	/**
	 * “更多”：栏目本身是分类就打开它；否则（如新闻栏目）从各分类逐级查子栏目，打开含这个栏目的分类，
	 * 与分类页打开的一样。
	 */
	private void more(String[] section) {
		CategoryDO category = getCategory(section);
		if (category != null) {
			mListener.onMore(category);
			return;
		}
		// One flag is shared by the whole search, so once any reply finds the code, every other
		// pending callback stops and the category opens only once.
		boolean[] found = new boolean[1];
		for (CategoryDO c : Constants.categoryMainList) {
			// Each main category starts its own search from its cid. The requests run
			// asynchronously, so the first matching reply to arrive decides the category.
			findFolder(c, c.cid, section[2], found);
		}
	}

	/** 查 parent 的子栏目：code 是其中之一时打开 category（只一次），否则再往下查。 */
	private void findFolder(final CategoryDO category, String parent, final String code, final boolean[] found) {
		String request = RequestAndParserXml.requestFactory("RELATIVE_FOLDER_QUERY", parent, "wasu", null, null,
				null, null, null);
		Request.getInstance().getQueue().add(new SimpleXmlRequest<String>(com.android.volley.Request.Method.POST,
				"http://203.0.113.10:8080/media_catalog/catalog", request, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An unreadable or non-zero reply leaves children empty, which ends this
						// branch.
						ArrayList<Folder> children = new ArrayList<Folder>();
						RequestAndParserXml.parserFolderXml(response, children);
						for (Folder child : children) {
							// Checked before each child, so a match found by another request also
							// stops this loop.
							if (found[0]) {
								return;
							}
							if (code.equals(child.getCode())) {
								// The flag is set before the listener is called, so no later reply
								// opens a second category.
								found[0] = true;
								mListener.onMore(category.copy());
								return;
							}
							// When there is no match, the search asks for this child's own
							// children, so every folder below a category can cost one request
							// until the code is found.
							findFolder(category, child.getCode(), code, found);
						}
					}
				}, null));
	}

	/**
	 * 新闻和图文条目不带分类：它们各自只打开一个页面（见 RecommnendFragment.toDetailView）。
	 */
	public static CategoryDO getTypeData(Content item, CategoryDO category) {
		// Text and news items return null so the click listener gets no category for them. Every
		// other type keeps the section's category, which may itself be null.
		if ("图文".equals(item.getType()) || "新闻/资讯".equals(item.getType())) {
			return null;
		}
		return category;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String[] section = getSection(mList.get(position).getType());
		List<Content> contents = mList.get(position).getContentList();
		// A new view is inflated on every call and convertView is ignored, so no earlier section's
		// rows or cells carry over.
		View view = mInflater.inflate(R.layout.item_recommend_section, parent, false);
		((TextView) view.findViewById(R.id.tv_section_title)).setText(section[1]);
		view.findViewById(R.id.tv_section_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					more(section);
				}
			}
		});
		LinearLayout items = (LinearLayout) view.findViewById(R.id.ll_section_items);
		// The fourth column holds the columns per line; 0 draws every content as a news row
		// instead of a grid.
		int columns = Integer.parseInt(section[3]);
		if (columns == 0) {
			for (Content item : contents) {
				View row = mInflater.inflate(R.layout.item_news, items, false);
				((TextView) row.findViewById(R.id.tv_news_title)).setText(item.getName());
				((TextView) row.findViewById(R.id.tv_news_desc)).setText(item.getDescription());
				setPic((SimpleDraweeView) row.findViewById(R.id.iv_news_pic), item);
				setClick(row, section, item);
				items.addView(row);
			}
		} else {
			// 最多两行，行尾不足的位置留空
			LinearLayout line = null;
			// Rounds the content count up to whole lines and caps it at two lines. For example, 3
			// columns and 4 contents give min(6, 6) = 6 cells, 4 filled and 2 blank; 8 contents
			// give min(6, 9) = 6, so only 6 show; 0 contents give 0.
			int cells = Math.min(columns * 2, (contents.size() + columns - 1) / columns * columns);
			for (int i = 0; i < cells; i++) {
				// A new horizontal line starts at each multiple of columns.
				if (i % columns == 0) {
					line = new LinearLayout(mContext);
					items.addView(line);
				}
				if (i < contents.size()) {
					View cell = mInflater.inflate(R.layout.item_recommend_content, line, false);
					((TextView) cell.findViewById(R.id.tv_content_name)).setText(contents.get(i).getName());
					setPic((SimpleDraweeView) cell.findViewById(R.id.iv_content_pic), contents.get(i));
					setClick(cell, section, contents.get(i));
					line.addView(cell);
				} else {
					// A zero-width filler with weight 1 takes each empty slot at the end of the
					// last line.
					line.addView(new View(mContext), new LinearLayout.LayoutParams(0, 1, 1));
				}
			}
		}
		return view;
	}

	private void setPic(SimpleDraweeView pic, Content item) {
		// Without a thumbnail, the picture stays as the layout left it.
		if (!TextUtils.isEmpty(item.getThumbnail())) {
			pic.setImageURI(Uri.parse(item.getThumbnail()));
		}
	}

	private void setClick(View view, final String[] section, final Content item) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The category is looked up when the tap happens, so it reflects Constants as
					// they are then.
					mListener.onClick(getTypeData(item, getCategory(section)), item);
				}
			}
		});
	}
}
