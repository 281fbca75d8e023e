package com.nornezo.xinjiang.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;

import com.nornezo.xinjiang.PlayHistoryActivity;
import com.nornezo.xinjiang.model.PlayHistoryDO;
import com.nornezo.xinjiang.utils.TimeTools;

import java.util.List;
import java.util.Set;

/**
 * Play history (PlayHistoryDO) list: the rows, selection and edit mode of HistoryAdapter, with
 * where playback stopped as each row's text.
 */
public class PlayHistoryAdapter extends HistoryAdapter {

	public PlayHistoryAdapter(LayoutInflater inflater, List<PlayHistoryDO> list,
			Set<Integer> selectedPositions, Handler handler, Activity a) {
		super(inflater, list, selectedPositions, handler, a);
	}

	@Override
	protected void bindRow(HViewHolder holder, Object item) {
		PlayHistoryDO bean = (PlayHistoryDO) item;
		// where playback stopped, after the episode of a series row
		String watched = "观看至 " + TimeTools.stringForTime(bean.current_time);
		if (bean.episode != null && !bean.episode.equals("")) {
			watched = "第" + bean.episode + "集 " + watched;
		}
		showRow(holder, bean.name, watched, bean.pic);
	}

	@Override
	protected void setDeleteCount(int count) {
		((PlayHistoryActivity) activity).setDeleteCount(count);
	}
}
