/*
 * Reuses the news-list screen but fills it with a video list fragment built from the folder and
 * the "CID" extra, and reports a different panel id.
 */
package com.nornezo.xinjiang;

import android.support.v4.app.Fragment;

import com.nornezo.xinjiang.fragment.LiveListFragment;
import com.nornezo.xinjiang.panel.PanelInfo;

/**
 * 视频新闻列表：DETAIL 里栏目的视频，CID 是其分类。
 */
public class NewsVideoListActivity extends NewsListActivity {

	@Override
	protected Fragment createFragment() {
		return LiveListFragment.newInstance(mFolder, getIntent().getStringExtra("CID"));
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_VIDEO_NEWS;
	}
}
