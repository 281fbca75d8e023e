/*
 * Email-and-password form that switches between login and registration in place: a toggle flips
 * loginMode and relabels the views, and the submit row sends the request built by
 * RequestAndParserXml through LoginTask to the matching endpoint. HTTP successes are not judged in
 * the callbacks; they post the raw reply as a Message to mHandler. handleMessage then parses it
 * with Gson into LoginReturn, stores it under UserInfo, passes the user to AppConfig and finishes.
 * The submit row is disabled in onPreExecute and made clickable again on the login and register
 * failure paths.
 */
package com.nornezo.xinjiang;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.buriedpoint.api.MobclickAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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
import com.nornezo.xinjiang.bean.LoginReturn;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.StoragePreference;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import shared.local.data.AppConfig;

public class LoginActivity extends RootActivity implements Handler.Callback {

	@ViewInject(R.id.login_rl)
	private RelativeLayout login;
	
	@ViewInject(R.id.password)
	private EditText passWord;
	
	@ViewInject(R.id.username)
	private EditText userName;
	
	@ViewInject(R.id.tv_top_name)
	private TextView title;
	
	@ViewInject(R.id.login)
	private TextView loginText;
	
	@ViewInject(R.id.gotoregister)
	private TextView gotoregister;
	
	@ViewInject(R.id.forget_password)
	private TextView forget_password;
	
	private Context mContext;
	/**
	 * Created in onCreate on the UI thread, so Messages posted from the HTTP callbacks are handled
	 * on that thread by handleMessage.
	 */
	private Handler mHandler;
	
	/**
	 * Message what codes naming which request replied, not whether it succeeded; handleMessage
	 * decides that from the reply.
	 */
	public static final int LOGIN_SUCCESS = 1;
	public static final int REGISTER_SUCCESS = 2;
	
	/**
	 * LoginTask types, kept distinct from the message codes above.
	 */
	public static final int MODE_LOGIN = 3;
	public static final int MODE_REGISTER = 4;
	public static final int MODE_GET_CODE = 5;
	
	private boolean loginMode = true;// true为登录状态,false为注册状态
	
	/**
	 * The captcha fields go with every login and register request; in this class mCaptcha_id is
	 * assigned only by a successful MODE_GET_CODE reply.
	 */
	private String mCaptcha_id,mCaptcha,mEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		// Masks the characters typed into the password field.
		passWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		mContext=this;
			
		mHandler = new Handler(this);
	}

	@Override
	public void onResume() {		
		super.onResume();
		
	}

	@Override
	public void onStop() {		
		super.onStop();
		
	}
	
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
	
		return false;
	}
	
	@Override
	public int getPanelID() {
		
		return PanelInfo.ID_LOGIN;
	}
	

	@OnClick({R.id.btn_back,R.id.login_rl,R.id.gotoregister,R.id.forget_password})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			PanelManage.getInstance().PopView(null);
			break;
		case R.id.login_rl:
			
			// Both modes apply the same emptiness check, and loginMode only decides which request
			// builder and task type are used.
			if(loginMode){
				if(TextUtils.isEmpty(userName.getText())||TextUtils.isEmpty(passWord.getText())){
					Toast.makeText(mContext, "信息输入不完整", Toast.LENGTH_SHORT).show();
				}else{
					
					// Kept in mEmail because handleMessage later stores it with the parsed reply
					// and passes it to AppConfig.
					mEmail = userName.getText().toString().trim();
					String pass = passWord.getText().toString().trim();
					LoginTask task = new LoginTask(RequestAndParserXml.requestLogin(mEmail,pass,mCaptcha_id,mCaptcha),MODE_LOGIN);
					AsyncTaskUtil.startTaskWithString(task);
				}
			}else{
				if(TextUtils.isEmpty(userName.getText())||TextUtils.isEmpty(passWord.getText())){
					Toast.makeText(mContext, "信息输入不完整", Toast.LENGTH_SHORT).show();
				}else{
					
					mEmail = userName.getText().toString().trim();
					String pass = passWord.getText().toString().trim();
					LoginTask task = new LoginTask(RequestAndParserXml.requestRegister(mEmail,pass,mCaptcha_id,mCaptcha),MODE_REGISTER);
					AsyncTaskUtil.startTaskWithString(task);
				}
			}
			
			break;
		case R.id.gotoregister:
			// Relabels the title, button and link, hides the forgotten-password link while
			// registering, and flips loginMode so the next submit uses the other request.
			if(loginMode){
				title.setText("注册");
				loginText.setText("同意并注册");
				gotoregister.setText("登录");
				forget_password.setVisibility(View.GONE);
				loginMode = false;
			}else{
				title.setText("登录");
				loginText.setText("登录");
				gotoregister.setText("免费注册");
				forget_password.setVisibility(View.VISIBLE);
				loginMode = true;
			}
			break;
		case R.id.forget_password:
			// Opens the forgotten-password panel on top of this one through PanelManage.
			PanelManage.getInstance().PushView(PanelInfo.ID_FORGET_PASS, null);
			break;
		}
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case LOGIN_SUCCESS:
			// msg.obj is the raw reply forwarded by the login callback; toString is used because
			// that callback is typed Object.
			String json = msg.obj.toString();
			Gson gson = new Gson();
			LoginReturn loginReturn;
			// Malformed JSON becomes null here, so the failure branch handles it with a generic
			// toast instead of the exception escaping.
			try {
				loginReturn = gson.fromJson(json,LoginReturn.class);
			} catch (JsonSyntaxException e) {
				loginReturn = null;
			}
			// Success is decided by return_message matching an exact literal, not by the HTTP
			// status.
			if(loginReturn != null && "登录成功".equals(loginReturn.getReturn_message())){
				loginReturn.setEmail(mEmail);
				// The stored JSON is the whole parsed reply plus the entered email, serialized
				// back with a new Gson.
				StoragePreference.ShareInstance().put("UserInfo",new Gson().toJson(loginReturn));
				Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
				AppConfig.setUserInfo(null, null, mEmail, loginReturn.getUser_id(), mEmail,1);
				finish();
			}else{
				Toast.makeText(mContext, loginReturn != null ? loginReturn.getReturn_message() : "登录失败", Toast.LENGTH_SHORT).show();
				// Makes the submit row clickable again, since onPreExecute disabled it, so the
				// user can retry.
				login.setClickable(true);
			}
			break;
		case REGISTER_SUCCESS:
			String resigter = msg.obj.toString();
			Gson registergson = new Gson();
			LoginReturn resigterReturn = registergson.fromJson(resigter,LoginReturn.class);
			// Three known return_message literals map to success, already-registered and
			// invalid-email outcomes; any other message is shown as the server sent it.
			if("注册成功".equals(resigterReturn.getReturn_message())){
				resigterReturn.setEmail(mEmail);
				StoragePreference.ShareInstance().put("UserInfo",new Gson().toJson(resigterReturn));
				Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
				AppConfig.setUserInfo(null, null, mEmail, resigterReturn.getUser_id(), mEmail,1);
				// A registration is also reported to MobclickAgent with the email and the returned
				// user id.
				MobclickAgent.onUserRegistered(mContext, mEmail, resigterReturn.getUser_id());
				finish();
			}else if("user_code已存在".equals(resigterReturn.getReturn_message())){
				Toast.makeText(mContext, "该账户已注册", Toast.LENGTH_SHORT).show();
				login.setClickable(true);
			}else if("传入的user_code有误".equals(resigterReturn.getReturn_message())){
				Toast.makeText(mContext, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
				login.setClickable(true);
			}else{
				Toast.makeText(mContext, resigterReturn.getReturn_message(), Toast.LENGTH_SHORT).show();
				login.setClickable(true);
			}
			
			break;
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}
		
	/**
	 * Queues a captcha request whose reply only updates mCaptcha_id.
	 */
	private void getCode(){
		LoginTask task = new LoginTask(RequestAndParserXml.requestCode(),MODE_GET_CODE);
		AsyncTaskUtil.startTaskWithString(task);
	}

	/**
	 * A new instance is needed per request because an AsyncTask runs once; request is the body
	 * string and type selects the endpoint.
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
			// Hides the keyboard and disables the submit row on the UI thread before sending, for
			// every task type including MODE_GET_CODE.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passWord.getWindowToken(), 0);
			login.setClickable(false);
		}

		@Override
		protected Void doInBackground(String... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("Content-Type", "application/json");
			try {
				// If the entity cannot be built, the request goes out without a body.
				requestParams.setBodyEntity(new StringEntity(request));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			switch (type) {
				case MODE_REGISTER:
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://userapi.example/WebService/register",
							requestParams, new RequestCallBack<Object>() {
	
								@Override
								public void onSuccess(ResponseInfo<Object> responseInfo) {
									// The success callback only forwards the reply to the handler;
									// judging it happens in handleMessage.
									Message msg = new Message();
									msg.what = REGISTER_SUCCESS;
									msg.obj = responseInfo.result;
									mHandler.sendMessage(msg);
								}
	
								@Override
								public void onFailure(HttpException error, String errorMsg) {
									// Transport failures show a toast and make the row clickable
									// again directly, without going through the handler.
									Toast.makeText(mContext, "注册失败", Toast.LENGTH_SHORT).show();
									login.setClickable(true);
								}
							});
					break;
				case MODE_LOGIN:
					// This URL ends at tel= with nothing appended, so the credentials travel only
					// in the body.
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://203.0.113.1:8090/wsvas/iphoneuser?action=login&regionName=XINJIANG&tel=",
							requestParams, new RequestCallBack<Object>() {

								@Override
								public void onSuccess(ResponseInfo<Object> responseInfo) {
									Message msg = new Message();
									msg.what = LOGIN_SUCCESS;
									msg.obj = responseInfo.result;
									mHandler.sendMessage(msg);
								}

								@Override
								public void onFailure(HttpException error, String errorMsg) {
									Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
									login.setClickable(true);
								}
							});
					break;
				case MODE_GET_CODE:
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://203.0.113.1:8090/wsvas/iphoneuser?action=regist&regionName=XINJIANG&tel=",
							requestParams, new RequestCallBack<Object>() {
		
								@Override
								public void onSuccess(ResponseInfo<Object> responseInfo) {
									// The reply is read as JSON, and captcha_id is saved only when
									// return_value matches the success literal; parse errors are
									// only printed.
									String result = responseInfo.result.toString();
									try {
										JSONObject json = new JSONObject(result);
										String return_value = json.get("return_value").toString();
										if("获取验证码成功".equals(return_value)){
											mCaptcha_id = json.get("captcha_id").toString();
											json.get("captcha_url").toString();
										}
										
									} catch (JSONException e) {
									
										e.printStackTrace();
									}
									
								}
		
								// Failures of the captcha request are ignored.
								@Override
								public void onFailure(HttpException error, String errorMsg) {
									
									
								}
							});
					break;
			}
				
			// Always null, because the results arrive through the callbacks.
			return null;
		}

	}

}
