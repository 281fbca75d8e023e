/*
 * Shows the page passed in the "url" extra in a WebView, with the "name" extra as its title. A
 * loading dialog appears when a page starts and is hidden when it finishes. Every further
 * navigation is intercepted. If no "UserInfo" preference is stored, a dialog offers login;
 * otherwise the new URL is pushed to the ID_BANNER_PLAY panel. When a pushed panel returns
 * RESULT_OK, cookies are synced again and the page reloads.
 */
package com.nornezo.xinjiang;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.unicom.idiandian.R;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.CookiesUtils;
import com.nornezo.xinjiang.utils.DialogUtils;
import com.nornezo.xinjiang.utils.StoragePreference;

public class BannerWebActivity extends RootActivity {
	private WebView wb;
	private Dialog loadDialog;
	String path;
	private TextView tv_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bannerweb); 
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		tv_name = (TextView) findViewById(R.id.tv_top_name);
		wb = (WebView) findViewById(R.id.webv);
		
		WebSettings webSettings = wb.getSettings(); 
		webSettings.setAllowFileAccess(true);
		// setSavePassword and the first setRenderPriority run only below API 18. The render
		// priority is set again without a version check further down.
		if (android.os.Build.VERSION.SDK_INT < 18) {
			webSettings.setSavePassword(false);
		    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//HIGH
		}

		webSettings.setSaveFormData(false); // 保存表单
		webSettings.setDomStorageEnabled(true);
		// Replaces the whole default user agent string, so pages see only this value.
		webSettings.setUserAgentString("wasu_android");
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setSupportZoom(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setBuiltInZoomControls(true);
		
		wb.setWebChromeClient(new MyWebChromeClient());  
		wb.setWebViewClient(new GWWebViewClient());  //点击网页但不调用系统浏览器
		initControls();
		
		
		// Cookies are synced for path before loadUrl so the first request carries them. Without a
		// "url" extra nothing is loaded and path stays null.
		Bundle bd = getIntent().getExtras();
		
		if (bd != null && bd.containsKey("url"))
		{
			path = bd.getString("url");
			CookiesUtils.synCookies(BannerWebActivity.this, path);
			wb.loadUrl(path);
			tv_name.setText(bd.getString("name"));
		}

	}

	/**
	 * Reached after the login panel pushed with PushViewForResult. Syncing cookies first lets the
	 * reloaded page see the new session.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 登录成功后重新加载页面
		if (resultCode == RESULT_OK) {
			CookiesUtils.synCookies(BannerWebActivity.this, path);
			wb.loadUrl(path);
		}
	}

	/**
	 * 初始化界面
	 */
	private void initControls() {
		// 获取加载页面
		loadDialog = DialogUtils.createLoadingDialog(this, "加载中..");
		//退出加载时触发
		loadDialog.setCancelable(true);
		// A back press while the dialog shows is consumed here (true) and forwarded to the
		// activity's onKeyDown. All other keys return false and keep the dialog's default
		// handling.
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean bReturn = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					bReturn = true;
					onKeyDown(keyCode, event);
				}
				return bReturn;
			}
		});
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		return super.onKeyDown(keyCode, event); 
	} 

	@Override
	public int getPanelID() {
		return PanelInfo.ID_BANNER_WEB;
	}

	private class GWWebViewClient extends WebViewClient {

		
		// 新开窗口
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Every path through this method returns true, so the WebView never navigates on its
			// own. A link to any URL other than path is diverted to a dialog or a panel, and a
			// link equal to path does nothing.
			if (!url.equals(path))
			{
				String mUserPhone = StoragePreference.ShareInstance().get("UserInfo");
				// A missing or empty stored "UserInfo" counts as not logged in, so the user is
				// asked to log in before the URL is opened.
				if (mUserPhone == null || mUserPhone.length() <= 0)
				{
					//未登录跳转到登录页面
					AlertDialog.Builder ad=new AlertDialog.Builder(BannerWebActivity.this,AlertDialog.THEME_HOLO_LIGHT);
					ad.setMessage("尊敬的用户，播放视频需要先登录，若您已订购产品，登陆后可免流量观看。");
					ad.setPositiveButton("登录", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Pushed for a result so that onActivityResult can reload the page
							// after a successful login.
							PanelManage.getInstance().PushViewForResult(PanelInfo.ID_LOGIN, null);
						}
					});
					ad.setNegativeButton("取消", null);
					ad.show();
					return true;
				} else
				{
					Bundle bd = new Bundle();
					bd.putString("url", url);
					PanelManage.getInstance().PushView(PanelInfo.ID_BANNER_PLAY, bd);
				}
				return true; 
			}
			return true;
		}

		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadDialog.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url){
			loadDialog.hide();
	    	super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On a load error, loading stops and the view is cleared so no partial error page
			// stays on screen.
			view.stopLoading();
			view.clearView();
		}

	}

	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		public void onProgressChanged(WebView view, int newProgress) {

			super.onProgressChanged(view, newProgress);

			// Build.VERSION.SDK is the API level as a string. On API 10 or lower, focus is
			// requested on every progress update so the page can take key input.
			if (Integer.parseInt(Build.VERSION.SDK) <= 10) {
				view.requestFocus();
			}
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
