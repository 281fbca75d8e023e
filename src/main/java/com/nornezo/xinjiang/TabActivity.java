/*
 * Builds the app's main tabbed screen and starts its background work when it is created. onCreate
 * restores search history and the network-switch flag, sets up the player and downloader, wires
 * four radio tabs to fragments that are created lazily, and queues requests for version info, a
 * launch image, an ad id and the category list. Network replies come back through xUtils
 * callbacks, which either update shared Constants directly or post a Message to this activity's
 * Handler; handleMessage then shows update dialogs, caches the launch image or stores the ad id.
 * Push intents and network-type changes are handled through the same fields.
 */
package com.nornezo.xinjiang;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.buriedpoint.api.MobclickAgent;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.update.UmengUpdateAgent;
import com.unicom.idiandian.R;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.UpdataInfo;
import com.nornezo.xinjiang.bean.AsyncTaskUtil;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.components.AutoCloseAlertDialog;
import com.nornezo.xinjiang.fragment.CategoryFragmentMain;
import com.nornezo.xinjiang.fragment.LivePagersFragment;
import com.nornezo.xinjiang.fragment.MySettingFragment;
import com.nornezo.xinjiang.fragment.RecommnendFragment;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.model.DownloadingDO;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.xinjiang.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CDownloader;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.xinjiang.request.Request;
import com.nornezo.xinjiang.request.builder.SignatureBuild;
import com.nornezo.xinjiang.utils.BitmapHelper;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.DataBaseHelper;
import com.nornezo.xinjiang.utils.Download;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.NetWork;
import com.nornezo.xinjiang.utils.StoragePreference;
import com.nornezo.xinjiang.utils.TANetChangeObserver;
import com.nornezo.xinjiang.utils.TANetWorkUtil;
import com.nornezo.xinjiang.utils.TANetworkStateReceiver;
import com.nornezo.xinjiang.utils.Tools;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

import shared.local.data.AppConfig;

/**
 * Acts as its own Handler.Callback, so every message posted to handler, including those from the
 * HTTP callbacks and from SignatureBuild, ends up in handleMessage on the thread that created the
 * handler in onCreate.
 */
public class TabActivity extends RootFragmentActivity implements Handler.Callback{

    private DbUtils dbUtils = null;
    /**
     * Created in onCreate with this activity as callback; the request callbacks and the network
     * observer post to it, so it must exist before any request is started.
     */
    private Handler handler = null;
    private Context context;

    /**
     * Each tab fragment stays null until its tab is first selected, then is kept and only hidden
     * or shown afterwards.
     */
    private Fragment mainFragment,cateFragment,mineFragment;
    private LivePagersFragment livePagersFragment;
    private FragmentManager fragmentManager;
    public RadioGroup radioGroup;
    /**
     * Set by getNetStatus at start-up and by switchNetStatus on later changes; the order-check
     * reply reads it to decide whether to show the subscribe prompt.
     */
    private boolean isWifi = false;
    /**
     * Holds "Wifi", "net", "wap" or "" after a disconnect; switchNetStatus keeps the previous
     * value when the new type is none of the three it checks.
     */
    String netState = "";
    /**
     * Debounce flag for onConnect: while false, further connect events are dropped until the
     * delayed check sets it back to true.
     */
    boolean doChange = true;
    /**
     * Records the selected tab as 0 to 3 in the order tab1 to tab4.
     */
    private int index = 0;
    /**
     * Both are created in initPlayer and released in onDestroy, which dereferences them without a
     * null check, so initPlayer must run during onCreate.
     */
    private CPlayer m_cPlayer = null;
    private CDownloader m_cDownloader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab);
        context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置竖屏

        dbUtils = DataBaseHelper.getInstance(this);
        handler = new Handler(this);
        fragmentManager = getSupportFragmentManager();

        // The shared download list is cleared here so that resumeDownload, called later in
        // onCreate, rebuilds it from the database without adding entries twice.
        Constants.downloads.clear();
        Constants.searchHistoryWords.clear();
        // History is stored as one string joined with "~~"; for example "a~~b~~~~c" splits to "a",
        // "b", "" and "c", and the empty piece is skipped, giving a, b, c.
        String names =  StoragePreference.ShareInstance().get("s_history");
        if(names!=null&&!names.equals("")){
            String [] name = names.split("~~");
            for(String s:name){
                if(s!=null&&!s.equals("")){
                    Constants.searchHistoryWords.add(s);
                }
            }
        }

        // Any stored non-empty value turns the switch on; only a missing or empty value turns it
        // off, whatever the stored text says.
        String switchType = StoragePreference.ShareInstance().get("isSwitchOn");
        if(switchType!=null&&!switchType.equals("")){
            Constants.isSwitchOn = true;
        }else{
            Constants.isSwitchOn = false;
        }

        // A throwaway WebView is built only to read the platform's default user-agent string into
        // Constants.ua.
        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        Constants.ua = settings.getUserAgentString();

        // Runs before the tabs and downloads are set up, so the shared CPlayer and CDownloader are
        // registered with CommonFunc before any fragment could use them.
        initPlayer();

        radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
        // Every tab change opens one transaction that first hides all fragments already created,
        // then adds the chosen fragment if it is new and shows it, so exactly one created fragment
        // is visible after the commit.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                hideFragments(transaction);
                switch (checkedId){
                    case R.id.tab1:
                        index = 0;
                        if(mainFragment==null){  // 如果Fragment为空，则创建一个并添加到界面上
                            mainFragment = new RecommnendFragment();
                            transaction.add(R.id.content,mainFragment);
                        }
                        transaction.show(mainFragment);
                        break;
                    case R.id.tab2:
                        index = 1;
                        if(cateFragment == null){
                            cateFragment = new CategoryFragmentMain();
                            transaction.add(R.id.content,cateFragment);
                        }
                        transaction.show(cateFragment);
                        break;
                    case R.id.tab3:
                        index = 2;
                        if(livePagersFragment==null){
                            livePagersFragment = LivePagersFragment.newInstance("1000664", 999);
                            transaction.add(R.id.content,livePagersFragment);
                        }
                        transaction.show(livePagersFragment);
                        break;
                    case R.id.tab4:
                        index = 3;
                        if(mineFragment==null){
                            mineFragment = new MySettingFragment();
                            transaction.add(R.id.content,mineFragment);
                        }
                        transaction.show(mineFragment);
                        break;
                }
                // Committing once per selection keeps the hide calls and the show call together,
                // so no frame shows two fragments at once.
                transaction.commit();
            }
        });
        // Adds the recommend fragment as the initial content; because the field is then non-null,
        // selecting tab1 later only shows it instead of adding a second copy.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(mainFragment==null){  // 如果Fragment为空，则创建一个并添加到界面上
            mainFragment = new RecommnendFragment();
            transaction.add(R.id.content,mainFragment);
        }
        transaction.commit();
        // Must follow the Constants.downloads.clear() call above; the method returns at once
        // unless the switch is on or Wi-Fi is active.
        resumeDownload();

        /**版本更新*/
        getImageTask task = new getImageTask(RequestAndParserXml.requestUpdata(), MODE_CHECK_Ver);
        // Sends the update request body through getImageTask in version-check mode; a newer
        // version leads to a message handled as UPDATE_SELECT_HANDLE or UPDATE_MAST_HANDLE.
        AsyncTaskUtil.startTaskWithString(task);

        /**启动页信息获取*/
        String request = RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY",
                "1000732", "wasu", null, null, "1", "2", null);
        // A successful reply is posted as message 68, where the first content's thumbnail is
        // downloaded and cached for the launch screen.
        getImageTask t = new getImageTask(request, MODE_GET_IMAGE);
        AsyncTaskUtil.startTaskWithString(t);

        //获取广告的aid
        String aid = StoragePreference.ShareInstance().get("wasu_ad_aid");
        // A stored non-empty aid is reused; otherwise getAid requests one, and handleMessage later
        // stores the result under the same key so the request is not repeated on later launches.
        if (aid != null && !aid.equals("")) {
            Constants.aid = aid;
        } else {
            getAid();
        }

        // Handles a push notification that launched the activity; later pushes to the running
        // instance arrive through onNewIntent instead.
        handlePush(getIntent());
        // getNetStatus must run before initNetChangeObserve so lastNetType holds the starting type
        // that the observer compares against.
        getNetStatus();
        initNetChangeObserve();

        //友盟版本更新
        UmengUpdateAgent.update(this);
        // Lets the update agent check over mobile data as well as over Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);

        // Fills the shared category list that handlePush and other screens look up through
        // Constants.getCategory.
        getCategoryList();

    }

    /**
     * With a stored phone number it registers the user with AppConfig and starts an order check;
     * without one it offers a login dialog that pushes the login panel. The order check sends the
     * number Base64-encoded with NO_WRAP, so the value has no line breaks and can be appended
     * straight to the query string.
     */
    public void getUserInfo(){
        mUserPhone = StoragePreference.ShareInstance().get("UserInfo");
        // A null or empty stored value is treated as not logged in.
        if (mUserPhone != null&&mUserPhone.length()>0) {
            Constants.userPhone = mUserPhone;

            AppConfig.setUserInfo(null,null,mUserPhone,mUserPhone,mUserPhone,1);
            String phone4base64 = Base64.encodeToString(mUserPhone.getBytes(), Base64.NO_WRAP);
            getImageTask task = new getImageTask(phone4base64, MODE_CHECK_ORDER);
            AsyncTaskUtil.startTaskWithString(task);
        }else{
            // The cancel button passes a null listener, so it only closes the dialog and nothing
            // else happens.
            AlertDialog.Builder ad = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
            ad.setMessage("尊敬的用户，播放视频需要先登录，若您已订购产品，登录后可免流量观看。");
            ad.setPositiveButton("登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PanelManage.getInstance().PushView(PanelInfo.ID_LOGIN,null);
                }
            });
            ad.setNegativeButton("取消",null);
            ad.show();
        }
    }

    /**
     * mAlertDialog is the optional-update dialog; its cancel button closes it through this field,
     * so it must be assigned before the dialog is shown.
     */
    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mDialogBuilder;
    private Dialog mDialog;
    private String mUserPhone;

    /**
     * Written by the version-check callback before it posts UPDATE_SELECT_HANDLE or
     * UPDATE_MAST_HANDLE, and read by handleMessage when building the dialog and the
     * UpdateActivity intent.
     */
    private String updateMsg;
    private String updatePath;

    /**
     * Message codes 7 and 8 share the what-space with 68 to 71 used in handleMessage, so new codes
     * must avoid all six values.
     */
    public static final int UPDATE_SELECT_HANDLE = 7;
    public static final int UPDATE_MAST_HANDLE = 8;
    /**
     * Modes for getImageTask choose which endpoint and reply handling doInBackground uses.
     */
    private static final int MODE_GET_IMAGE = 0;
    private static final int MODE_CHECK_ORDER = 1;
    private static final int MODE_CHECK_Ver = 2;

    /**
     * One task type serves three requests: the constructor stores the request string and a mode,
     * and doInBackground sends it with an XML content-type header. The result comes back through
     * the xUtils callback rather than through the task, which always returns null.
     */
    class getImageTask extends AsyncTask<String, Void, Void> {
        private String request;
        private int type;
        public getImageTask(String req,int what){
            this.request = req;
            this.type = what;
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
                // The request string becomes the body; if encoding fails the stack trace is
                // printed and the request is still sent without a body.
                requestParams.setBodyEntity(new StringEntity(request));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A mode outside 0 to 2 matches no case and no request is sent.
            switch (type){
                case MODE_GET_IMAGE:

                    // On success the raw reply is posted to handler as message 68; on failure
                    // nothing is posted, so no launch image gets cached on that run.
                    httpUtils.send(HttpRequest.HttpMethod.POST,
                            "http://203.0.113.10:8080/media_catalog/catalog", requestParams, new RequestCallBack<Object>() {
                                @Override
                                public void onSuccess(ResponseInfo<Object> responseInfo) {
                                    Message msg = new Message();
                                    msg.obj = responseInfo.result;
                                    msg.what = 68;
                                    handler.sendMessage(msg);
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {

                                }
                            });
                    break;
                // Here the request string is the Base64 phone number from getUserInfo and is
                // appended to the query rather than read as a body.
                case MODE_CHECK_ORDER:
                    httpUtils.send(HttpRequest.HttpMethod.GET,
                            "http://203.0.113.20:8090/wsvas/InquireOrder?u=" + request, requestParams,
                            new RequestCallBack<Object>() {
                                @Override
                                public void onSuccess(ResponseInfo<Object> responseInfo) {
                                    String result =  responseInfo.result.toString();
                                    MyLog.i(result);
                                    // Only a reply containing "ret=OK" is handled; any other reply
                                    // leaves Constants.isOrder unchanged and shows nothing.
                                    if (result.contains("ret=OK"))
                                    {
                                        AlertDialog.Builder ad = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                                        // When the product code appears in the reply the user
                                        // counts as subscribed, and a notice closes itself after
                                        // 5000 ms through AutoCloseAlertDialog.
                                        if(result.contains("product=8089030000")){
                                            Constants.isOrder = true;
                                            ad.setMessage(R.string.ordered_alert);
                                            AutoCloseAlertDialog alertDialog = new AutoCloseAlertDialog(ad.create());
                                            alertDialog.show(5000L);
                                        }else{
                                            // Not subscribed: the flag is cleared in every case,
                                            // but the prompt to subscribe or keep watching appears
                                            // only when not on Wi-Fi, as isWifi says at the time
                                            // of the reply.
                                            Constants.isOrder = false;
                                            if(!isWifi){
                                                ad.setMessage(R.string.not_order_not_wifi);
                                                ad.setPositiveButton("我要订购", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("PHONE", mUserPhone);
                                                        PanelManage.getInstance().PushView(34, bundle);
                                                    }
                                                });
                                                ad.setNegativeButton("继续观看",null);
                                                ad.show();
                                            }

                                        }

                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {}
                            });
                    break;
                // Version check: the reply is treated as JSON and is handled only when it contains
                // the text "code":0 with no space after the colon.
                case MODE_CHECK_Ver:
                    httpUtils.send(HttpRequest.HttpMethod.POST, "http://update.example:8090/cpvas/update",
                            requestParams,
                            new RequestCallBack<Object>() {
                                @Override
                                public void onSuccess(ResponseInfo<Object> responseInfo) {
                                    String result =  responseInfo.result.toString();
                                    MyLog.i(result);
                                    if(result.contains("\"code\":0"))
                                    {
                                        UpdataInfo info = RequestAndParserXml.fromJson(result, UpdataInfo.class);
                                        if (info != null) {
                                            int versionCode = Constants.versionCode;
                                            String versionName = Constants.versionName;
                                            // A newer build is recognised when the server's
                                            // numeric version code is larger, or when its version
                                            // name sorts after the local one as a string; for
                                            // example a server code "12" against local 11 passes,
                                            // as does name "2.1" against "2.0".
                                            if (Integer.parseInt(info.getVersionCode()) > versionCode
                                                    || info.getVersionName().compareTo(versionName) > 0) {
                                                String selectTipMsg = getString(R.string.update_message);
                                                // The server's update text replaces the default
                                                // message only when it is non-empty.
                                                if (!TextUtils.isEmpty(info.getUpdate())) {
                                                    selectTipMsg = info.getUpdate();
                                                }
                                                updatePath = info.getUrl();
                                                updateMsg = selectTipMsg;

                                                // A forced update posts UPDATE_MAST_HANDLE, whose
                                                // dialog has no cancel button; otherwise
                                                // UPDATE_SELECT_HANDLE lets the user decline.
                                                if (info.getForce()) {
                                                    Message msg = new Message();
                                                    msg.what = UPDATE_MAST_HANDLE;
                                                    handler.sendMessage(msg);
                                                } else {
                                                    Message msg = new Message();
                                                    msg.what = UPDATE_SELECT_HANDLE;
                                                    handler.sendMessage(msg);
                                                }

                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                }
                            });
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Fetches the folder list for the category query built in getCategoryList and stores the
     * parsed folders in Constants.
     */
    class getTask extends AsyncTask<String, Void, Void> {
        private String request;
        public getTask(String req){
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
                requestParams.setBodyEntity(new StringEntity(request));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "http://203.0.113.10:8080/media_catalog/catalog", requestParams, new RequestCallBack<Object>() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            String result = responseInfo.result.toString();
                            // Folders are parsed from the XML reply into a fresh list; an empty
                            // result leaves the categories already in Constants untouched.
                            if (result != null) {
                                ArrayList<Folder> folders = new ArrayList<Folder>();
                                RequestAndParserXml.parserFolderXml(result, folders);
                                if (folders.size() > 0) {
                                    Constants.setCategory(folders);
                                }
                            }
                        }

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

    /**
     * Rebuilds Constants.downloads from every stored DownloadingDO whose process text is not the
     * completed marker, so only unfinished downloads get a Download object. It only runs when the
     * network switch is on or Wi-Fi is active, and a database error just prints the trace and
     * leaves the list as built so far.
     */
    private void resumeDownload() {
        if (!(Constants.isSwitchOn || NetWork.isWifiActive(MyApplication.context))) {
            return;
        }
        try {
            List<DownloadingDO> list = dbUtils.findAll(DownloadingDO.class);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // The comparison is against the exact completed-status text, so any other
                    // status, including paused or failed text, resumes.
                    if (!list.get(i).process.equals("下载已完成")) {
                        Download dld = new Download(list.get(i));
                        Constants.downloads.add(dld);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds two forms of the ad query: the one that is sent, and a longer one with an extra
     * suffix after the category that is only hashed. The MD5 of the longer form travels as the
     * signature, and SignatureBuild reports the result to handler, where message 70 or 71 with
     * arg1 10001 stores the aid.
     */
    private void getAid() {
        String url = "";
        String param = "";
        // The store link is URL-encoded with UTF-8 before being embedded as the storeurl
        // parameter, so its reserved characters do not break the query.
        try {
            url = URLEncoder.encode("http://www.store.example", "utf-8");
            param = "name=YOUR_AD_APP_NAME&platform=2&storeurl=" + url + "&cat=60013YOUR_AD_SIGN_SECRET";
            url = "name=YOUR_AD_APP_NAME&platform=2&storeurl=" + url + "&cat=60013";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sign = Tools.MD5(param);
        SignatureBuild sBuild = new SignatureBuild(handler);
        Request.getInstance().reuqstAdData(null, 1, url, sBuild, sign);
    }

    //离线下载功能:播放器部分
    private void initPlayer() {
        // The two config files are copied first so that the appcfg.xml loaded from the user path
        // below exists before loadCfgFile reads it.
        CommonFunc.copyfile(this, "cap.xml", "cap.xml");
        CommonFunc.copyfile(this, "appcfg.xml", "appcfg.xml");
        CommonFunc.setApplicationSharedPreference(PreferenceManager.getDefaultSharedPreferences(this));
        // One behaviour manager is shared by the player and the downloader, so both run on the
        // same loaded configuration.
        AppBehaviorManager abManager = new AppBehaviorManagerImpl(this);
        String filePath = CommonFunc.getUserPath(this) + "/appcfg.xml";
        abManager.loadCfgFile(filePath);
        //播放器初始化
        m_cPlayer = new CPlayer(this);
        m_cPlayer.setBehavior(abManager);
        CommonFunc.setCPlayer(m_cPlayer);

        // The parent folder is created before the Downloader folder because mkdir creates only the
        // last path level and fails if the parent is missing.
        File localFile = new File("/sdcard/SamplePlayer");
        File downloadFile = new File("/sdcard/SamplePlayer/Downloader");
        if (!localFile.exists()) {
            localFile.mkdir();
        }
        if (!downloadFile.exists()) {
            downloadFile.mkdir();
        }

        m_cDownloader = new CDownloader(this);
        m_cDownloader.setBehavior(abManager);
        CommonFunc.setCDownloader(m_cDownloader);
    }

    /**
     * Returning false reports panel key presses as not handled here.
     */
    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Hides only fragments that have been created; null ones were never added to the transaction's
     * container.
     */
    private void hideFragments(FragmentTransaction transaction){
        if(mainFragment!=null){
            transaction.hide(mainFragment);
        }
        if(cateFragment!=null){
            transaction.hide(cateFragment);
        }
        if(livePagersFragment!=null){
            transaction.hide(livePagersFragment);
        }
        if(mineFragment!=null){
            transaction.hide(mineFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcessed = false;
        // Back is consumed and turned into an exit request through PanelManage instead of the
        // default finish; every other key goes to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            PanelManage.getInstance().RequestExit();
            isProcessed = true;
        } else {
            isProcessed = super.onKeyDown(keyCode, event);
        }
        return isProcessed;
    }

    @Override
    public int getPanelID() {
        return PanelInfo.ID_Main;
    }

    @Override
    protected void onDestroy() {
        // Releases the player and downloader built in initPlayer and removes the network observer
        // kept in netObserver, so the receiver stops calling back into this activity.
        m_cPlayer.destroyPlayer();
        m_cDownloader.destroy();
        TANetworkStateReceiver.removeObserver(netObserver);
        super.onDestroy();
    }

    /**
     * A push delivered while the activity already exists arrives here and is routed the same way
     * as the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePush(intent);
    }

    /**
     * Turns a notification's notify_type and notify_id extras into a player panel request. Types 0
     * to 5 each build a detail URL from the id and look up a matching category; any other type, or
     * a category lookup that returns null, pushes nothing.
     */
    private void handlePush(Intent intent) {
        // Both extras must be present; an intent missing either one is ignored.
        if (intent != null&&intent.getExtras()!=null&&intent.getExtras().containsKey("notify_type")&&intent.getExtras().containsKey("notify_id")) {
            int type = intent.getExtras().getInt("notify_type");
            String id = intent.getExtras().getString("notify_id");
            Bundle bd = new Bundle();
            AssetItem item = new AssetItem();
            CategoryDO categoryDO = null;
            // Type 0 stores its URL under "liveurl" while the others use "url"; type 4 also passes
            // the name and pic extras through.
            switch (type){
                case 0:
                    //直播
                    String url = "http://content.example/Phone/liveinfo/id/"+id;
                    bd.putString("liveurl", url);
                    categoryDO = Constants.getCategory("直播", "1000664",null);
                    item.info = url;
                    break;
                case 1:
                    //电影
                    item.info = "http://content.example/Phone/vodinfo/id/" + id;
                    bd.putString("url", item.info);
                    categoryDO = Constants.getCategory("电影", "1000679",null);
                    break;
                case 2:
                    // 电视剧
                    item.info = "http://content.example/Phone/vodinfo/id/" + id;
                    bd.putString("url", item.info);
                    categoryDO = Constants.getCategory("电视剧", "1000681",null);
                    break;
                case 3:
                    // 动漫
                    item.info = "http://content.example/Phone/vodinfo/id/" + id;
                    bd.putString("url", item.info);
                    categoryDO = Constants.getCategory("动漫", "1000684",null);
                    break;
                case 4:
                    // 综艺
                    bd.putString("name",intent.getExtras().getString("name"));
                    bd.putString("pic",intent.getExtras().getString("pic"));
                    item.info = "http://content.example/Phone/columninfo/id/"+id;
                    bd.putString("url", item.info);
                    categoryDO = Constants.getCategory("综艺", "1000687",null);
                    break;
                case 5:
                    // 资讯
                    item.info = "http://content.example/Phone/vodinfo/id/" + id;
                    bd.putString("url", item.info);
                    categoryDO = Constants.getCategory("资讯", null, null);
                    break;
            }

            // The panel receives the category as DATA and the item carrying the detail URL as
            // DETAIL.
            if (categoryDO!=null) {
                bd.putSerializable("DATA", categoryDO);
                bd.putSerializable("DETAIL", item);
                PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
            }
        }
    }
    /**
     * Marks the app as open each time the screen resumes and reports the resume to the analytics
     * agent, matched by onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        Constants.isAppOpening = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    /**
     * Dispatches messages from the HTTP callbacks and SignatureBuild by their what code; every
     * path returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            // Launch-image reply: the XML is parsed into a content list and only the first item's
            // thumbnail is used.
            case 68:
            case 69:
                MyLog.Loge("------","get URL_LAUNCHER");
                if(msg.obj!=null){
                    String result  = msg.obj.toString();
                    ContentListBean contentListBean = new ContentListBean();
                    RequestAndParserXml.parserContentXml(result, contentListBean);
                    List<Content> contents = contentListBean.getContentList();
                    if(contents.size()>0){
                        final String imgUrl = contents.get(0).getThumbnail();
                        // The image download runs on a new thread because this handler runs on the
                        // thread that created it in onCreate, the activity's main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    InputStream in = BitmapHelper.getImageStream(imgUrl);
                                    if(in!=null){
                                        Bitmap btm = BitmapFactory.decodeStream(in);
                                        in.close();
                                        if(btm!=null&&!btm.isRecycled()){
                                            String path = BitmapHelper.convertBitmapToPic(btm);
                                            StoragePreference.ShareInstance().put("ad_img_url", imgUrl);
                                            StoragePreference.ShareInstance().put("ad_img", path);
                                            // The image URL, local file path and a stay value of
                                            // "5000" are written only after the bitmap decodes, so
                                            // a failed download leaves the previous launch image
                                            // settings intact.
                                            StoragePreference.ShareInstance().put("ad_stay", "5000");

                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
                break;
            case 70:
            case 71:
                // The aid is taken only when arg1 equals 10001 and obj is set; a non-empty aid is
                // also saved so onCreate can skip getAid next time.
                if (msg.arg1 == 10001 && msg.obj != null) {
                    Constants.aid = (String) msg.obj;
                    if (!Constants.aid.equals("")) {
                        StoragePreference.ShareInstance().put("wasu_ad_aid", Constants.aid);
                    }
                }
                break;

            case UPDATE_SELECT_HANDLE:
                // The dialog appears when either the message or the download path is non-empty.
                if (!TextUtils.isEmpty(updateMsg) || !TextUtils.isEmpty(updatePath)) {
                    mDialogBuilder = new AlertDialog.Builder(this).setTitle(R.string.update_title)
                            .setMessage(updateMsg)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent updateIntent = new Intent();
                                    updateIntent.setClass(TabActivity.this, UpdateActivity.class);
                                    updateIntent.putExtra("which_update", 1);
                                    updateIntent.putExtra("updateFile", updatePath);
                                    TabActivity.this.startActivity(updateIntent);
                                    TabActivity.this.finish();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining only cancels this dialog; the user stays on the
                                    // current screen.
                                    mAlertDialog.cancel();
                                }
                            }).setCancelable(false);
                    mAlertDialog = mDialogBuilder.create();
                    mAlertDialog.show();
                    // Dismisses mDialog if one was assigned, so it is not left showing behind the
                    // update prompt.
                    if (mDialog != null)
                        mDialog.dismiss();
                }
                break;
            // Forced update: the only button starts UpdateActivity with which_update 0 and
            // finishes this screen, and the dialog cannot be cancelled.
            case UPDATE_MAST_HANDLE:
                if (!TextUtils.isEmpty(updateMsg) || !TextUtils.isEmpty(updatePath)) {
                    new AlertDialog.Builder(this).setTitle(R.string.update_title)
                            .setMessage(updateMsg)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent updateIntent = new Intent();
                                    updateIntent.setClass(TabActivity.this, UpdateActivity.class);
                                    updateIntent.putExtra("which_update", 0);
                                    updateIntent.putExtra("updateFile", updatePath);
                                    TabActivity.this.startActivity(updateIntent);
                                    TabActivity.this.finish();
                                }
                            }).setCancelable(false).show();
                }
                break;
        }
        return false;
    }

    /**
     * Builds the folder query and hands it to getTask, whose reply replaces the categories in
     * Constants when it is not empty.
     */
    private void getCategoryList() {
        String request = RequestAndParserXml.requestFactory("RELATIVE_FOLDER_QUERY", "1000726",
                "wasu", null, null, null, null, null);
        getTask task = new getTask(request);
        AsyncTaskUtil.startTaskWithString(task);
    }

    /**
     * Reads the active network once at start-up. Only Wi-Fi changes the receiver's shared netType
     * and isWifi; for any other type both keep their earlier values, and with no active network
     * lastNetType is not set.
     */
    private void getNetStatus(){
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info =  connectMgr.getActiveNetworkInfo();
        if(info!=null){
            MyLog.i("info.getTypeName()" + info.getTypeName() + "  " + info.getType() +
                    "info.getSubtype()" + info.getSubtypeName() + "   " + info.getSubtype());
            if(info.getType()==ConnectivityManager.TYPE_WIFI){
                TANetworkStateReceiver.netType = TANetWorkUtil.netType.wifi;
                isWifi = true;
            }
            // Recorded as the baseline the delayed check in onConnect compares against.
            lastNetType = TANetworkStateReceiver.netType;
        }

    }

    TANetWorkUtil.netType lastNetType;
    /**
     * Kept so onDestroy can remove the same observer from TANetworkStateReceiver.
     */
    private TANetChangeObserver netObserver;

    private void initNetChangeObserve(){
        TANetworkStateReceiver.registerObserver(netObserver = new TANetChangeObserver() {

            @Override
            public void onConnect(TANetWorkUtil.netType type) {
                super.onConnect(type);
                MyLog.i("wasudetailplayer onConnect" + type);
                // The first connect event sets doChange to false and schedules one check 3000 ms
                // later; events in between are ignored, so a burst of changes produces one check
                // against the type current at that time.
                if (doChange) {
                    doChange = false;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Acts only if the type differs from the last recorded one, so
                            // reconnecting to the same kind of network shows no toast.
                            if (TANetworkStateReceiver.netType != lastNetType) {
                                switchNetStatus(TANetworkStateReceiver.netType);
                            }
                            doChange = true;
                        }
                    }, 3000);
                }

            }

            // Records the new type as lastNetType and updates netState and isWifi; every state
            // other than "Wifi" shows a toast that the network is switching to mobile data.
            private void switchNetStatus(TANetWorkUtil.netType type){
                lastNetType = type;
                if(type == TANetWorkUtil.netType.wifi){
                    netState = "Wifi";
                    isWifi = true;
                }else if(type == TANetWorkUtil.netType.CMNET){
                    netState = "net";
                    isWifi = false;
                }else if(type == TANetWorkUtil.netType.CMWAP){
                    netState = "wap";
                    isWifi = false;
                }

                if(!netState.equals("Wifi")){
                    Toast.makeText(context, "网络正在切换至2G/3G/4G网络", Toast.LENGTH_SHORT).show();
                }

            }
            // A disconnect clears netState to "" and shows a connection-failure toast, but leaves
            // isWifi and lastNetType as they were.
            @Override
            public void onDisConnect() {
                super.onDisConnect();
                netState = "";
                Toast.makeText(context, "连接网络失败", Toast.LENGTH_SHORT).show();
                MyLog.i("mainactivity onDisConnect");
            }
        });
    }
}
