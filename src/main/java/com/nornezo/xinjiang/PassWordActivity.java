/*
 * Lets a logged-in user set a new password. Both fields accept only letters and digits, up to 15
 * characters, and long-press and selection menus are blocked on both. Tapping login_rl validates
 * the fields in order and, when they match and a stored UserInfo value exists, starts
 * PassWordTask. That task hides the keyboard and posts the change. An exact success reply clears
 * the stored user and Constants.userPhone and closes the screen.
 */
package com.nornezo.xinjiang;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unicom.idiandian.R;
import com.nornezo.xinjiang.bean.AsyncTaskUtil;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.ShowMessage;
import com.nornezo.xinjiang.utils.StatisticsTools;
import com.nornezo.xinjiang.utils.StoragePreference;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class PassWordActivity extends RootActivity {

    @ViewInject(R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(R.id.new_password)
    private EditText new_password;
    @ViewInject(R.id.again_password)
    private EditText again_password;
    @ViewInject(R.id.login_rl)
    private RelativeLayout login_rl;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_password);
        mContext = this;
        ViewUtils.inject(this);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Whitelist for DigitsKeyListener: any other character typed is dropped, and
        // LengthFilter(15) caps the length; the same filter array is shared by both fields.
        String digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";
        InputFilter[] ifs = new InputFilter[]{new InputFilter.LengthFilter(15), DigitsKeyListener.getInstance(digits)};
        new_password.setFilters(ifs);
        again_password.setFilters(ifs);
        // Returning true consumes the long press, so the selection and paste handles do not
        // appear.
        new_password.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        again_password.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Returning false from onCreateActionMode cancels the selection action mode, so no cut,
        // copy or paste bar is shown.
        new_password.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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
        again_password.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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
        login_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure: new field empty, confirm
                // field empty, then the two texts differing.
                if (TextUtils.isEmpty(new_password.getText().toString())) {
                    ShowMessage.TostMsg("请输入新密码！");
                } else if (TextUtils.isEmpty(again_password.getText().toString())) {
                    ShowMessage.TostMsg("请输入确认密码");
                } else if (!new_password.getText().toString().equals(again_password.getText().toString())) {
                    ShowMessage.TostMsg("确认密码有误");
                } else {
                    // The stored login phone; if it is null or empty, the tap does nothing and
                    // shows no message.
                    String userString = StoragePreference.ShareInstance().get("UserInfo");
                    if (userString != null && userString.length() > 0) {
                        // Appended to the URL: for example, tel=abc&pwd=x1 gives
                        // ...action=modify&regionName=XINJIANG&tel=abc&pwd=x1, and the filter
                        // above keeps pwd to letters and digits, which need no escaping in a URL.
                        String req = "tel=" + userString + "&pwd=" + new_password.getText().toString();
                        PassWordTask task = new PassWordTask(req);
                        AsyncTaskUtil.startTaskWithString(task);
                    }
                }
            }
        });
        StatisticsTools.sendPgy(this);

    }

    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getPanelID() {
        return PanelInfo.ID_PassWord;
    }

    /**
     * Holds the query fragment built by the click handler; the execute arguments are ignored.
     */
    class PassWordTask extends AsyncTask<String, Void, Void> {
        private String request;

        public PassWordTask(String req) {
            request = req;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, hides the keyboard from both fields and
            // ignores any failure to do so.
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(again_password
                        .getWindowToken(), 0);
                imm.hideSoftInputFromWindow(new_password
                        .getWindowToken(), 0);
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("Content-Type", "application/json");
            try {
                requestParams.setBodyEntity(new StringEntity(request));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://vas.example:8090/wsvas/iphoneuser?action=modify&regionName=XINJIANG&" + request, requestParams, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    String result = responseInfo.result.toString();
                    // Only the exact reply "null(0)" counts as success; any other body, like an
                    // HTTP failure, shows the failure message.
                    if ("null(0)".equals(result)) {
                        ShowMessage.TostMsg("修改成功");
                        // After this, the UserInfo check in the click handler finds an empty
                        // value, so further taps send nothing until a new value is stored.
                        StoragePreference.ShareInstance().put("UserInfo", "");
                        Constants.userPhone = "";
                        finish();
                    } else {
                        ShowMessage.TostMsg("修改失败");
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ShowMessage.TostMsg("修改失败");
                }
            });

            return null;
        }
    }

}
