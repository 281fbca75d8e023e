/*
 * Inflates the category layout and, acting as a Handler.Callback, appends a batch of generated
 * entries each time it receives message 123.
 */
package com.nornezo.xinjiang.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.unicom.idiandian.R;
import com.nornezo.xinjiang.adapter.LiveAdapter;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment implements Handler.Callback{
	
	private static final String TAG = "CategoryFragment";
	private GridView gridView = null;
	private int visibleLastIndex = 0;
	private LiveAdapter adapter = null;
	private RelativeLayout footerView = null;
	private List<CategoryDO> list = null;
	private int count = 0;
	private Handler handler = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.Loge(TAG, "onCreateView");
		View view=inflater.inflate(R.layout.category, null);
		return view;
	}

	/**
	 * Returns 20 placeholder entries named "---0" through "---19"; only name is set on each.
	 */
	private List<CategoryDO> createCategory() {
		List<CategoryDO> list = new ArrayList<CategoryDO>();
		for(int i=0;i<20;i++) {
			CategoryDO cd = new CategoryDO();
			cd.name = "---" + i;
			list.add(cd);
		}
		return list;
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Returns true only for codes 12345 and 123, so any other message falls through to the
		// Handler's own handleMessage. Code 12345 is consumed with no action. Code 123 hides the
		// footer, counts one more load, appends a new batch of 20 entries and refreshes the
		// adapter.
		boolean handled = false;
		switch(msg.what) {
		case 12345:
			handled = true;
			break;
		case 123:
			footerView.setVisibility(View.GONE);
			count++;
			list.addAll(createCategory());
			adapter.notifyDataSetChanged();
			handled = true;
			break;
			
		}
		return handled;
	}

}
