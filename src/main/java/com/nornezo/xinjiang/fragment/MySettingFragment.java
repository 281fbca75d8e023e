/*
 * Builds the personal settings page from the fragment_setting layout and wires each row to an
 * action. onCreateView injects the annotated views and fills them from stored state: disk cache
 * size, request thread count, the "isSwitchOn" flag and the stored "UserInfo". It then attaches
 * listeners, and most rows only push a panel through PanelManage. The four thread circles share
 * this fragment's own onClick, which stores the choice, resizes the request pool of
 * Constants.httpUtils and redraws the highlight. getUserInfo keeps the login-dependent rows,
 * needLogin and mUserPhone matched to the stored user, and runs again after logout and on every
 * resume.
 */
package com.nornezo.xinjiang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unicom.idiandian.R;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.ShowMessage;
import com.nornezo.xinjiang.utils.StoragePreference;

import shared.local.data.AppConfig;

public class MySettingFragment extends Fragment implements OnClickListener {
    private final static String TAG = "MySettingFragment";

    /**
     * The arguments are an empty Bundle, since the page reads all its state from StoragePreference
     * and Constants.
     */
    public static MySettingFragment newInstance() {

        MySettingFragment f = new MySettingFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @ViewInject(R.id.local_more_name)
    private TextView localTitle = null;

    @ViewInject(R.id.top_history)
    private ImageView topHistory = null;

    @ViewInject(R.id.top_download)
    private ImageView topDownload = null;

    @ViewInject(R.id.setting_switch)
    private ImageView setting_switch = null;

    @ViewInject(R.id.thread_one)
    private TextView threadOne = null;

    @ViewInject(R.id.thread_two)
    private TextView threadTwo = null;

    @ViewInject(R.id.thread_three)
    private TextView threadThree = null;

    @ViewInject(R.id.thread_four)
    private TextView threadFour = null;

    @ViewInject(R.id.top_search)
    private ImageView topSearch = null;

    @ViewInject(R.id.cache_clear)
    private RelativeLayout cacheClear = null;

    @ViewInject(R.id.check_version)
    private RelativeLayout checkVersion = null;

    @ViewInject(R.id.cache_size)
    private TextView cacheSize = null;

    @ViewInject(R.id.version_text)
    private TextView version = null;

    @ViewInject(R.id.txt_login)
    TextView txt_login;
    @ViewInject(R.id.layoutLogin)
    RelativeLayout layoutLogin = null;

    @ViewInject(R.id.layoutHistory)
    RelativeLayout layoutHistory;
    @ViewInject(R.id.layoutFav)
    RelativeLayout layoutFav;
    @ViewInject(R.id.layoutPassword)
    RelativeLayout layoutPassword;
    @ViewInject(R.id.layoutDonload)
    RelativeLayout layoutDonload;
    @ViewInject(R.id.layoutSetting)
    RelativeLayout layoutSetting;
    @ViewInject(R.id.layoutShare)
    RelativeLayout layoutShare;
    @ViewInject(R.id.layoutMembership)
    RelativeLayout layoutMembership;
    @ViewInject(R.id.logout_rl)
    RelativeLayout logout;

    private String mUserPhone;//用户手机号
    /**
     * Starts true and is set by getUserInfo: true while no user is stored, false once one is, and
     * the login row only opens the login panel while it is true.
     */
    private boolean needLogin = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting, null);
        // Injection has to follow inflation, because ViewUtils.inject looks the annotated ids up
        // in this view tree; every listener set below depends on these fields being filled.
        ViewUtils.inject(this, view);
        // The top-bar search icon opens the search panel, while the history and download icons of
        // the same bar are hidden further down.
        topSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelManage.getInstance().PushView(
                        PanelInfo.ID_Search, null);
            }
        });

        // 初始化磁盘缓存大小显示
        long size = Fresco.getImagePipelineFactory().getMainDiskStorageCache().getSize();
        // getSize is in bytes and integer division truncates, so 5,767,168 bytes gives 5,767,168 /
        // 1024 = 5632 and 5632 / 1024 = 5, shown as "5MB"; anything under 1,048,576 bytes shows
        // "0MB".
        cacheSize.setText(size / 1024 / 1024 + "MB");
        cacheClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the image pipeline caches and then shows a fixed zero rather than
                // measuring the disk cache again.
                Fresco.getImagePipeline().clearCaches();
                ShowMessage.TostMsg("清除成功");
                cacheSize.setText("0.0MB");
            }
        });
        checkVersion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        version.setText("华数TV    V" + Constants.versionName);

        // This only restores the highlight from the saved choice. MyApplication applied the saved
        // pool size at start; a click on a circle applies a new one.
        String threadCount = StoragePreference.ShareInstance().get("thread_count");
        // A missing or empty stored value falls to the else branch, which highlights circle one.
        if (threadCount != null && !threadCount.equals("")) {
            // The stored text is parsed as a decimal integer; only 1 to 4 match a case, and any
            // other number leaves all four circles as the layout drew them.
            int count = Integer.parseInt(threadCount);
            // Each case paints the chosen circle with circle_red and TextColorWhite and the other
            // three with circle_black and text_series, the same pattern onClick applies when a
            // circle is tapped.
            switch (count) {
                case 1:
                    threadOne.setTextColor(getResources().getColor(R.color.TextColorWhite));
                    threadTwo.setTextColor(getResources().getColor(R.color.text_series));
                    threadThree.setTextColor(getResources().getColor(R.color.text_series));
                    threadFour.setTextColor(getResources().getColor(R.color.text_series));
                    threadOne.setBackgroundResource(R.drawable.circle_red);
                    threadTwo.setBackgroundResource(R.drawable.circle_black);
                    threadThree.setBackgroundResource(R.drawable.circle_black);
                    threadFour.setBackgroundResource(R.drawable.circle_black);
                    break;
                case 2:
                    threadOne.setTextColor(getResources().getColor(R.color.text_series));
                    threadTwo.setTextColor(getResources().getColor(R.color.TextColorWhite));
                    threadThree.setTextColor(getResources().getColor(R.color.text_series));
                    threadFour.setTextColor(getResources().getColor(R.color.text_series));
                    threadOne.setBackgroundResource(R.drawable.circle_black);
                    threadTwo.setBackgroundResource(R.drawable.circle_red);
                    threadThree.setBackgroundResource(R.drawable.circle_black);
                    threadFour.setBackgroundResource(R.drawable.circle_black);
                    break;
                case 3:
                    threadOne.setTextColor(getResources().getColor(R.color.text_series));
                    threadTwo.setTextColor(getResources().getColor(R.color.text_series));
                    threadThree.setTextColor(getResources().getColor(R.color.TextColorWhite));
                    threadFour.setTextColor(getResources().getColor(R.color.text_series));
                    threadOne.setBackgroundResource(R.drawable.circle_black);
                    threadTwo.setBackgroundResource(R.drawable.circle_black);
                    threadThree.setBackgroundResource(R.drawable.circle_red);
                    threadFour.setBackgroundResource(R.drawable.circle_black);
                    break;
                case 4:
                    threadOne.setTextColor(getResources().getColor(R.color.text_series));
                    threadTwo.setTextColor(getResources().getColor(R.color.text_series));
                    threadThree.setTextColor(getResources().getColor(R.color.text_series));
                    threadFour.setTextColor(getResources().getColor(R.color.TextColorWhite));
                    threadOne.setBackgroundResource(R.drawable.circle_black);
                    threadTwo.setBackgroundResource(R.drawable.circle_black);
                    threadThree.setBackgroundResource(R.drawable.circle_black);
                    threadFour.setBackgroundResource(R.drawable.circle_red);
                    break;
            }
        } else {
            threadOne.setTextColor(getResources().getColor(R.color.TextColorWhite));
            threadTwo.setTextColor(getResources().getColor(R.color.text_series));
            threadThree.setTextColor(getResources().getColor(R.color.text_series));
            threadFour.setTextColor(getResources().getColor(R.color.text_series));
            threadOne.setBackgroundResource(R.drawable.circle_red);
            threadTwo.setBackgroundResource(R.drawable.circle_black);
            threadThree.setBackgroundResource(R.drawable.circle_black);
            threadFour.setBackgroundResource(R.drawable.circle_black);
        }

        // All four circles share this fragment's onClick, which tells them apart by view id.
        threadOne.setOnClickListener(this);
        threadTwo.setOnClickListener(this);
        threadThree.setOnClickListener(this);
        threadFour.setOnClickListener(this);

        // Any non-empty stored value counts as on, and the switch listener stores "1" for on and
        // "" for off. This block overwrites the static Constants.isSwitchOn every time the view is
        // built, so the stored value, not whatever the flag held before, decides the starting
        // state.
        String switchType = StoragePreference.ShareInstance().get("isSwitchOn");
        if (switchType != null && !switchType.equals("")) {
            Constants.isSwitchOn = true;
            setting_switch.setBackgroundResource(R.drawable.setting_switch_on);
        } else {
            Constants.isSwitchOn = false;
            setting_switch.setBackgroundResource(R.drawable.setting_switch_off);
        }

        localTitle.setText("我的");
        localTitle.setVisibility(View.VISIBLE);

        topHistory.setVisibility(View.GONE);
        topDownload.setVisibility(View.GONE);

        setting_switch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the static flag and writes the flag and the stored value together,
                // so the next view build reads the same state back.
                if (Constants.isSwitchOn) {
                    StoragePreference.ShareInstance().put("isSwitchOn", "");
                    Constants.isSwitchOn = false;
                    setting_switch.setBackgroundResource(R.drawable.setting_switch_off);
                } else {
                    StoragePreference.ShareInstance().put("isSwitchOn", "1");
                    Constants.isSwitchOn = true;
                    setting_switch.setBackgroundResource(R.drawable.setting_switch_on);
                }
            }
        });

        // History, favourites and downloads each push their panel with no arguments; layoutHistory
        // opens ID_PlayHistory, while layoutFav opens ID_History.
        layoutHistory.setOnClickListener(new OnClickListener() { //观看历史
            @Override
            public void onClick(View v) {
                PanelManage.getInstance().PushView(
                        PanelInfo.ID_PlayHistory, null);
            }
        });
        layoutFav.setOnClickListener(new OnClickListener() { //收藏按钮
            @Override
            public void onClick(View v) {
                PanelManage.getInstance().PushView(
                        PanelInfo.ID_History, null);
            }
        });
        layoutDonload.setOnClickListener(new OnClickListener() { //我的下载
            @Override
            public void onClick(View v) {
                PanelManage.getInstance().PushView(
                        PanelInfo.ID_Local, null);
            }
        });

        layoutPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelManage.getInstance().PushView(PanelInfo.ID_PassWord, null);
            }
        });

        layoutSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelManage.getInstance().PushView(PanelInfo.ID_SETTING, null);
            }
        });
        layoutShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelManage.getInstance().PushView(PanelInfo.ID_SHARE, null);

            }
        });

        layoutMembership.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row is visible only while a user is stored, and by then getUserInfo has set
                // mUserPhone, which the order list panel receives under "PHONE".
                Bundle bundle = new Bundle();
                bundle.putString("PHONE", mUserPhone);
                PanelManage.getInstance().PushView(PanelInfo.ID_ORDER_LIST, bundle);
            }
        });


        // Runs before the login listener is attached, so needLogin and the row visibility already
        // match the stored user when the page first shows.
        getUserInfo();
        layoutLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Once a user is stored, needLogin is false and tapping the row does nothing.
                if (needLogin) {
                    PanelManage.getInstance().PushView(PanelInfo.ID_LOGIN, null);
                }
            }
        });
        logout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // The order matters: sendLogout reads "UserInfo", so it has to run before the
                // entry is cleared, or it would find nothing and skip its AppConfig call. The
                // final getUserInfo then sees the empty entry and switches the page to its
                // logged-out state.
                sendLogout();
                StoragePreference.ShareInstance().put("UserInfo", "");
                Constants.userPhone = "";
                getUserInfo();
            }
        });
        return view;

    }
    /**
     * Reports the stored user to AppConfig with 2 as the final argument, the value this fragment
     * passes on logout; with no user stored it makes no call.
     */
    public void sendLogout() {
        String userString = StoragePreference.ShareInstance().get("UserInfo");
        if (userString != null && userString.length() > 0) {
            AppConfig.setUserInfo(null, null, userString, userString, userString, 2);//退出成功
        }
    }


    /**
     * Treats the "UserInfo" string as the user's phone number and shows it on the login row. A
     * non-empty value shows the logout, membership and password rows, clears needLogin and reports
     * the user to AppConfig with 1 as the final argument. Otherwise it hides those three rows,
     * shows the login prompt and sets needLogin. mUserPhone keeps its old value in the empty case,
     * but the only row that reads it is hidden then.
     */
    public void getUserInfo() {
        String userString = StoragePreference.ShareInstance().get("UserInfo");

        if (userString != null && userString.length() > 0) {
            this.mUserPhone = userString;
            txt_login.setText(userString);
            AppConfig.setUserInfo(null, null, userString, userString, userString, 1);//登录成功
            logout.setVisibility(View.VISIBLE);
            layoutMembership.setVisibility(View.VISIBLE);
            layoutPassword.setVisibility(View.VISIBLE);
            needLogin=false;
        } else {
            txt_login.setText("登录/注册");
            logout.setVisibility(View.GONE);
            layoutMembership.setVisibility(View.GONE);
            needLogin = true;
            layoutPassword.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case writes the count as text under "thread_count", which onCreateView parses back,
        // and resizes the shared Constants.httpUtils request pool at once. It then redraws the
        // circles so only the chosen one is red with white text; an id matching none of the four
        // cases does nothing.
        switch (v.getId()) {
            case R.id.thread_one:
                StoragePreference.ShareInstance().put("thread_count", "1");
                Constants.httpUtils.configRequestThreadPoolSize(1);

                threadOne.setBackgroundResource(R.drawable.circle_red);
                threadTwo.setBackgroundResource(R.drawable.circle_black);
                threadThree.setBackgroundResource(R.drawable.circle_black);
                threadFour.setBackgroundResource(R.drawable.circle_black);
                threadOne.setTextColor(getResources().getColor(R.color.TextColorWhite));
                threadTwo.setTextColor(getResources().getColor(R.color.text_series));
                threadThree.setTextColor(getResources().getColor(R.color.text_series));
                threadFour.setTextColor(getResources().getColor(R.color.text_series));
                break;
            case R.id.thread_two:
                StoragePreference.ShareInstance().put("thread_count", "2");
                Constants.httpUtils.configRequestThreadPoolSize(2);

                threadOne.setBackgroundResource(R.drawable.circle_black);
                threadTwo.setBackgroundResource(R.drawable.circle_red);
                threadThree.setBackgroundResource(R.drawable.circle_black);
                threadFour.setBackgroundResource(R.drawable.circle_black);
                threadOne.setTextColor(getResources().getColor(R.color.text_series));
                threadTwo.setTextColor(getResources().getColor(R.color.TextColorWhite));
                threadThree.setTextColor(getResources().getColor(R.color.text_series));
                threadFour.setTextColor(getResources().getColor(R.color.text_series));
                break;
            case R.id.thread_three:
                StoragePreference.ShareInstance().put("thread_count", "3");
                Constants.httpUtils.configRequestThreadPoolSize(3);

                threadOne.setBackgroundResource(R.drawable.circle_black);
                threadTwo.setBackgroundResource(R.drawable.circle_black);
                threadThree.setBackgroundResource(R.drawable.circle_red);
                threadFour.setBackgroundResource(R.drawable.circle_black);
                threadOne.setTextColor(getResources().getColor(R.color.text_series));
                threadTwo.setTextColor(getResources().getColor(R.color.text_series));
                threadThree.setTextColor(getResources().getColor(R.color.TextColorWhite));
                threadFour.setTextColor(getResources().getColor(R.color.text_series));
                break;
            case R.id.thread_four:
                StoragePreference.ShareInstance().put("thread_count", "4");
                Constants.httpUtils.configRequestThreadPoolSize(4);

                threadOne.setBackgroundResource(R.drawable.circle_black);
                threadTwo.setBackgroundResource(R.drawable.circle_black);
                threadThree.setBackgroundResource(R.drawable.circle_black);
                threadFour.setBackgroundResource(R.drawable.circle_red);
                threadOne.setTextColor(getResources().getColor(R.color.text_series));
                threadTwo.setTextColor(getResources().getColor(R.color.text_series));
                threadThree.setTextColor(getResources().getColor(R.color.text_series));
                threadFour.setTextColor(getResources().getColor(R.color.TextColorWhite));
                break;
        }

    }
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the stored user again on every resume, so the rows reflect a login or logout made
        // while this page was not in front.
        getUserInfo();

    }
}
