/*
 * Shows the main category grid built from Constants.categoryMainList, with history, search and
 * download buttons above it. Each button opens its own panel through PanelManage.PushView. Tapping
 * a grid cell packs that CategoryDO into a Bundle and opens the ID_AssertList panel with it.
 */
package com.nornezo.xinjiang.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.buriedpoint.api.MobclickAgent;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unicom.idiandian.R;
import com.nornezo.xinjiang.adapter.CategoryMainAdapter;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.MyLog;

import java.util.List;

public class CategoryFragmentMain extends Fragment{

	private static final String TAG = "CategoryFragmentMain";
	private Context context;
	@ViewInject(R.id.grid_main)
	private GridView gridView = null;
	private CategoryMainAdapter adapter = null;
	private List<CategoryDO> list = null;
	@ViewInject(R.id.top_history)
	private ImageView topHistory = null;
	@ViewInject(R.id.top_search)
	private ImageView topSearch = null;

	@ViewInject(R.id.top_download)
	private ImageView topDownload = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.Loge(TAG, "onCreateView");
		View view=inflater.inflate(R.layout.category_main, null);
		// Fills the @ViewInject fields from this view; the listeners below use those fields, so
		// this must run first.
		ViewUtils.inject(this, view);
		// Kept for the MobclickAgent call in the item click handler.
		context = getActivity();
		
		topSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The search, download and history panels all open with a null bundle.
				 PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);
			}

		});
		
		topDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_Local, null);
			}
		});
			// Grid positions refer to the entries of Constants.categoryMainList handed to the
			// adapter.
			adapter = new CategoryMainAdapter(inflater, Constants.categoryMainList);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// The bundle carries the whole CategoryDO under "DATA", plus its name and cid
					// under "name" and "CID". "CID" is the same key
					// AssertPagersFragment.newInstance uses for its argument. The click is
					// reported through MobclickAgent.onFolderClick before the panel is pushed.
					Bundle bd=new Bundle();
					CategoryDO categoryDO=(CategoryDO) adapter.getItem(position);
					bd.putSerializable("DATA", categoryDO);
					bd.putString("name", categoryDO.name);
					bd.putString("CID", categoryDO.cid);

					MobclickAgent.onFolderClick(context,categoryDO.cid,categoryDO.name);

					PanelManage.getInstance().PushView(PanelInfo.ID_AssertList, bd);

				}
			});


			topHistory.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PanelManage.getInstance().PushView(PanelInfo.ID_PlayHistory, null);
				}

			});

		return view;
	}
}
