/*
 * Lets a user ask for a password-reset mail: a click on the login_rl view takes the trimmed text
 * of the username field, builds a request body with RequestAndParserXml.requestResetPwd and runs
 * ResetPassTask through AsyncTaskUtil. The task hides the keyboard, disables login_rl, then POSTs
 * the body as JSON with xUtils HttpUtils. A successful HTTP reply is handed to mHandler as a
 * SEND_SUCCESS message, and handleMessage parses it into LoginReturn and shows the outcome as a
 * toast. login_rl becomes clickable again only when the request fails or the reply's message is
 * not "成功", so after a mail is sent it stays disabled.
 */
package com.nornezo.xinjiang;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.buriedpoint.api.MobclickAgent;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.unicom.idiandian.R;
import com.nornezo.xinjiang.bean.AsyncTaskUtil;
import com.nornezo.xinjiang.bean.LoginReturn;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

@ContentView(R.layout.activity_forget_pass)
public class ForgetPassActivity extends RootActivity implements Handler.Callback {

	/**
	 * Message code that carries a successful HTTP reply from the request callback to
	 * handleMessage.
	 */
	private static final int SEND_SUCCESS = 1;

	@ViewInject(R.id.username)
	private EditText userName;
	@ViewInject(R.id.login_rl)
	private RelativeLayout login;

	private Handler mHandler;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fills the @ViewInject fields and applies the @ContentView layout; onClick, the task and
		// handleMessage all read userName and login, so this has to run before any click can
		// arrive.
		ViewUtils.inject(this);
		mContext = this;
		// The handler is built on the main thread with this activity as its callback, so
		// SEND_SUCCESS messages are handled by handleMessage on the UI thread.
		mHandler = new Handler(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume and pause calls are kept in pairs with the same context.
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_FORGET_PASS;
	}

	@OnClick({ R.id.btn_back, R.id.login_rl })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			PanelManage.getInstance().PopView(null);
			break;
		case R.id.login_rl:
			// TextUtils.isEmpty sees the untrimmed text, so whitespace-only input passes this
			// check and is sent as an empty address after trim.
			if (!TextUtils.isEmpty(userName.getText())) {
				String email = userName.getText().toString().trim();
				ResetPassTask task = new ResetPassTask(RequestAndParserXml.requestResetPwd(email));
				AsyncTaskUtil.startTaskWithString(task);
			} else {
				Toast.makeText(mContext, "信息输入不完整", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == SEND_SUCCESS) {
			// msg.obj is the raw response body from the callback; it is parsed as JSON and its
			// return message decides success.
			String json = msg.obj.toString();
			Gson gson = new Gson();
			LoginReturn loginReturn = gson.fromJson(json, LoginReturn.class);
			// Only the exact text "成功" counts as sent; any other message is shown as is and
			// re-enables login_rl for another attempt.
			if ("成功".equals(loginReturn.getReturn_message())) {
				Toast.makeText(mContext, "重置邮件已发送到您提交的邮箱", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, loginReturn.getReturn_message(), Toast.LENGTH_SHORT).show();
				login.setClickable(true);
			}
		}
		// Returning false lets the Handler's own handleMessage run as well; a plain Handler does
		// nothing there.
		return false;
	}

	class ResetPassTask extends AsyncTask<String, Void, Void> {

		String request;

		public ResetPassTask(String req) {
			request = req;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);
			// Disabling login_rl blocks a second request while this one is outstanding; it is
			// re-enabled on failure or on a non-success reply.
			login.setClickable(false);
		}

		@Override
		protected Void doInBackground(String... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("Content-Type", "application/json");
			try {
				// If building the entity throws, the stack trace is printed and the request is
				// still sent, without a body.
				requestParams.setBodyEntity(new StringEntity(request));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// send only starts the request; the outcome arrives later through this callback, so
			// the task returns null straight away.
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://userapi.provider.example/WebService/findPwdSendMail",
					requestParams, new RequestCallBack<Object>() {

				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					Message msg = new Message();
					msg.what = SEND_SUCCESS;
					msg.obj = responseInfo.result;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
					login.setClickable(true);
				}
			});
			return null;
		}
	}
}
