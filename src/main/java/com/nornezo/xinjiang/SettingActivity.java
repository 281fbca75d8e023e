/*
 * Settings screen with five jobs: it shows and clears the size of the image disk cache, toggles a
 * stored flag that is mirrored in Constants.isSwitchOn, opens the about panel, starts a forced
 * update check, and shows the version name. A Handler with this activity as its callback takes
 * update responses: getUpdateTask posts an XML body to a catalog service, and on success sends the
 * raw result as a GET_UPDATE_SUCCESS message. handleMessage then parses that message and shows the
 * newer version.
 */
package com.nornezo.xinjiang;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.update.UmengUpdateAgent;
import com.unicom.idiandian.R;
import com.nornezo.sdk.models.item.ClientUpdateMessage;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.ShowMessage;
import com.nornezo.xinjiang.utils.StatisticsTools;
import com.nornezo.xinjiang.utils.StoragePreference;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class SettingActivity extends RootActivity implements Handler.Callback {

	/**
	 * Message.what value used to route an update response to handleMessage.
	 */
	private final static int GET_UPDATE_SUCCESS = 1;
	@ViewInject(R.id.btn_back)
	ImageView btn_back;
	@ViewInject(R.id.tv_top_name)
	TextView tv_top_name;

	@ViewInject(R.id.layoutAbout)
	RelativeLayout layoutAbout = null;
	@ViewInject(R.id.layoutCheckVersion)
	RelativeLayout layoutCheckVersion = null;
	@ViewInject(R.id.layout_cache_clear)
	RelativeLayout layoutCacheClear = null;

	@ViewInject(R.id.cache_size)
	private TextView cacheSize = null;
	// 开关
	@ViewInject(R.id.setting_switch)
	private ImageView setting_switch = null;
	// 版本号
	@ViewInject(R.id.version_text)
	private TextView version = null;

	private Context mContext;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The Handler is created in onCreate on the main thread, so messages sent from the HTTP
		// callback are handled on the main thread, where touching views is allowed.
		handler = new Handler(this);
		mContext = this;
		ViewUtils.inject(this);
		StatisticsTools.sendPgy(this);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The size in bytes is divided twice by 1024 with integer division, so it truncates to
		// whole megabytes; e.g. 5,767,168 bytes shows as "5MB".
		cacheSize.setText(Fresco.getImagePipelineFactory().getMainDiskStorageCache().getSize() / 1024 / 1024 + "MB");
		layoutCacheClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label is set to zero directly rather than by asking the cache for its size
				// again.
				Fresco.getImagePipeline().clearCaches();
				ShowMessage.TostMsg("清除成功");
				cacheSize.setText("0.0MB");
			}
		});
		// Any non-empty stored value means on. Turning the switch off stores an empty string
		// instead of removing the key, so this check treats both a missing key and an empty value
		// as off.
		String switchType = StoragePreference.ShareInstance().get("isSwitchOn");
		if (switchType != null && !switchType.equals("")) {
			Constants.isSwitchOn = true;
			setting_switch.setBackgroundResource(R.drawable.setting_switch_on);
		} else {
			Constants.isSwitchOn = false;
			setting_switch.setBackgroundResource(R.drawable.setting_switch_off);
		}
		setting_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored preference and Constants.isSwitchOn are always flipped together, so
				// later reads of either one agree.
				if (Constants.isSwitchOn) {
					StoragePreference.ShareInstance().put("isSwitchOn", "");
					Constants.isSwitchOn = false;
					setting_switch
							.setBackgroundResource(R.drawable.setting_switch_off);
				} else {
					StoragePreference.ShareInstance().put("isSwitchOn", "1");
					Constants.isSwitchOn = true;
					setting_switch
							.setBackgroundResource(R.drawable.setting_switch_on);
				}
			}
		});

		layoutAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_ABOUT,
						null);
			}
		});

		layoutCheckVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUpdateAgent.forceUpdate(mContext);
			}
		});
		version.setText("V" + Constants.versionName);
		tv_top_name.setText("设置");
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_SETTING;
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case GET_UPDATE_SUCCESS:
			// The response body is parsed into a ClientUpdateMessage and its version is shown in
			// place of the current version. Returning false lets Handler go on to its own
			// handleMessage as well.
			if (message.obj != null) {
				ClientUpdateMessage clientUpdateMessage = new ClientUpdateMessage();
				RequestAndParserXml.parserUpdateMessage(message.obj.toString(),
						clientUpdateMessage);
				version.setText("有新版本:" + clientUpdateMessage.getVersion());
			}
			break;
		}
		return false;
	}

	/**
	 * request is the XML body passed to the constructor; the varargs given to execute are not
	 * read.
	 */
	class getUpdateTask extends AsyncTask<String, Void, Void> {

		private String request;

		public getUpdateTask(String req) {
			this.request = req;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("Content-Type", "application/xml");
			try {
				// If building the entity throws, the exception is only printed and the send below
				// still runs.
				requestParams.setBodyEntity(new StringEntity(request));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// send returns without waiting for the response, so doInBackground returns at once.
			// The result reaches the UI through handler, not through onPostExecute.
			httpUtils.send(
					HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:8080/media_catalog/catalog",
					requestParams, new RequestCallBack<Object>() {
						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							Message msg = new Message();
							msg.obj = responseInfo.result;
							msg.what = GET_UPDATE_SUCCESS;
							handler.sendMessage(msg);
						}

						// Failures are dropped, so the version label keeps showing the current
						// version.
						@Override
						public void onFailure(HttpException e, String s) {

						}
					});

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}
	}

}
