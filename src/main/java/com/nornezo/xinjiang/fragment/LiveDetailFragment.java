/*
 * Lists a live channel's schedule, one text row per programme, showing the start time and then the
 * name, in the order given.
 */
package com.nornezo.xinjiang.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nornezo.sdk.models.item.Schedule;
import com.unicom.idiandian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播详情：节目单
 */
public class LiveDetailFragment extends BaseFragment {

	private List<Schedule> mSchedules = new ArrayList<Schedule>();

	public LiveDetailFragment() {
	}

	/**
	 * The list passed in replaces the empty default, so it must be set before the view is created.
	 */
	public static LiveDetailFragment newInstance(ArrayList<Schedule> schedules, String cid, int num) {
		LiveDetailFragment fragment = new LiveDetailFragment();
		fragment.mSchedules = schedules;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView lv = (ListView) inflater.inflate(R.layout.fragment_live_detail, container, false);
		List<String> rows = new ArrayList<String>();
		// Rows are built once, when the view is created. Later changes to the list appear only
		// when the view is created again.
		for (Schedule s : mSchedules) {
			rows.add(s.getStart_time() + "  " + s.getName());
		}
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
		return lv;
	}
}
