/*
 * Hosts the list of one folder, passed as the "DETAIL" extra. The folder name becomes the title,
 * and the list itself is a fragment placed in the news_content container. Subclasses change the
 * list by overriding createFragment, and back pops the panel.
 */
package com.nornezo.xinjiang;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.unicom.idiandian.R;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.xinjiang.fragment.NewsListFragment;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;

/**
 * 图文新闻列表：DETAIL 里栏目的内容。
 */
public class NewsListActivity extends RootFragmentActivity {

	protected Folder mFolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_list);
		// Stored in a field before createFragment runs, because the fragment is built from it.
		mFolder = (Folder) getIntent().getSerializableExtra("DETAIL");
		((TextView) findViewById(R.id.news_title)).setText(mFolder.getName());
		findViewById(R.id.news_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		// After a recreation, the fragment manager restores the existing fragment, so adding one
		// here again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.news_content, createFragment()).commit();
		}
	}

	/**
	 * Hook for subclasses; it runs only on a first creation, never after a restore.
	 */
	protected Fragment createFragment() {
		return NewsListFragment.newInstance(mFolder);
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_ALL_TEXT_NEWS;
	}
}
