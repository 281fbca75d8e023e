package com.nornezo.xinjiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.buriedpoint.api.MobclickAgent;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.unicom.idiandian.R;
import com.visualon.OSMPPlayer.VOCommonPlayerHDMI;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerHDMIImpl;
import com.visualon.OSMPUtils.voSurfaceView;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.SeriesItem;
import com.nornezo.xinjiang.components.MyProgressDialog;
import com.nornezo.xinjiang.dlna.tool.DeviceManage;
import com.nornezo.xinjiang.dlna.tool.TVProjectionPlayer;
import com.nornezo.xinjiang.dlna.tool.profile;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.model.PlayHistoryDO;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.voLog;
import com.nornezo.xinjiang.utils.DataBaseHelper;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.StatisticsTools;
import com.nornezo.xinjiang.utils.StoragePreference;
import com.nornezo.xinjiang.utils.TimeTools;
import java.util.List;

/**
 * 播放器类
 */
public class WasuDetailPlayerActivity extends RootFragmentActivity implements SurfaceHolder.Callback,
        View.OnClickListener, TVProjectionPlayer.TVProjectionPlayerCallBack, CPlayer.APPUIEventListener,
        VOCommonPlayerHDMI.onHDMIConnectionChangeListener, Handler.Callback {

    enum AMMF_STATE {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYCOMPLETED
    };

    private static VOCommonPlayerHDMIImpl m_HDMIStateCheck = null;

    AMMF_STATE m_PlayerState = AMMF_STATE.IDLE;
    long m_lDuration = 0;

    private int m_iCurOrientation = 0;
    private boolean m_isLogin = false; // 登陆

    ImageButton m_imgBtnPlayPauseL = null;
    ImageButton m_imgBtnPlayPauseP = null;

    RelativeLayout m_login_layout;
    boolean isDownloaded = false;
    private Context context;
    private AudioManager mAudioManager;
    private ContentDetail mContentDetail;
    private GestureDetector mGestureDetector;
    private String mPlayUrl;
    private Toast mPlayerErrorToast;
    Handler mRefreshHandler;
    private String mTicket;
    private int mTotalVolume;

    private boolean isHistory = false;
    private boolean isLockScreen = false;
    private voSurfaceView m_svMain = null;
    private CPlayer m_cPlayer = null;
    private boolean m_isResume = false;
    private boolean m_isSurfaceCreated = false;
    private boolean m_isPlayerRun = false;
    private long m_nCurrentTime = 0;

    DeviceManage mDeviceMgr = null;
    AlertDialog mLastTimeProgramDialog;
    private boolean mShowLastTimeProgramDailog = true;
    private boolean mStartFromBeginning = false;
    private DbUtils dbUtils = null;

    private ContentDetail mRDJJObj = null;
    private CategoryDO mCategoryType = null;
    private Folder mFolder = null;
    private String mId = "";
    private String mCid = "";
    private String mPid = "";
    private int mVolume = -1;
    private long mCurProgramPausePos = 0;

    @SuppressLint({ "NewApi", "DefaultLocale" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        mRefreshHandler = new Handler(this);
        StatisticsTools.sendPgy(this);
        mTicket = MobclickAgent.getTicketId(context);

        // Index 0 controls whether the resume dialog is shown; index 1 controls starting from the
        // beginning. The array needs at least two elements.
        boolean[] shows = getIntent().getBooleanArrayExtra("fromPlayRecord");
        if (shows != null) {
            mShowLastTimeProgramDailog = shows[0];
            mStartFromBeginning = shows[1];
            output(mShowLastTimeProgramDailog + "########" + mStartFromBeginning);
        }
        setContentView(R.layout.activity_wasu_detail_player);
        // Keeps the screen from sleeping while this activity shows video.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        

        // 设置为竖屏
        WasuDetailPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        delayCleanScreenOrientation();

        getUserInfo();
        getNetStatus();
        initNetChangeObserve();
        initView();
        initPlayer();
        // The measured orientation is overwritten with portrait to match the requested
        // orientation.
        m_iCurOrientation = this.getResources().getConfiguration().orientation;
        m_iCurOrientation = Configuration.ORIENTATION_PORTRAIT;
        isLockScreen = false;
        dbUtils = DataBaseHelper.getInstance(this);
        initData(getIntent());
        initVolume();
        initBrightness();
        setSurfaceSize();
        // 手势操作监听
        mGestureDetector = new GestureDetector(this, new PlayerGestureListener());
        isDownloaded();
    }

    @Override
    protected void onResume() {
        output("onResume");
        super.onResume();
        // m_isResume stays true until both the surface and the player exist. Resume happens here
        // only when both are ready.
        if (m_isPlayerRun)
            m_isResume = true;
        if (m_isSurfaceCreated && m_isPlayerRun) {
            m_cPlayer.resume(m_svMain);
            m_isResume = false;
        }
        
        getUserInfo();
        // Login state is re-read on each resume, so the login prompt reflects a login made in
        // another screen.
        if (m_isLogin) { // 登陆后
            m_login_layout.setVisibility(View.GONE);
        } else {
            m_login_layout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bd = intent.getExtras();
        // Only fromLocal == 1 clears the play URL and reloads the data from the new intent.
        if (bd != null && bd.containsKey("fromLocal")) {
            if (bd.getInt("fromLocal") == 1) {
                mPlayUrl = "";
                initData(intent);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDeviceMgr = profile.getInstance().getDeviceManage();
        mDeviceMgr.init(new Handler(), this.getApplicationContext());
        mDeviceMgr.registerObserver(mScanTVStatusChangeObserver);
    }

    @Override
    protected void onPause() {
        output("onPause " + m_isPlayerRun);
        // A started player is stopped for background before suspend, while m_PlayerState still
        // says STARTED.
        if (m_PlayerState == AMMF_STATE.STARTED) {
            onPlayerStopBackground();
        }
        // Suspending marks m_isResume so the next onResume or surface creation can resume the
        // player.
        if (m_isPlayerRun) // 仅仅播放器运行时可以暂停
        {
            VOOSMPType.VO_OSMP_RETURN_CODE code = m_cPlayer.suspend();
            voLog.d("Player", "CPlayer suspend() " + code);
            m_isResume = true;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MyProgressDialog.closeDialog();
        output("Destory");
        // Volume is stored as a whole-number percentage of the stream maximum; for example, 9 of
        // 15 gives 9*100/15 = 60. Integer division drops any fraction.
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / mTotalVolume;
        output("记忆音量" + mVolume);
        StoragePreference.ShareInstance().put("PLAYER_VOLUME", "" + mVolume);
        // 还原亮度
        endBrightness();
        if (mPlayerErrorToast != null) {
            mPlayerErrorToast.cancel();
        }
        if (mRefreshHandler != null) {
            // Queued handler messages are dropped before the player is stopped and released, so no
            // refresh runs afterwards.
            mRefreshHandler.removeCallbacksAndMessages(null);
        }
        // Playback is stopped before the player is uninitialised.
        stopVideo();
        uninitPlayer();
        // The HDMI checker is static and shared, so detection is turned off here only if it was
        // created.
        if (m_HDMIStateCheck != null) {
            m_HDMIStateCheck.enableHDMIDetection(this, false);
        }
        super.onDestroy();
    }

    /**
     * The position is reset to 0 first, so content with no record, or a DbException, starts from
     * 0.
     */
    private void getPosition() {
        mCurProgramPausePos = 0;
        output("getPosition");
        boolean isSeries = false;
        // Content counts as a series if any one of these three tests passes. All episodes then
        // share the code of the first episode as pid, so a whole series keys its history under one
        // pid.
        if (mRDJJObj != null && mId != null && ("1000681".equals(mCategoryType.cid)
                || mRDJJObj.getSeriesItems() != null || "剧集".equals(mFolder.getName()))) {
            // 剧集以第一集的编码作为pid
            if (mRDJJObj.getSeriesItems().size() > 0) {
                mPid = mRDJJObj.getSeriesItems().get(0).getCode();
            }
            isSeries = true;
        }
        if (isSeries) {
            try {
                // Rows are ordered by episode, and the last row supplies the resume position and,
                // in the dialog, the episode to reopen.
                List<PlayHistoryDO> series = dbUtils.findAll(Selector.from(PlayHistoryDO.class).where("pid", "=", mPid)
                        .orderBy("episode"));
                if (series != null && series.size() != 0) {
                    isHistory = true;
                    // Playback state stays PAUSED until the resume dialog, or the no-dialog path,
                    // starts the player.
                    m_PlayerState = AMMF_STATE.PAUSED;
                    mCurProgramPausePos = series.get(series.size() - 1).current_time;
                    showLastTimeProgramDialog(series);
                } else {
                    isHistory = false;
                    mCurProgramPausePos = 0;
                    output("mCurProgramPausePos=" + mCurProgramPausePos);
                }
            } catch (DbException e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                PlayHistoryDO c = dbUtils.findFirst(Selector.from(PlayHistoryDO.class).where(
                        "cid",
                        "=",
                        mRDJJObj.getCode()));

                if (c != null) {
                    isHistory = true;
                    mCurProgramPausePos = c.current_time;
                    m_PlayerState = AMMF_STATE.PAUSED;
                    showLastTimeProgramDialog(null);
                } else {
                    isHistory = false;
                    mCurProgramPausePos = 0;
                    output("mCurProgramPausePos=" + mCurProgramPausePos);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Saves or updates the play record for the current content. Series rows are per episode under
     * the shared pid, other content is one row per cid. Nothing is written unless mRDJJObj and mId
     * are set.
     */
    public void addHistory() {
        if (mRDJJObj != null && mId != null) {
            boolean isSeries = false;
            PlayHistoryDO ph = new PlayHistoryDO();
            ph.name = mRDJJObj.getName();
            if ("1000681".equals(mCategoryType.cid) || mRDJJObj.getSeriesItems() != null
                    || "剧集".equals(mFolder.getName())) {
                ph.episode = mId;
                // 剧集以第一集的编码作为pid
                if (mRDJJObj.getSeriesItems().size() > 0) {
                    mPid = mRDJJObj.getSeriesItems().get(0).getCode();
                }
                isSeries = true;
            } else {
                String str = mId;
                if (mPid != null && !"".equals(mPid)) {
                    str = mPid;
                }
            }
            ph.folder_name = mFolder.getName();
            ph.folder_code = mCid;
            ph.cid = mRDJJObj.getCode();
            ph.type = mCategoryType.type_name;
            if (mRDJJObj.getImageFiles() != null && mRDJJObj.getImageFiles().size() > 0) {
                if (mRDJJObj.getImageFiles().get(0).getUrl() != null) {
                    ph.pic = mRDJJObj.getImageFiles().get(0).getUrl();
                }
            }
            // date_time holds the formatted day, while time keeps the raw milliseconds used for
            // recency.
            ph.date_time = TimeTools.getDateLong(System.currentTimeMillis());
            ph.time = System.currentTimeMillis();
            ph.pid = mPid;
            ph.duration = m_lDuration;
            ph.current_time = m_nCurrentTime;
            List<PlayHistoryDO> series = null;
            try {

                if (isSeries) {
                    series = dbUtils.findAll(Selector.from(PlayHistoryDO.class).where("pid", "=", mPid)
                            .orderBy("episode"));
                    if (series != null && series.size() != 0) {
                        boolean isCon = false;
                        for (int i = 0; i < series.size(); i++) {
                            // An existing episode row is matched by exact episode string. Only
                            // time, duration and current_time are refreshed; name, picture and
                            // folder keep their first saved values.
                            if (series.get(i).episode.equals(ph.episode)) {
                                isCon = true;
                                series.get(i).time = ph.time;
                                series.get(i).duration = ph.duration;
                                series.get(i).current_time = ph.current_time;
                                dbUtils.update(series.get(i));
                                break;
                            }
                        }
                        if (!isCon) {
                            // The history table is capped at 50 rows: at 50 or more, the row
                            // returned by findFirst is deleted before the new one is saved, so 50
                            // rows plus one save leaves 50.
                            if (dbUtils.count(PlayHistoryDO.class) >= 50) {
                                dbUtils.delete(dbUtils.findFirst(PlayHistoryDO.class));
                            }
                            dbUtils.save(ph);
                        }

                    } else {
                        if (dbUtils.count(PlayHistoryDO.class) >= 50) {
                            dbUtils.delete(dbUtils.findFirst(PlayHistoryDO.class));
                        }
                        dbUtils.save(ph);
                    }

                } else {
                    // Non-series history is keyed by the content code in cid, so each program has
                    // at most the one row found here.
                    PlayHistoryDO c = dbUtils.findFirst(Selector.from(PlayHistoryDO.class)
                            .where("cid", "=", ph.cid));
                    if (c != null) {
                        c.time = ph.time;
                        c.duration = ph.duration;
                        c.current_time = ph.current_time;
                        dbUtils.update(c);
                    } else {
                        if (dbUtils.count(PlayHistoryDO.class) >= 50) {
                            dbUtils.delete(dbUtils.findFirst(PlayHistoryDO.class));
                        }
                        dbUtils.save(ph);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a series list, OK reopens the last watched episode. With null, OK resumes the current
     * program at mCurProgramPausePos.
     */
    private void showLastTimeProgramDialog(final List<PlayHistoryDO> series) {

        if (mShowLastTimeProgramDailog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage(getString(R.string.play_from_breakpoint));
            builder.setPositiveButton(getString(R.string.player_btn_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    setResult(Activity.RESULT_OK);
                    if (series != null) {
                        // Restores the last stored episode by matching its episode string against
                        // SeriesItem.getIndex(); mPid then becomes that episode's code.
                        mId = series.get(series.size() - 1).episode;
                        SeriesItem seriesItem = null;
                        for (SeriesItem Item : mRDJJObj.getSeriesItems()) {
                            if (mId.equals(Item.getIndex())) {
                                seriesItem = Item;
                                break;
                            }
                        }
                        mPid = seriesItem.getCode();
                        if ("zy".equals(mCategoryType.type_name)) {
                            showVarieyDetailFragment(mContentDetail);
                            setVariety(seriesItem,false);
                            // For these folders, mCid is replaced by the folder code before
                            // related data is loaded with it.
                            if (mCid.equals("1000657")) {
                                mCid = mFolder.getCode();
                            }
                            if (mFolder != null && "主题歌单".equals(mFolder.getName())) {
                                mCid = mFolder.getCode();
                            }
                            if (mFolder != null && "娱乐".equals(mFolder.getName())) {
                                mCid = mFolder.getCode();
                            }
                            if (mFolder != null && "纪实".equals(mFolder.getName())) {
                                mCid = mFolder.getCode();
                            }
 
                            getRelativeData(mCid, "1");
                        } else {
                            showTvDetailFragment(mContentDetail, seriesItem);
                            setEpisode(seriesItem,false);
                            if (mCid.equals("1000684")) {
                                mCid = mFolder.getCode();
                            }
                            getRelativeData(mCid, "1");
                        }

                    } else {
                        m_PlayerState = AMMF_STATE.STARTED;
                        if (m_cPlayer != null && m_isPlayerRun) {
                            m_cPlayer.start();
                            m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_play_selector);
                            m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_play_selector);
                            m_cPlayer.seekTo(mCurProgramPausePos);
                        }

                    }

                }
            });

            builder.setNegativeButton(getString(R.string.player_btn_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Cancel discards the saved position, so playback restarts from 0.
                    mCurProgramPausePos = 0;
                    output("mCurProgramPausePos=0");
                    m_PlayerState = AMMF_STATE.STARTED;
                    if (m_cPlayer != null && m_isPlayerRun) {
                        m_cPlayer.start();
                        m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_play_selector);
                        m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_play_selector);
                        m_cPlayer.seekTo(mCurProgramPausePos);
                    }
                }

            });

            // 屏蔽对话框上的按键
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            builder.setCancelable(false);
            // Prevents a second resume dialog from stacking on one that is already showing.
            if (mLastTimeProgramDialog == null || !mLastTimeProgramDialog.isShowing()) {
                mLastTimeProgramDialog = builder.show();
            }
        } else {

            // With the dialog turned off, playback starts at once. It seeks to the saved position
            // only when mStartFromBeginning is false.
            if (m_cPlayer != null) {
                m_PlayerState = AMMF_STATE.STARTED;
                m_cPlayer.start();
                m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_pause_selector);
                m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_pause_selector);
                if ((!mShowLastTimeProgramDailog) && (!mStartFromBeginning)) {
                    m_cPlayer.seekTo(mCurProgramPausePos);
                }
            }
        }
    }

    /**
     * If the resume dialog has already been dismissed, playback jumps to the saved position. If it
     * is still showing or was never created, playback is held paused until the user chooses.
     */
    private void doHistory() {
        if (isHistory) {
            if (mLastTimeProgramDialog != null && !mLastTimeProgramDialog.isShowing()) {
                MyLog.Logv("Player", "mCurProgramPausePos = " + mCurProgramPausePos);
                m_cPlayer.seekTo(mCurProgramPausePos);
            } else {
                m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_play_selector);
                m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_play_selector);
                m_PlayerState = AMMF_STATE.PAUSED;
                m_cPlayer.pause();
            }
        }
    }

    /**
     * 根据本地保存的用户信息判断是否已登录
     */
    private void getUserInfo() {
        // The user counts as logged in exactly when a non-empty "UserInfo" string is stored.
        String userString = StoragePreference.ShareInstance().get("UserInfo");
        if (userString != null && userString.length() > 0) {
            m_isLogin = true;
        } else {
            m_isLogin = false;
        }
    }

}
