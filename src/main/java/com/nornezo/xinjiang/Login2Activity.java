/*
 * Phone-number login by SMS code: the user enters a number and taps get-code, which asks the
 * server for a code and starts a 29-second countdown that blocks repeat requests; the user then
 * submits the number and code to log in. Both requests run through LoginTask, whose type chooses
 * the endpoint and how the reply string is read. A get-code reply can chain a second, MODE_FIND
 * request for the same number. A successful login stores the phone in preferences, Constants and
 * AppConfig, returns RESULT_OK and finishes, with mPhone carrying the number from the click
 * handler to that callback.
 */
package com.nornezo.xinjiang;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.unicom.idiandian.R;
import com.nornezo.xinjiang.bean.AsyncTaskUtil;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.ShowMessage;
import com.nornezo.xinjiang.utils.StoragePreference;
import com.nornezo.xinjiang.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;

import shared.local.data.AppConfig;

public class Login2Activity extends RootActivity implements Handler.Callback {

	@ViewInject(R.id.login_rl)
	private RelativeLayout login;
	
	@ViewInject(R.id.getcode_rl)
	private RelativeLayout getCode_rl;
	
	@ViewInject(R.id.code)
	private EditText code;
	
	@ViewInject(R.id.username)
	private EditText userName;
	
	@ViewInject(R.id.getcode)
	private TextView getCode;

	private Context mContext;
	private Handler mHandler;
	
	/**
	 * Set in onClick just before the login task starts and read by that task's success callback,
	 * so it holds the number from the latest login click.
	 */
	private String mPhone;
	
	/**
	 * Created once in onCreate, started on each code request and cancelled when a login is
	 * submitted.
	 */
	private TimeCount mTimeCount;
	 
	/**
	 * Request kinds passed to LoginTask as its type; only these three values select a branch in
	 * doInBackground.
	 */
	private static final int MODE_GET_CODE = 1;
	private static final int MODE_LOGIN = 2;
	private static final int MODE_FIND = 3;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login2);
		ViewUtils.inject(this);
		mContext=this;
		mHandler = new Handler(this);
		// 29000 ms in total with 1000 ms ticks; a tick with 28500 ms left shows 28S.
		mTimeCount = new TimeCount(29000, 1000);
		// The code field keeps at most 15 characters, and the DigitsKeyListener filter drops any
		// typed or pasted character that is not an ASCII letter or digit.
		String digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";
		InputFilter[] ifs = {
				new InputFilter.LengthFilter(15), // 限制输入的最大长度
				DigitsKeyListener.getInstance(digits) };// 字符过滤器
		code.setFilters(ifs);
		// Consuming the long click stops the default selection handles and paste popup from
		// appearing on the code field.
		code.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
			
				return true;
			}
		});
		// Returning false from onCreateActionMode cancels the text-selection action mode, so no
		// cut, copy or paste menu is shown for the code.
		code.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				
				
			}
		});
		
	}
	
	@OnClick({R.id.btn_back,R.id.login_rl,R.id.getcode_rl})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			PanelManage.getInstance().PopView(null);
			break;
		case R.id.login_rl:
			// Emptiness is checked on the raw text, so input made only of spaces passes here and
			// is sent as an empty string after trim.
			if(TextUtils.isEmpty(userName.getText())||TextUtils.isEmpty(code.getText())){
				ShowMessage.TostMsg("信息输入不完整");
			}else{
				
				mPhone = userName.getText().toString().trim();
				String pass = code.getText().toString().trim();
				String encodedPass = encodeParam(pass);
				// Phone and code are URL-encoded and joined into one query-style string that is
				// both the body and what follows tel= in the URL; phone 13800138000 with code ab12
				// gives 13800138000&pwd=ab12&rember=ab12&age=2.
				LoginTask task = new LoginTask(encodeParam(mPhone)+"&pwd="+encodedPass+"&rember="+encodedPass+"&age=2",MODE_LOGIN);
				AsyncTaskUtil.startTaskWithString(task);
				// cancel() stops further ticks without calling onFinish, so the get-code label and
				// clickability stay as the last tick left them.
				mTimeCount.cancel();
			}
			break;
		case R.id.getcode_rl:
			// A code is requested only when Tools.isMobileNO accepts the untrimmed text, and the
			// number is sent without URL encoding.
			if(TextUtils.isEmpty(userName.getText())||!Tools.isMobileNO(userName.getText().toString())){
				ShowMessage.TostMsg("手机号码错误");
			}else{
				
				LoginTask task = new LoginTask(userName.getText().toString(),MODE_GET_CODE);
				AsyncTaskUtil.startTaskWithString(task);
				
				// The countdown starts as soon as the request is queued, whatever the server later
				// replies.
				mTimeCount.start();
			}
			break;
		}
		
	}
	
	/**
	 * URL-encodes as UTF-8, so a space becomes + and & becomes %26 and a value stays one
	 * parameter; Java requires UTF-8 on every platform, so the fallback that returns the raw value
	 * is not expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}
	
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
	
		return false;
	}
	
	@Override
	public int getPanelID() {
		
		return PanelInfo.ID_LOGIN;
	}
	/**
	 * Returning false lets the Handler fall back to its own handleMessage; no message is handled
	 * here.
	 */
	@Override
	public boolean handleMessage(Message msg) {
	
		return false;
	}
	
	
	
	
	/**
	 * Each tick disables the get-code row and shows whole seconds by integer division, so 17400 ms
	 * becomes 17S; onFinish restores the label and makes the row clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getCode.setText("重新获取");
			getCode_rl.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getCode_rl.setClickable(false);
			getCode.setText(millisUntilFinished / 1000 + "S");
		}
	}
	
	
	/**
	 * A fresh task is built for each request because an AsyncTask instance runs only once; the
	 * constructor string is the whole payload and the type picks the endpoint.
	 */
	class LoginTask extends AsyncTask<String, Void, Void> {
		
		private String request;
		private int type;

		public LoginTask(String req,int what) {
			this.request = req;
			this.type = what;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background step, hiding the keyboard opened for the
			// code field.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
		}

		@Override
		protected Void doInBackground(String... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("Content-Type", "application/json");
			// If the entity cannot be built, the exception is only printed and the request is
			// still sent without a body.
			try {
				requestParams.setBodyEntity(new StringEntity(request));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// A type with no matching case sends nothing, and the task just returns.
			switch (type) {
			case MODE_GET_CODE:
				// Here request is the raw phone number, appended after tel=.
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.1:8090/wsvas/iphoneuser?action=regist&regionName=XINJIANG&tel="+request,
						requestParams, new RequestCallBack<Object>() {

							@Override
							public void onSuccess(ResponseInfo<Object> responseInfo) {
								
								String result = responseInfo.result.toString();
								// The reply body is compared as a string with fixed literals, and
								// any reply other than the two handled ones shows a failure toast.
								if("null(0)".equals(result)){
									//发送验证码短信
									ShowMessage.TostMsg("短信已经发送");
								}else if("null(1)".equals(result)){
									// Chains a MODE_FIND request for the number currently in the
									// field, read again rather than reused from the first request.
									LoginTask task = new LoginTask(userName.getText().toString(),MODE_FIND);
									AsyncTaskUtil.startTaskWithString(task);
									
								}else{
									ShowMessage.TostMsg("操作失败");
								}
							}

							// Network and HTTP failures are ignored, so the user sees no message
							// and the countdown keeps running.
							@Override
							public void onFailure(HttpException error, String msg) {
								
								
							}
						});
				break;
			case MODE_LOGIN:
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.1:8090/wsvas/iphoneuser?action=login&regionName=XINJIANG&tel="+request,
						requestParams, new RequestCallBack<Object>() {

							@Override
							public void onSuccess(ResponseInfo<Object> responseInfo) {
								
								String result = responseInfo.result.toString();
								if("null(0)".equals(result)){
									// On success the phone is kept under the UserInfo preference
									// key and in the static Constants.userPhone, then given to
									// AppConfig in three slots with flag 1.
									StoragePreference.ShareInstance().put("UserInfo",mPhone);
									Constants.userPhone = mPhone;
					
									ShowMessage.TostMsg("登录成功");
									AppConfig.setUserInfo(null, null, mPhone, mPhone, mPhone,1);
									
									// Hands the launching intent back with RESULT_OK so the caller
									// can react, then closes this screen.
									setResult(RESULT_OK, getIntent());
									finish();
								}else{
									ShowMessage.TostMsg("登录失败");
								}
								
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								
								
							}
						});
				break;
			case MODE_FIND:
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.1:8090/wsvas/iphoneuser?action=find&regionName=XINJIANG&tel="+request,
						requestParams, new RequestCallBack<Object>() {

							@Override
							public void onSuccess(ResponseInfo<Object> responseInfo) {
							
								String result = responseInfo.result.toString();
								// Only these two literals produce a toast; any other reply is
								// dropped silently.
								if("null(0)".equals(result)){
									
									ShowMessage.TostMsg("短信已经发送");
								}else if("null(2)".equals(result)){
									
									ShowMessage.TostMsg("发送消息失败");
								}
								
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								
								
							}
						});
				
				 break;
				
			}
				
			// Always null, because the results are handled in the HTTP callbacks and not in
			// onPostExecute.
			return null;
		}

	}
	
}
