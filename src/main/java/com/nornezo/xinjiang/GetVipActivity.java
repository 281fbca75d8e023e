/*
 * Shows a VIP-package claim page and lets the user claim the package from a server. When the
 * intent carries a VipRightResp under "DATA", its vip_days picks the background and the later
 * dialog title, and vip_status 1 swaps the claim button for text showing the stored account email
 * and a default password. The claim button posts a UserLoginReq built from the stored USERID, the
 * device id and channel values; productsResponseHandler stores the returned VIP_DAYS and
 * VIP_STATUS and passes the status to showUpdateDialog. The dialog's listener finishes the
 * activity once it reports a message.
 */
package com.nornezo.xinjiang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.unicom.idiandian.R;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.https.HttpHelper;
import com.nornezo.sdk.models.req.user.UserLoginReq;
import com.nornezo.sdk.models.resp.ResponseBean;
import com.nornezo.sdk.models.resp.user.VipRightResp;
import com.nornezo.xinjiang.components.VipMessageDialog;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.StatisticsTools;
import com.nornezo.xinjiang.utils.StoragePreference;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class GetVipActivity extends Activity {
	/**
	 * Set only from the intent extra; showUpdateDialog reads it for the title, so without the
	 * extra the title stays the one-month package.
	 */
	VipRightResp userResp = null;
	boolean isCancel = true;
	
	/**
	 * Any callback from the result dialog closes this activity, whatever name and value it
	 * carries.
	 */
	VipMessageDialog.OnMessageListener mMessageListener = new VipMessageDialog.OnMessageListener(){

		@Override
		public void onMessage(String name, int value) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_vip);
		RelativeLayout layout01 = (RelativeLayout) findViewById(R.id.layout01);
		TextView txt_get_vip = (TextView) findViewById(R.id.txt_get_vip);
		Button btn_get_vip = (Button) findViewById(R.id.btn_get_vip);
		Button btn_close = (Button) findViewById(R.id.btn_close);
		btn_get_vip.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				getProducts(StoragePreference.ShareInstance().get("USERID"));
			}});
		btn_close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				GetVipActivity.this.finish();
			}});

		if(getIntent().hasExtra("DATA")){
			userResp = (VipRightResp) getIntent().getSerializableExtra("DATA");
			
			// Thresholds in days: 360 or more picks the 12 background, 160 to 359 the 6
			// background, and anything lower keeps the layout's own.
			if(userResp.vip_days >= 360){
				layout01.setBackgroundResource(R.drawable.get_vip_12_bg);
			}else if(userResp.vip_days >= 160){
				layout01.setBackgroundResource(R.drawable.get_vip_6_bg);
			}

			if(userResp.vip_status==1){
				txt_get_vip.setVisibility(View.VISIBLE);
				btn_get_vip.setVisibility(View.GONE);
				
				String username = StoragePreference.ShareInstance().get("USERNAME");
				String email = StoragePreference.ShareInstance().get("USEREMAIL");
				if (username != null && username.length() > 0) {
					// The default password shown is the last eight characters of the stored user
					// name, or all of it when shorter: an 11-character name gives substring(3), a
					// 5-character name gives substring(0).
					String password = username.substring(Math.max(0, username.length() - 8));
					String str = "请使用以下VIP账号享受该服务\n\n用" + "  " + "户" + "  " + "名:  " + email + "\n默认密码:  " + password;
					txt_get_vip.setText(str);
				}

				// Marks the VIP as already claimed in shared storage, the same flag a successful
				// server reply sets.
				StoragePreference.ShareInstance().put("ISGETVIP", "TRUE");
			}
		}
		
		StatisticsTools.sendPgy(this);
	}
	
	@Override
	protected void onDestroy() {
		if(isCancel){
		}
		super.onDestroy();
	}

    /**
     * 显示领取结果
     */
    private void showUpdateDialog(int status) {
        // Clearing isCancel records that a claim result was shown before the activity goes away.
        isCancel = false;
        String msg = "领取成功";
        // Status 2 maps to FINISH and 0 to FAIL; 1 and every other value keep the success text.
        if (status == 2) {
            msg = "FINISH";
        } else if (status == 0) {
            msg = "FAIL";
        }
        
        String vipTitle = "VIP一月包";
        if(userResp != null && userResp.vip_days>=360){
        	vipTitle = "VIP一年包";
        }else if(userResp != null && userResp.vip_days>=160){
        	vipTitle = "VIP半年包";
        }
        new VipMessageDialog(this, mMessageListener, msg,vipTitle, R.style.AlertDialog).show();
    }

	private void getProducts(String user_id) {
		UserLoginReq reqBean = new UserLoginReq();
		reqBean.uuid = Constants.imei;
		reqBean.user_id = user_id;
		// The version comes from the ro.yunos.version property unless the channel is 24, which
		// always sends mz5.
		String version = System.getProperty("ro.yunos.version");
		// 渠道 24 使用固定的系统版本
		if (24 == Constants.wasu_channel) {
			version = "mz5";
		}
		reqBean.os_version = version;
		// The channel is sent as text offset by 10000, so channel 24 becomes "10024".
		reqBean.channel = "" + (Constants.wasu_channel + 10000);

		HttpDataClient.post("http://uc.provider.example/member/index.php/App/Privilege/getVip", getBaseContext(),
				HttpHelper.createRequest(reqBean), productsResponseHandler, true);
	}
	
	private AsyncHttpResponseHandler productsResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// A null body is treated like a failure and shows FAIL; a body that parses to null or
			// to a bean without a response shows no dialog at all.
			if (responseBody != null) {
				
				@SuppressWarnings("serial")
				Type type = new TypeToken<ResponseBean<VipRightResp>>() {}.getType();
				
				ResponseBean<VipRightResp> resp = (ResponseBean<VipRightResp>) HttpHelper.parseContent(getBaseContext(), responseBody, type,true);

				if (resp != null && resp.getResponse() != null) {
					VipRightResp productsResp = (VipRightResp) resp.getResponse().getBody();
					
					// The stored values come from the server reply, while the dialog title still
					// comes from userResp, the intent data.
					StoragePreference.ShareInstance().put("VIP_DAYS",""+productsResp.vip_days);
					StoragePreference.ShareInstance().put("VIP_STATUS",""+productsResp.vip_status);

					showUpdateDialog(productsResp.vip_status);
					StoragePreference.ShareInstance().put("ISGETVIP", "TRUE");
				}
			}else{
				showUpdateDialog(0);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			showUpdateDialog(0);
		}

		@Override
		public void onRetry() {
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}

		@Override
		public void onFinish() {
		}
	};

}
