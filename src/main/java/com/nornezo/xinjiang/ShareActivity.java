/*
 * Shows one fixed download page inside a WebView, under a title bar whose back button pops this
 * panel through PanelManage. onCreate configures the WebView (JavaScript, DOM storage, no HTTP
 * cache, a custom user agent), attaches the two clients, builds the loading dialog, and only then
 * loads the page. GWWebViewClient keeps every link inside the same WebView and shows the loading
 * dialog from page start until page finish. The dialog is the state shared between onCreate's
 * setup and these client callbacks.
 */
package com.nornezo.xinjiang;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.unicom.idiandian.R;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.DialogUtils;

public class ShareActivity extends RootActivity{

	private WebView wb;
	private TextView tv_name;
	/**
	 * Built once by initControls and reused for every page load. It is shown in onPageStarted and
	 * hidden, not dismissed, in onPageFinished.
	 */
	private Dialog loadDialog ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back is handled by the panel stack rather than by finishing the activity
				// directly.
				PanelManage.getInstance().PopView(null);
			}
		});
		tv_name = (TextView)findViewById(R.id.tv_top_name);
		tv_name.setText("分享");
		wb = (WebView)findViewById(R.id.webv);
		WebSettings webSettings = wb.getSettings();
		webSettings.setAllowFileAccess(true);
		// Password saving and render priority are set only below API level 18. Render priority is
		// set again further down without a version check.
		if(Build.VERSION.SDK_INT < 18) {
			webSettings.setSavePassword(false);
			webSettings.setRenderPriority(RenderPriority.HIGH);
		}
		webSettings.setSaveFormData(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUserAgentString("wasu_android");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		// No HTTP cache is used, so each visit fetches the page from the network, even though app
		// cache and database storage are enabled.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setBuiltInZoomControls(true);
		wb.setWebChromeClient(new MyWebChromeClient());
		wb.setWebViewClient(new GWWebViewClient());
		// This must run before loadUrl, because onPageStarted calls loadDialog.show() and would
		// throw on a null dialog.
		initControls();
		wb.loadUrl("http://app.vendor.example:8080/download.jsp?pro=xinjiang");
	}
 
	private void initControls(){
		loadDialog = DialogUtils.createLoadingDialog(this, "加载中..");
		loadDialog.setCancelable(true);
		// A back key-down while the dialog is up is forwarded to the activity's onKeyDown and
		// reported as handled. Every other key event returns false.
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean keyDown = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
					keyDown = true;
					onKeyDown(keyCode, event);
				}
				return keyDown;
			}
		});
	}
	
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		// Returns false, so this panel claims no keys through the panel key hook.
		return false;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_SHARE;
	}
	

	/**
	 * Keeps navigation inside this WebView and ties the loading dialog to page loads.
	 */
	private class GWWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Loading the URL here and returning true keeps links from opening in another app.
        	view.loadUrl(url);
        	return true;
        }
        
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        	return super.shouldOverrideKeyEvent(view, event);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	loadDialog.show();
			super.onPageStarted(view, url, favicon);
		}
        @Override
        public void onPageFinished(WebView view, String url) {
        	loadDialog.hide();
			super.onPageFinished(view, url);
		}
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	// On a load error the page is stopped and the view blanked, so the failing page's
        	// content is not left on screen.
        	view.stopLoading();
        	view.clearView();
        }
    };
    final class MyWebChromeClient extends WebChromeClient {  
           
          public boolean onJsAlert(WebView view, String url, String message, JsResult result) {  
               return super.onJsConfirm(view, url, message, result);  
          }  
    
          public void onProgressChanged(WebView view, int newProgress) {  
               super.onProgressChanged(view, newProgress);
               // Build.VERSION.SDK is the API level as a string. At level 10 or below the view
               // requests focus again on each progress change.
               if (Integer.parseInt(Build.VERSION.SDK) <= 10) {//适用于2.3系统
            	   view.requestFocus();
               }

          }  
    }
}
