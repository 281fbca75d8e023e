/*
 * Shows whether the user holds one fixed product subscription and lets them subscribe or
 * unsubscribe. On create it reads the phone from the launching intent and starts a query task.
 * Each OrderTask sends one HTTP request and, from its response callback, posts a message code to
 * mHandler. handleMessage runs on the thread that created the handler; it swaps which layout is
 * visible, rebinds mOrder to that layout's button via findBtn and sets the button's label. That
 * label then decides whether the next tap confirms an order or a cancellation, and success codes
 * are turned back into refresh codes so both paths reuse the same UI switch.
 */
package com.nornezo.xinjiang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.nornezo.xinjiang.channels.ChannelFace;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.ShowMessage;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class OrderActivity extends RootActivity implements Handler.Callback{
    /**
     * MODE_* pick the request OrderTask sends, while the other codes are Message.what values
     * handled in handleMessage, so all of them must stay distinct.
     */
    private static final int MODE_ORDER = 1;
    private static final int MODE_CANCEL = 2;
    private static final int MODE_QUERY = 3;
    private static final int REFRESH_UI_ORDER = 4;
    private static final int REFRESH_UI_CANCEL = 5;
    private static final int ORDER_SUCCESS = 6;
    private static final int CANCEL_SUCCESS = 7;
    /**
     * Sent as productid when ordering or cancelling, and searched for as product=<code> in the
     * query response to decide whether the user is subscribed.
     */
    private static final String PRODUCT_CODE = "8089030000";
    /**
     * Created in onCreate with this activity as its callback, so messages posted from the network
     * callbacks are handled on the main thread, where views may be changed.
     */
    private Handler mHandler;
    /**
     * Points at the order_btn inside whichever layout findBtn was last given; it stays null, with
     * no listener attached, until a query or success message reaches handleMessage.
     */
    private TextView mOrder;
    /**
     * Phone number taken from the PHONE extra; it is used raw in the order and cancel URLs and
     * Base64-encoded for the query.
     */
    private String mUser;

    @ViewInject(R.id.no_order)
    private TextView no_order;
    @ViewInject(R.id.ordered)
    private LinearLayout ordered;
    @ViewInject(R.id.product)
    private LinearLayout product;
    @ViewInject(R.id.btn_back)
    private ImageView back;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        ViewUtils.inject(this);
        mContext = this;
        mHandler = new Handler(this);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelManage.getInstance().PopView(null);
            }
        });

        Intent intent = getIntent();
        if (null != intent) {
            mUser = intent.getExtras().getString("PHONE");
        }

        // Runs last so that mUser is already set before it is encoded; the result arrives later
        // through mHandler.
        queryOrder();
    }

    /**
     * Each call replaces mOrder and sets a new click listener on the button found in what, so
     * calling it again on the same layout simply overwrites the earlier listener.
     */
    private void findBtn(LinearLayout what) {
        mOrder = (TextView) what.findViewById(R.id.order_btn);
        mOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ad = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
                // The label set in handleMessage chooses the branch: the order label gives the
                // order confirmation, and any other text, such as the unsubscribe label, gives the
                // cancel confirmation.
                if (mOrder.getText().equals("订购")) {
                    ad.setMessage(R.string.confirm_order);
                    ad.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // mUser becomes the tel value and the rest extends the query string;
                            // for example, mUser "abc" yields
                            // ...OrderProductXJ?tel=abc&type=1&productid=PRODUCT_CODE, while
                            // type=2 below requests the cancellation.
                            OrderTask task = new OrderTask(mUser + "&type=1&productid=" + PRODUCT_CODE, MODE_ORDER);
                            AsyncTaskUtil.startTaskWithString(task);
                        }
                    });
                    ad.setNegativeButton("取消", null);
                } else {
                    ad.setMessage(R.string.confirm_cancel);
                    ad.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            OrderTask task = new OrderTask(mUser + "&type=2&productid=" + PRODUCT_CODE, MODE_CANCEL);
                            AsyncTaskUtil.startTaskWithString(task);
                        }
                    });
                    ad.setNegativeButton("取消", null);
                }
                ad.show();
            }
        });
    }

    private void queryOrder() {
        // NO_WRAP keeps the encoded value on one line so it can be appended to the URL, e.g. "abc"
        // becomes "YWJj"; mUser must be non-null here.
        String phone4base64 = Base64.encodeToString(mUser.getBytes(), Base64.NO_WRAP);
        OrderTask task = new OrderTask(phone4base64, MODE_QUERY);
        AsyncTaskUtil.startTaskWithString(task);
    }

    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent keyevent) {
        return false;
    }

    @Override
    public int getPanelID() {
        return PanelInfo.ID_ORDER_LIST;
    }

    /**
     * One request per instance: the constructor fixes the query fragment and the mode, and the
     * execute arguments are never read.
     */
    class OrderTask extends AsyncTask<String, Void, Void> {
        private String request;
        private int type;

        public OrderTask(String req, int what) {
            request = req;
            type = what;
        }

        /**
         * Only starts the asynchronous send and returns null at once; the response is handled in
         * the callbacks, so onPostExecute runs before any result is known.
         */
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

            switch (type) {
                case OrderActivity.MODE_ORDER:
                    // request is appended after tel=, so it must already carry the type and
                    // productid parameters built in findBtn.
                    httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:8090/wsvas/OrderProductXJ?tel=" + request, requestParams, new RequestCallBack<Object>() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            String result = responseInfo.result.toString();
                            MyLog.i(result);
                            // Success is detected by substring, so either the return code or the
                            // success message alone is enough.
                            if (result.contains("ret_code=0") || result.contains("message=操作成功")) {
                                ShowMessage.TostMsg("订购成功");
                                // Reports the outcome through ChannelFace with the same arguments
                                // as the failure branch, except for the status number (1 here, 0
                                // below) and its text.
                                ChannelFace.extendedVersionOrder("http://service.example/WsFace/http/extendedVersionOrder.do",
                                        "YOUR_SECRET", "01", "wifi", "UN28010001025", mUser, "8089030000",
                                        "8089030000", "", "8089030000", "", 0.0, 1,
                                        1, "支付成功", "00", 1, Constants.versionName);
                                // Posted rather than changing views here; handleMessage turns it
                                // into REFRESH_UI_ORDER.
                                mHandler.sendEmptyMessage(ORDER_SUCCESS);
                            } else {
                                ShowMessage.TostMsg("订购失败");
                                ChannelFace.extendedVersionOrder("http://service.example/WsFace/http/extendedVersionOrder.do",
                                        "YOUR_SECRET", "01", "wifi", "UN28010001025", mUser, "8089030000",
                                        "8089030000", "", "8089030000", "", 0.0, 1,
                                        0, "订购失败", "00", 1, Constants.versionName);

                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                        }
                    });
                    break;
                case OrderActivity.MODE_CANCEL:
                    httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:8090/wsvas/OrderProductXJ?tel=" + request, requestParams, new RequestCallBack<Object>() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            String result = responseInfo.result.toString();
                            MyLog.i(result);
                            if (result.contains("ret_code=0") || result.contains("message=操作成功")) {
                                ShowMessage.TostMsg("退订成功，次月生效，本月您还可以继续使用。");
                                // Leads, through CANCEL_SUCCESS and then REFRESH_UI_CANCEL, to the
                                // not-ordered layout with the order label.
                                mHandler.sendEmptyMessage(CANCEL_SUCCESS);
                            } else {
                                ShowMessage.TostMsg("退订失败");
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });
                    break;
                case OrderActivity.MODE_QUERY:
                    // Here request is the Base64 phone from queryOrder, sent as the u parameter.
                    httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:8090/wsvas/InquireOrder?u=" + request, requestParams, new RequestCallBack<Object>() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            String result = responseInfo.result.toString();
                            MyLog.i(result);
                            // Without ret=OK no message is sent and the layouts keep their initial
                            // visibility; with it, the presence of product=PRODUCT_CODE selects
                            // the ordered or the not-ordered view.
                            if (result.contains("ret=OK")) {
                                if (result.contains("product=" + PRODUCT_CODE)) {
                                    mHandler.sendEmptyMessage(REFRESH_UI_ORDER);
                                } else {
                                    mHandler.sendEmptyMessage(REFRESH_UI_CANCEL);
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });
                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case REFRESH_UI_ORDER:
                Constants.isOrder = true;
                no_order.setVisibility(View.GONE);
                ordered.setVisibility(View.VISIBLE);
                product.setVisibility(View.GONE);
                // findBtn must run before setText because it reassigns mOrder to this layout's
                // button.
                findBtn(ordered);
                mOrder.setText("退订");
                break;
            case REFRESH_UI_CANCEL:
                Constants.isOrder = false;
                ordered.setVisibility(View.GONE);
                no_order.setVisibility(View.VISIBLE);
                product.setVisibility(View.VISIBLE);
                findBtn(product);
                mOrder.setText("订购");
                break;
            // Re-posting instead of repeating the refresh code keeps a single place that lays out
            // each state.
            case ORDER_SUCCESS:
                mHandler.sendEmptyMessage(REFRESH_UI_ORDER);
                break;
            case CANCEL_SUCCESS:
                mHandler.sendEmptyMessage(REFRESH_UI_CANCEL);
                break;

        }
        return false;
    }

}
