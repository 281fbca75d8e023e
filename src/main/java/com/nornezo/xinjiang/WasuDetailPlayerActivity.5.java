package com.nornezo.xinjiang;

import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.unicom.idiandian.R;
import com.visualon.OSMPPlayer.VOCommonPlayerHDMI;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPUtils.voSurfaceView;
import com.nornezo.xinjiang.dlna.tool.TVProjectionPlayer;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.APPCommonPlayerAssetSelection;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CDownloader;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.xinjiang.player.PlayerSpecialFeatures.CSpecialFeatures;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.PlayerTools;
import com.nornezo.xinjiang.utils.TimeTools;
import com.nornezo.xinjiang.utils.Tools;

/**
 * Activity that plays detail content on a voSurfaceView. It receives player, download, HDMI,
 * projection and surface callbacks, and keeps the portrait and landscape control bars in step.
 */
public class WasuDetailPlayerActivity extends RootFragmentActivity implements
        SurfaceHolder.Callback,
        View.OnClickListener,
        TVProjectionPlayer.TVProjectionPlayerCallBack,
        CPlayer.APPUIEventListener,
        VOCommonPlayerHDMI.onHDMIConnectionChangeListener,Handler.Callback {
    /**
     * UI-side view of the player state. It drives the play button, and is reconciled with the
     * player status on each click.
     */
    enum AMMF_STATE {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        PLAYCOMPLETED,
    }

    private GestureDetector mGestureDetector;
    Handler mRefreshHandler;
    AMMF_STATE m_PlayerState = AMMF_STATE.IDLE;
    long m_lDuration = 0;
    private int m_iCurOrientation = 0;
    private boolean m_isLogin = false;
    RelativeLayout m_bottomBarL = null;
    RelativeLayout m_topBarP = null;
    RelativeLayout m_topBarL = null;
    RelativeLayout m_bottomBarP = null;
    RelativeLayout m_rlMiddle = null;
    LinearLayout m_layoutRightTools = null;

    boolean m_bShowBottomBar = true;

    ImageButton m_imgBtnPlayPauseL = null;
    ImageButton m_imgBtnPlayPauseP = null;
    TextView m_tvDurationL = null;
    TextView m_tvDurationP = null;
    TextView m_tvCurrentTimeL = null;
    TextView m_tvCurrentTimeP = null;
    RelativeLayout rlLoding=null;
    SeekBar m_seekBarL = null;
    SeekBar m_seekBarP = null;
    boolean m_bBuffering = false;
    private int m_lLoadType = 0;

    private voSurfaceView m_svMain = null;
    private SurfaceHolder m_shMain = null;
    private APPCommonPlayerAssetSelection m_asset = null;
    private CPlayer m_cPlayer = null;
    private CSpecialFeatures m_cSpecialPlayer = null;
    private AppBehaviorManager m_abManager = null;
    private CDownloader m_cDownloader = null;
    private boolean m_isResume = false;
    private boolean m_isSurfaceCreated = false;
    private boolean m_isAppStop = false;
    private boolean m_isPlayerStop = false;
    private VOOSMPType.VO_OSMP_ASPECT_RATIO m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;
    private int m_nVideoWidth = 0;
    private int m_nVideoHeight = 0;
    private boolean isGestureSeek = true;

    private CategoryDO mCategoryType = null;

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE onEvent(CPlayer.APP_UI_EVENT_ID event, int nParam1, int nParam2, Object obj) {
        // onEvent always returns VO_OSMP_ERR_NONE, whatever the event.
        VOOSMPType.VO_OSMP_RETURN_CODE ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        switch (event) {
            case APP_UI_EVENT_OPEN_FINISHED:
                 m_isPlayerStop = false;

                onPrepared();
                 mRefreshHandler.sendEmptyMessage(101);
                 // Once open finishes, asset selection goes through the player. The downloader
                 // path assigns m_asset to the downloader instead.
                 m_asset = m_cPlayer;

                 // Message 210 is posted 10 seconds after each open finishes.
                 mRefreshHandler.sendEmptyMessageDelayed(210,
                         10 * 1000);
                break;

            case APP_UI_EVENT_VIDEO_ASPECT_RATIO:
                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.valueOf(nParam1);
                break;
            case APP_UI_EVENT_VIDEO_SIZE_CHANGED:
                m_nVideoWidth = nParam1;
                m_nVideoHeight = nParam2;

                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                if (m_cSpecialPlayer != null) {
                    m_cSpecialPlayer.setVideoWidth(m_nVideoWidth);
                    m_cSpecialPlayer.setVideoHeight(m_nVideoHeight);
                }

                setSurfaceSize();
                break;
            case APP_UI_EVENT_AUDIO_STOP_BUFFER:
            case APP_UI_EVENT_VIDEO_STOP_BUFFER:
                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                rlLoding.setVisibility(View.GONE);
                // For type_name "zb" the seek bars stay disabled after buffering ends. Gesture
                // seeking is re-enabled for every type. mCategoryType must be set before any
                // stop-buffer event arrives.
                if (!"zb".equals(mCategoryType.type_name)) {
                    m_seekBarL.setEnabled(true);
                    m_seekBarP.setEnabled(true);
                }
                isGestureSeek = true;
                mRefreshHandler.removeMessages(102);
                m_imgBtnPlayPauseL
                        .setBackgroundResource(R.drawable.player_port_pause_selector);
                m_imgBtnPlayPauseP
                        .setBackgroundResource(R.drawable.player_port_pause_selector);
                // The end of buffering always marks the UI state STARTED and shows the pause icon,
                // whatever the state was before buffering began.
                m_PlayerState = AMMF_STATE.STARTED;
                break;
            case APP_UI_EVENT_AUDIO_START_BUFFER:
            case APP_UI_EVENT_VIDEO_START_BUFFER:
                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                // Pending 200 and 201 refresh messages are dropped when buffering starts, so they
                // do not run while the loading view is shown.
                mRefreshHandler.removeMessages(200);
                mRefreshHandler.removeMessages(201);
                m_bBuffering = true;
                rlLoding.setVisibility(View.VISIBLE);
                m_seekBarL.setEnabled(false);
                m_seekBarP.setEnabled(false);
                isGestureSeek = false;
                break;

            case APP_UI_EVENT_PD_BUFFERING_PERCENT:
                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                onBufferingUpdate(nParam1);
                break;

            case APP_UI_EVENT_PD_DOWNLOAD_POSITION:
                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                // Download positions of 99 and above count as complete. For example, 99 shows as
                // 100 and 57 shows as 57.
                if (nParam1 >= 99) {
                    m_seekBarP.setSecondaryProgress(100);
                    m_seekBarL.setSecondaryProgress(100);
                } else {
                    m_seekBarP.setSecondaryProgress(nParam1);
                    m_seekBarL.setSecondaryProgress(nParam1);
                }
                break;

            case APP_UI_EVENT_PROGRAM_CHANGED:
            case APP_UI_EVENT_PROGRAM_RESET:
                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                break;

            case APP_UI_EVENT_PLAY_COMPLETE:
                m_PlayerState = AMMF_STATE.PLAYCOMPLETED;
                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                // Message 2005 is posted before onCompletion runs.
                mRefreshHandler.sendEmptyMessage(2005);
                onCompletion();
                break;

            default:
                break;
        }

        return ret;
    }

    /**
     * This receives the "download" event from CDownloader
     */
    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE onDownloadEvent(CPlayer.APP_UI_EVENT_ID event, int arg1, int arg2, Object obj) {
        MyLog.e("onDownloadEvent event" + event);
        switch (event) {
            case APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE:
                // An expired DRM key, or an error reading its status, stops playback. In that case
                // m_asset keeps its previous value.
                VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS expired = m_cDownloader.getDRMKeyExpiredStatus();
                if (expired == VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_YES
                        || expired == VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_ERROR) {
                    abManagerDelegate.handleBehaviorEvent(
                            AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_STOP_PLAY,
                            "DRM key expired");
                    break;
                }

                m_asset = m_cDownloader;
                break;

            case APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK:
                // Here obj must be a String, used as the player URL. syncOpenPreparation runs
                // after start, whatever start returned.
                m_cPlayer.setPlayerURL((String) obj);
                VOOSMPType.VO_OSMP_RETURN_CODE nRet = m_cPlayer.start();
                m_abManager.processReturnCode("CPlayer start", nRet.getValue());

                syncOpenPreparation();
                break;

            default:
                break;
        }
        // Download events always report VO_OSMP_ERR_NONE, even when playback was stopped for the
        // DRM key.
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * This receives the "hdmi status change" event from VOCommonPlayer
     */
    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE onHDMIStateChangeEvent(VOCommonPlayerHDMI.VO_OSMP_HDMI_CONNECTION_STATUS status) {
        MyLog.e("onHDMIStateChangeEvent status" + status);

        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public void onPlayerStopBackground() {
        output("onPlayerStopBackground");
        if (m_cPlayer != null) {
            try {
                // Only a STARTED player is paused. Other states are left unchanged. Exceptions are
                // logged and swallowed.
                if (m_PlayerState == AMMF_STATE.STARTED) {
                    m_imgBtnPlayPauseL
                            .setBackgroundResource(R.drawable.player_port_play_selector);
                    m_imgBtnPlayPauseP
                            .setBackgroundResource(R.drawable.player_port_play_selector);

                    m_PlayerState = AMMF_STATE.PAUSED;
                    output("mMediaPlayer.pause()");
                    m_cPlayer.pause();

                    switchBarDisplay(true, false);
                }
            } catch (Exception ex) {
                output("onPlayerStopBackground ex msg" + ex.getMessage());
            }
        }
    }

    /**
     * Null messages are dropped without logging.
     */
    protected void output(String strLog) {
        if (strLog != null) {
            MyLog.Logi("Player", strLog);
        }
    }

    private void setSurfaceSize() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_rlMiddle.getLayoutParams();
        int nScreenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int nScreenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

        // 16:9 video area plus the 44dp bar in portrait, full height in landscape
        lp.height = 9 * nScreenWidth / 16 + Tools.dip2px(getBaseContext(), 44.0F);
        if (m_iCurOrientation == Configuration.ORIENTATION_LANDSCAPE)
            lp.height = nScreenHeight;
        lp.width = nScreenWidth;

        m_rlMiddle.setLayoutParams(lp);
        MyLog.e("video width = " + lp.width + " height=" + lp.height);
    }

    public void SetSurfaceRect(int x, int y, int w, int h) {
        // Both branches apply the same size. A size of 1x1 or smaller is additionally logged.
        if (w <= 1 && h <= 1) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (RelativeLayout.LayoutParams) m_svMain
                    .getLayoutParams();
            lp.width = w;
            lp.height = h;

            m_svMain.setLayoutParams(lp);
            output("[0]x=" + x + "y=" + y + "w=" + lp.width + "h=" + lp.height);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (RelativeLayout.LayoutParams) m_svMain
                    .getLayoutParams();
            lp.width = w;
            lp.height = h;

            m_svMain.setLayoutParams(lp);
        }
    }

    public void createPorSurface() {
        output("createPorSurface");
        m_svMain = (voSurfaceView) findViewById(R.id.svVideo);
        // Touch handling and the holder callback are only set up when m_isLogin is true. Otherwise
        // m_shMain stays null and surfaceCreated is not registered through this method.
        if (m_isLogin) {
            m_svMain.setClickable(true);
            m_svMain.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = true;
                    // Touches the gesture detector consumes return true. Any other touch returns
                    // false, and on ACTION_UP it calls endGesture first.
                    if (mGestureDetector.onTouchEvent(event)) {
                    } else {

                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                endGesture();
                                break;
                        }
                        result = false;
                    }

                    return result;
                }
            });

            if (m_svMain != null) {
                m_svMain.setVisibility(View.VISIBLE);
            }
            getWindow().setFormat(PixelFormat.UNKNOWN);
            m_shMain = m_svMain.getHolder();
            m_shMain.addCallback(this);
            m_shMain.setFormat(PixelFormat.RGBA_8888);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        output("surfaceChanged");
        m_cPlayer.setSurfaceChangeFinished();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        output("surfaceCreated");

        Surface sf = m_svMain.getHolder().getSurface();

        // The orientation is recorded here, so configurationChanged only reacts to real changes
        // after the surface exists.
        m_iCurOrientation = getResources().getConfiguration().orientation;

        if (!sf.isValid()) {
            output("surfaceCheck  surfaceCreated,Surface is invalid");
        }
        m_isSurfaceCreated = true;

        // The surface is handed back to the player only when a resume is pending and neither the
        // player nor the app is stopped. Clearing m_isResume makes this happen once per pending
        // resume.
        if (m_isPlayerStop == false && m_isAppStop == false) {
            if (m_isResume) {
                m_cPlayer.resume(m_svMain);
                m_isResume = false;
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        output("surfaceDestroyed");

        m_isSurfaceCreated = false;
        // While a resume is pending, the play view is kept attached.
        if (!m_isResume)
            m_cPlayer.setPlayView(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configurationChanged(newConfig.orientation);
    }

    private void configurationChanged(int orientation) {
        // A repeated report of the same orientation does nothing.
        if (orientation != m_iCurOrientation) {
            m_iCurOrientation = orientation;
            // Both bottom bars are shown first. The branch below then hides the one that does not
            // belong to the new orientation.
            if (m_bShowBottomBar) {
                m_bottomBarP.setVisibility(View.VISIBLE);
                m_bottomBarL.setVisibility(View.VISIBLE);
            }
            if (m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setFullScreen(false);
                // Portrait cancels message 105. Landscape removes any pending 105 before posting a
                // new one, so only one is ever queued, 5 seconds out.
                mRefreshHandler.removeMessages(105);

                m_bottomBarL.setVisibility(View.GONE);
                m_bottomBarP.setVisibility(View.VISIBLE);
                m_topBarP.setVisibility(View.VISIBLE);
                m_topBarL.setVisibility(View.GONE);
                m_layoutRightTools.setVisibility(View.GONE);
                setSurfaceSize();
            } else {
                setFullScreen(true);
                m_bottomBarL.setVisibility(View.VISIBLE);
                m_topBarP.setVisibility(View.GONE);
                m_topBarL.setVisibility(View.VISIBLE);
                m_bottomBarP.setVisibility(View.GONE);
                m_layoutRightTools.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                m_rlMiddle.setLayoutParams(lp);
                mRefreshHandler.removeMessages(105);
                mRefreshHandler.sendEmptyMessageDelayed(105, 5000);
            }
            // Any aspect ratio received from APP_UI_EVENT_VIDEO_ASPECT_RATIO is replaced with
            // ORIGINAL on every orientation change.
            m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_ORIGINAL;
            m_cPlayer.updateToDefaultVideoSize(m_nAspectRatio);
        }
    }

    /**
     * FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are always set or cleared together.
     */
    private void setFullScreen(boolean enable) {
        if (enable) {
            android.view.WindowManager.LayoutParams lp = getWindow()
                    .getAttributes();
            lp.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            android.view.WindowManager.LayoutParams attr = getWindow()
                    .getAttributes();
            attr.flags &= (~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void onClickPlayButton() {
        // Message 109 is sent on every click, before the state is handled.
        mRefreshHandler.sendEmptyMessage(109);
        // Sync the UI state with what the player reports
        if (m_PlayerState == AMMF_STATE.STARTED || m_PlayerState == AMMF_STATE.PAUSED) {
            if (m_cPlayer.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
                m_PlayerState = AMMF_STATE.STARTED;
            } else if (m_cPlayer.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED) {
                m_PlayerState = AMMF_STATE.PAUSED;
            }
        }
        output("player state = " + m_PlayerState);
        switch (m_PlayerState) {
            case IDLE:
                output("onClick,but_open:begin");
                // Opening is deferred by 200 ms through message 104. PLAYCOMPLETED also reopens
                // this way, after clearing m_isAppStop.
                mRefreshHandler.sendEmptyMessageDelayed(104, 200);
                output("onClick,but_open:End");
                break;

            case STARTED:
                if (m_cPlayer != null) {
                    output("onClick,but_pause:begin");
                    m_imgBtnPlayPauseL
                            .setBackgroundResource(R.drawable.player_port_play_selector);
                    m_imgBtnPlayPauseP
                            .setBackgroundResource(R.drawable.player_port_play_selector);
                    m_PlayerState = AMMF_STATE.PAUSED;
                    m_cPlayer.pause();
                    output("onClick,but_pause:end");
                }
                switchBarDisplay(true, false);
                break;

            // A click while STOPPED only resets the duration and returns to IDLE. Opening happens
            // on the next click.
            case STOPPED:
                output("onClick,but_play:begin");
                if (m_cPlayer != null) {
                    m_lDuration = 0;
                    m_PlayerState = AMMF_STATE.IDLE;
                    output("onClick,but_play:end");
                }
                break;

            case PAUSED:
                output("onClick,PAUSED:begin");
                if (m_cPlayer != null) {
                    m_PlayerState = AMMF_STATE.STARTED;
                    m_imgBtnPlayPauseL
                            .setBackgroundResource(R.drawable.player_port_pause_selector);
                    m_imgBtnPlayPauseP
                            .setBackgroundResource(R.drawable.player_port_pause_selector);
                    m_cPlayer.pause();
                    output("onClick,PAUSED:end");
                }
                switchBarDisplay(true, true);
                break;

            case PLAYCOMPLETED:
                m_isAppStop = false;
                mRefreshHandler.sendEmptyMessageDelayed(104, 200);
                break;

            default:
                break;
        }
    }

    /**
     * The time labels and both seek bars are reset to zero before playback stops. For m_lLoadType
     * 1 the current panel view is also popped.
     */
    private void onClickStopButton() {
        m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
        m_tvCurrentTimeP.setText(TimeTools.stringForTime(0));
        m_tvDurationL.setText(TimeTools.stringForTime(0));
        m_tvDurationP.setText(TimeTools.stringForTime(0));
        m_imgBtnPlayPauseL
                .setBackgroundResource(R.drawable.player_port_play_selector);
        m_imgBtnPlayPauseP
                .setBackgroundResource(R.drawable.player_port_play_selector);
        m_seekBarL.setProgress(0);
        m_seekBarL.setSecondaryProgress(0);
        m_seekBarP.setProgress(0);
        m_seekBarP.setSecondaryProgress(0);
        stopPlayback();
        PlayerTools.controlBackLight(this, false);
        if (m_lLoadType == 1) {
            PanelManage.getInstance().PopView(null);
        }
    }
}
