/*
 * Shows one article, passed in the intent's "DETAIL" extra as a Content, with a fixed heading, the
 * content's name as the title, its description as the body and its thumbnail as the picture. Back
 * pops the panel through PanelManage.
 */
package com.nornezo.xinjiang;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.unicom.idiandian.R;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;

/**
 * 图文详情：DETAIL 里的一篇文章（标题、图片、正文）。
 */
public class NewsDetailActivity extends RootActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_detail);
		// The extra must be present and hold a Content. If it is missing, content is null and the
		// setText calls that follow throw.
		Content content = (Content) getIntent().getSerializableExtra("DETAIL");
		((TextView) findViewById(R.id.news_title)).setText("图文");
		((TextView) findViewById(R.id.news_detail_title)).setText(content.getName());
		((TextView) findViewById(R.id.news_detail_text)).setText(content.getDescription());
		SimpleDraweeView pic = (SimpleDraweeView) findViewById(R.id.news_detail_pic);
		// A null or empty thumbnail removes the picture from the layout (GONE) rather than leaving
		// an empty frame.
		if (TextUtils.isEmpty(content.getThumbnail())) {
			pic.setVisibility(View.GONE);
		} else {
			pic.setImageURI(Uri.parse(content.getThumbnail()));
		}
		findViewById(R.id.news_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_NEWS_DETAIL;
	}
}
