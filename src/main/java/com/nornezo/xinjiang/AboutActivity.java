/*
 * Shows the about panel: onCreate drops the title bar before inflating the layout, wires the back
 * button to pop the current panel through PanelManage, and prints "V" followed by the version name
 * that MyApplication stored in Constants at start-up.
 */
package com.nornezo.xinjiang;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.unicom.idiandian.R;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.Constants;

/**
 * 关于页面（panel 27）：应用名称和版本号。
 */
public class AboutActivity extends RootActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		((TextView) findViewById(R.id.about_version)).setText("V" + Constants.versionName);
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_ABOUT;
	}
}
