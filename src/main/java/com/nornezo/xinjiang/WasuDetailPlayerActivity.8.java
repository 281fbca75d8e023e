package com.nornezo.xinjiang;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.unicom.idiandian.R;
import com.visualon.OSMPPlayer.VOCommonPlayerHDMI;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.nornezo.xinjiang.dlna.tool.TVProjectionPlayer;
import com.nornezo.xinjiang.dlna.tool.profile;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.TANetChangeObserver;
import com.nornezo.xinjiang.utils.TANetWorkUtil;
import com.nornezo.xinjiang.utils.TANetworkStateReceiver;
import com.nornezo.xinjiang.utils.TimeTools;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.item.VideoItem;

public class WasuDetailPlayerActivity extends RootFragmentActivity implements SurfaceHolder.Callback, View.OnClickListener ,CPlayer.APPUIEventListener ,TVProjectionPlayer.TVProjectionPlayerCallBack,VOCommonPlayerHDMI.onHDMIConnectionChangeListener, Handler.Callback {

    private Context context;

    /** 用于保存播放视图参数的类 */
    private Params mParameter = new Params();

    /**
     * The gesture seek preview runs only while the state is STARTED.
     */
    enum AMMF_STATE {
        IDLE, // Idle state
        INITIALIZED, // Initialize state
        PREPARING, // Preparing state
        PREPARED, // Prepared state
        STARTED, // Start state
        PAUSED, // Pause state
        STOPPED, // Stop state
        PLAYCOMPLETED, // Playback end state
    };


    private int history_pause_total =0;// 历史记录暂停总量
    private long mCurProgramPausePos = 0;// 当前节目播放位置
    private int mCurPorgramRecordpos = -1; // 当前节目播放索引

    Handler mRefreshHandler;
    TANetWorkUtil.netType lastNetType;

    AMMF_STATE m_PlayerState = AMMF_STATE.IDLE;
    private int m_iCurOrientation = 0;
    TextView m_tvPlaySeekProgress;
    ImageView m_imgvLogo;        //快进 快退图标
    LinearLayout m_llLogo;
    private long seekvalue=0;

    Button m_btnLockScreen = null;
    Button m_btnRightFav = null;
    Button m_btnRightDown = null;

    ImageButton m_btnFavP = null;
    ImageButton m_btnDownP = null;

    TextView m_tvDurationL = null;
    TextView m_tvCurrentTimeL = null;
    SeekBar m_seekBarL = null;
    SeekBar m_seekBarP = null;

    private CPlayer m_cPlayer = null;
    private int m_nVideoWidth = 0;
    private int m_nVideoHeight = 0;

    private long m_nMaxTime = 0;
    private long m_nCurrentTime = 0;
    private long m_nMinTime = 0;

    private int mSeektime=0;//手势快进快退时seek的次数
    private boolean isGestureSeek = true;
    private boolean isWifi=false;//是否wifi网路
    String netState ="";//网络状态
    boolean doChange = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void actionResult(int ActionType, boolean bSuccess, String errMsg, Object data) {
        String strTipMsg = null;
        boolean bIsDisplay = false;
        switch(ActionType) {
            // Action 0 reports the result of setting the URI. On success, playback on the TV
            // starts here. Action 1 reports the play result and is only logged.
            case 0:
                if (!bSuccess) {
                    Log.e(profile.TAG, "SET_MULTIMEDIAURI_ACTION failed :" + errMsg);
                } else {
                    Log.d(profile.TAG, "SET_MULTIMEDIAURI_ACTION success");
                    TVProjectionPlayer.getInstance().play();
                }
                break;
            case 1:
                if (!bSuccess) {
                    Log.e(profile.TAG,"PLAY_ACTION failed :" + errMsg );
                } else {
                    Log.d(profile.TAG, "PLAY_ACTION success ");
                }
                break;
            default:
                break;
        }

        if(bIsDisplay) {
            profile.getInstance().showStatusInfo(strTipMsg, this);
        }
    }

    /**************************************************保存播放进度信息**************************************************/
    /**
     * 保存回看/点播节目当前播放的位置,方便下次重新播放时能接着上次继续播放
     */
    private void saveProgramPostion(){
        try {
            if(m_cPlayer!=null&&(!mParameter.isLive)){
                output("saveProgramPostion");
                mCurProgramPausePos=m_cPlayer.getCurrentPosition();
                output("mCurProgramPausePos="+m_cPlayer.getCurrentPosition());
                output("saveProgramPostion:"+mCurProgramPausePos);
                // A position of 0 is never recorded. Live playback is never recorded at all,
                // because of the isLive check above.
                if(mCurProgramPausePos >0){
                    // A slot is picked only once per program. Later saves for the same program
                    // overwrite the same "program<n>" key.
                    if(mCurPorgramRecordpos<0){
                        // Once the counter has reached 21, new programs reuse slot 0 and the
                        // counter stops growing. Below that, the program takes the next free slot
                        // and the counter moves on; for example, with a total of 3 it gets
                        // "program3" and the total becomes 4.
                        if(history_pause_total>=20+1){
                            mCurPorgramRecordpos=0;
                        }else{
                            mCurPorgramRecordpos=history_pause_total++;
                        }
                    }
                    // The stored value is "<position>#<realUrl>", for example "125000#" followed
                    // by the URL. The counter is committed next so that the slot numbering
                    // survives a restart.
                    commitRecordData("program"+mCurPorgramRecordpos, mCurProgramPausePos+"#"+mParameter.realUrl);
                    commitRecordData("history_pause_total", history_pause_total);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 保存播放错误时的位置
     *
     * @param errorPosition
     */
    private void saveProgramPostionWhenError(int errorPosition){
        // This takes the position from the caller instead of the player, but it still needs a
        // non-null player. It uses the same slot rules as saveProgramPostion.
        try {
            if(m_cPlayer!=null&&(!mParameter.isLive)){
                mCurProgramPausePos=errorPosition;
                output("mCurProgramPausePos="+errorPosition);
                if(mCurProgramPausePos >0){
                    if(mCurPorgramRecordpos<0){
                        if(history_pause_total>=20+1){
                            mCurPorgramRecordpos=0;
                        }else{
                            mCurPorgramRecordpos=history_pause_total++;
                        }
                    }
                    commitRecordData("program"+mCurPorgramRecordpos, mCurProgramPausePos+"#"+mParameter.realUrl);
                    commitRecordData("history_pause_total", history_pause_total);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 获取特定索引的回放或点播节目的播放记录
     *
     * @param context
     *            Context
     * @param programid
     *            回放或点播节目的索引号
     * @return 特定索引的回放或点播节目的播放记录
     */
    public String getProgramRecordInfo(Context context, int programid) {
        // The method returns "No data record" when that slot has never been written or was
        // removed.
        SharedPreferences sp = context.getSharedPreferences("player_program_cache", Context.MODE_PRIVATE);
        return sp.getString("program"+programid, "No data record");
    }


    /**
     * 读取保存的整数值
     *
     * @param context
     *            Context
     * @param key
     *            保存时使用的键
     * @return 具体的值
     */
    private int getProgramCount(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("player_program_cache", Context.MODE_PRIVATE);
        // The method returns 0 when the key is absent, so a fresh install starts counting from
        // slot 0.
        int keyData = sp.getInt(key, 0);
        return keyData;
    }

    /**
     * 将播放的记录数据提交到SharedPreference中
     *
     * @param key
     *            保存使用的键
     * @param data
     *            需要保存的数据（String 或 Integer）
     * @return 是否提交成功
     */
    private boolean commitRecordData(String key, Object data) {
        boolean result = false;
        // A null key or null data writes nothing and returns false.
        if (key == null || data == null) {
            return result;
        }

        SharedPreferences sharePrefer = getSharedPreferences("player_program_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePrefer.edit();
        // Only String and Integer are stored. Any other type commits an empty edit.
        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        }

        // commit writes synchronously and reports whether the write succeeded.
        result = editor.commit();
        return result;
    }

    /**
     * 删除特定索引的节目播放记录
     */
    public boolean removePausePos(Context context, int programid) {
        SharedPreferences sharePrefer = context.getSharedPreferences("player_program_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePrefer.edit();
        // Only the program entry is removed. history_pause_total keeps its value, so the slot is
        // not handed out again by the counter.
        editor.remove("program" + programid);
        boolean flag = editor.commit();
        return flag;
    }


    /**************************************************保存播放进度信息**************************************************/

    private void setLockButton(boolean isLock) {
        Drawable drawableTop;
        if (isLock) {
            drawableTop = getResources().getDrawable(R.drawable.player_screen_lock);
        } else {
            drawableTop = getResources().getDrawable(R.drawable.player_screen_unlock);
        }
        m_btnLockScreen.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
    }

    /**
     * Both the portrait image button and the landscape compound drawable are updated, so the two
     * layouts stay in step.
     */
    private void setFavButton(boolean isFav) {
        Drawable drawableTop;
        if (isFav) {
            drawableTop = getResources().getDrawable(R.drawable.player_topp_btn_fav_p);
            m_btnFavP.setImageResource(R.drawable.player_topp_btn_fav_p);
        } else {
            drawableTop = getResources().getDrawable(R.drawable.player_topp_btn_fav_n);
            m_btnFavP.setImageResource(R.drawable.player_topp_btn_fav_n);
        }
        m_btnRightFav.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
    }

    private void setDownloadButton(boolean isDownload) {
        Drawable drawableTop;
        if (isDownload) {
            drawableTop = getResources().getDrawable(R.drawable.player_topp_btn_down_p);
            m_btnDownP.setImageResource(R.drawable.player_topp_btn_down_p);
        } else {
            drawableTop = getResources().getDrawable(R.drawable.player_topp_btn_down_n);
            m_btnDownP.setImageResource(R.drawable.player_topp_btn_down_n);
        }
        m_btnRightDown.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
    }

    /**
     * This holds the playback parameters. The PARA_ and LANGUAGE_ constants are key and suffix
     * strings. isLive turns off position saving and gesture seek.
     */
    public static class Params{
        //MediaPlayer基本设置
        public static final String PARA_PLAY_URL="playUrl";
        public static final String PARA_PLAY_URL_LOCATION="playUrlLocation";
        public static final String PARA_PLAY_TITLE="playTitle";
        public static final String PARA_FULLSCREEN="fullScreen";
        public static final String PARA_DEBUGABLE="debugable";
        public static final String PARA_PRINT_LOG_TO_FILE="printLogToFile";
        public static final String PARA_LOG_FILE_PATH="logFilePath";
        public static final String PARA_WASU_RECORD="record";
        public static final String PARA_LANGUAGE="language";
        public static final String PARA_FORCE_NO_PROXY="proxy";
        public static final String PARA_SHANGHAI_VIEW="parseSHView";

        //MediaPlayer进阶设置
        public static final String PARA_COMMIT_URL="commitUrl";
        public static final String PARA_WASU_CLOSE_ON_FINISH="closeOnFinish";
        public static final String PARA_LINK_TYPE="linkType";

        //语言设置
        public static final String LANGUAGE_CN="_cn";
        public static final String LANGUAGE_EN="_en";

        public String playUrl;
        public String realUrl;
        public String playTitle;
        public String billID = null;
        public String served_msisdn = null;
        public String reserved = null;
        public int netType = 0;
        public static String msisdn = "13800000000";

        public boolean openWasuRecord;

        public String logFilePath;

        public String player_title;
        public String language;

        public String commitUrl;

        public int channelID;
        public boolean isLive = false;

        public int type = 0;
        public int programID;
        public boolean isDebug = true;

        public boolean tmbrd = false;
        public String tmbversion = "00";

        public boolean closeOnFinish=true;

        public String linkType=null;

        public boolean couldUseProxy=true;
    }

    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A null player takes the same branch as a paused one.
            if (m_cPlayer!=null&&m_cPlayer.getPlayerStatus() !=  VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED) {
                switchBarDisplay(false, true);
            } else {
                switchBarDisplay(true, false);
            }

            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float mOldX = e1.getRawX();
            float mOldY = e1.getRawY();

            int y = (int) e2.getRawY();
            int x = (int) e2.getRawX();

            Display disp = getWindowManager().getDefaultDisplay();
            DisplayMetrics dm=getResources().getDisplayMetrics();
            int windowWidth= dm.widthPixels;
            int windowHeight= dm.heightPixels;

            // 竖屏时按视频区域的高度计算
            if(m_iCurOrientation==1)
            {
                if(m_nVideoWidth>0&&m_nVideoHeight>0){
                    // In portrait, height is the screen width scaled by the video's aspect ratio.
                    // For example, a 1080 px width and a 1280x720 video give 1080*720/1280 = 607.
                    // If the video size is unknown, 16:9 is assumed, which also gives 607.
                    windowHeight=m_nVideoHeight*windowWidth/m_nVideoWidth;
                }else{
                    windowHeight=windowWidth*9/16;

                }
            }

            float ee = mOldY - y;
            output("windowWidth" + windowWidth + "windowHeight" + windowHeight + "disp.getHeight()" + disp.getHeight() + "mOldY - y" + ee + "mOldY" + mOldY+"y"+y);
            // 右侧五分之一调节音量，左侧五分之一调节亮度
            if(mOldX > windowWidth * 4.0 / 5 && Math.abs(ee) > 30)
                onVolumeSlide(ee / windowHeight);
            else if(mOldX < windowWidth / 5.0 && Math.abs(ee) > 30)
                onBrightnessSlide(ee / windowHeight);

            //seek
            if(m_PlayerState == AMMF_STATE.STARTED && !mParameter.isLive && isGestureSeek) {
                // The drag must be more horizontal than vertical and longer than 50 px. Otherwise
                // no seek preview is shown.
                if (Math.abs(x - mOldX)>Math.abs(y - mOldY)&& Math.abs(x - mOldX) > 50) {
                    m_nCurrentTime = m_cPlayer.getCurrentPosition();
                    m_nMaxTime =m_cPlayer.getRightPosition();
                    m_nMinTime =m_cPlayer.getLeftPosition();
                    // Positions are measured from the left edge of the seekable range, so nPos and
                    // seekvalue are offsets and not absolute times.
                    long nDuration = m_nMaxTime - m_nMinTime;
                    long nPos = m_nCurrentTime - m_nMinTime;

                    // Progress runs from 0 to 100. The check skips the division when the range is
                    // empty or inverted.
                    if (nDuration > 0) {
                        int progress = (int)(100 * nPos / nDuration);
                        m_seekBarP.setProgress(progress);
                        m_seekBarL.setProgress(progress);
                    }

                    // The seek offset is proportional to the share of the screen width dragged.
                    // For example, a 270 px drag on a 1080 px screen over a 3,600,000 ms range
                    // gives 900,000.
                    long seek_temp = (int) ((x - mOldX)/windowWidth *nDuration);
                    seekvalue = nPos+seek_temp;

                    // The target is clamped to [0, nDuration], so a long drag stops at either end
                    // of the range.
                    seekvalue=seekvalue>nDuration?nDuration:seekvalue;
                    seekvalue=seekvalue<0?0:seekvalue;
                    if(seek_temp>0){
                        m_imgvLogo.setImageResource(R.drawable.player_gesture_forward);
                    }
                    else
                        m_imgvLogo.setImageResource(R.drawable.player_gesture_rewind);
                    m_llLogo.setVisibility(View.VISIBLE);
                    String playDuration=m_tvDurationL.getText().toString();
                    String playCurrent=TimeTools.stringForTime(seekvalue);
                    m_tvPlaySeekProgress.setText(playCurrent+ "/" + playDuration);
                    if (nDuration > 0) {


                        int progress = (int)(100 * nPos / nDuration);
                        m_seekBarP.setProgress(progress);
                        m_seekBarL.setProgress(progress);
            }
                    m_tvCurrentTimeL.setText(playCurrent);
                    // This counts how many preview updates this gesture has produced.
                    mSeektime++;
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    public boolean setTVVideoURI(VideoItem videoItem){
        // The item must carry at least one resource. The value of its first one is the URI sent to
        // the renderer.
        String tvURI = videoItem.getFirstResource().getValue();

        output("tvUri = " + tvURI);
        DIDLContent didl = new DIDLContent();
        didl.addItem(videoItem);
        String metaData;
        try {
            // If the metadata cannot be generated, the method returns false before TV mode or the
            // callback are touched.
            metaData = new DIDLParser().generate(didl);
        } catch (Exception e) {
            Log.e(profile.TAG, "video get DIDLContent failed:" + e.toString());
            e.printStackTrace();
            return false;
        }

        boolean bret = false;

        // TV mode is switched on before the URI is sent. On failure, both the mode and the
        // callback are reset, so actionResult is routed here only after a successful set.
        TVProjectionPlayer.getInstance().setTVMode(true);
        bret = TVProjectionPlayer.getInstance().setMultimediaURI(tvURI, metaData, 0);
        if(bret){
            TVProjectionPlayer.getInstance().setCallBack(this);
        }else{
            TVProjectionPlayer.getInstance().setTVMode(false);
            TVProjectionPlayer.getInstance().setCallBack(null);
        }

        return bret;
    }


    /**
     * The response is posted to mRefreshHandler with what set to the type given to the
     * constructor, which lets the handler tell the requests apart.
     */
    class getContentDetailTask extends AsyncTask<String,Void,Void> {

        private String request;
        private int what;

        public getContentDetailTask(String req,int type){
            this.request=req;
            this.what=type;
        }

       @Override
       protected void onPreExecute() {
           super.onPreExecute();
       }

       @Override
       protected Void doInBackground(String... params) {

           RequestParams requestParams = new RequestParams();
           // The request is sent as a POST with an XML body.
           requestParams.addHeader("Content-Type","application/xml");
           try {
            requestParams.setBodyEntity(new StringEntity(request));
           } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
           }
           Constants.httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/wasu_catalog/catalog", requestParams, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                Message msg = new Message();
                msg.obj = responseInfo.result;
                msg.what = what;
                mRefreshHandler.sendMessage(msg);
            }

            // A failed request posts no message, so the handler gets nothing for it.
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

    private void getNetStatus() {
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if (info != null) {
            MyLog.i("info.getTypeName()" + info.getTypeName() + "  " + info.getType() + "info.getSubtype()"
                    + info.getSubtypeName() + "   " + info.getSubtype());
            // Only wifi is written into the shared net type here. Other types leave
            // TANetworkStateReceiver.netType unchanged. lastNetType records it so the observer can
            // detect a later change.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                TANetworkStateReceiver.netType = TANetWorkUtil.netType.wifi;
                isWifi=true;
            }
            lastNetType=TANetworkStateReceiver.netType;
        }


    }

    private void initNetChangeObserve() {
        TANetworkStateReceiver.registerObserver(new TANetChangeObserver() {
            @Override
            public void onConnect(TANetWorkUtil.netType status) {
                super.onConnect(status);
                MyLog.i("wasudetailplayer onConnect" + status);
                // doChange debounces repeated onConnect calls. Only the first call in a 3 s window
                // schedules a check. A network that flaps and returns to the same type within that
                // window causes no switch.
                if (doChange) {
                    doChange = false;
                    mRefreshHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (TANetworkStateReceiver.netType != lastNetType) {
                                switchNetStatus(TANetworkStateReceiver.netType);
                            }
                            doChange = true;
                        }
                    }, 3000);
                }

            }

            @Override
            public void onDisConnect() {
                super.onDisConnect();

                // A disconnect clears netState, so the next switch that reports an unlisted type
                // still counts as non-wifi.
                netState ="";
                Toast.makeText(context,"连接网络失败",Toast.LENGTH_SHORT).show();
                MyLog.i("mainactivity onDisConnect");

            }

            private void switchNetStatus(TANetWorkUtil.netType status) {
                // lastNetType is updated first so the next delayed check compares against this
                // type.
                lastNetType = status;
                if (status == TANetWorkUtil.netType.wifi) {
                    netState = "Wifi";
                    isWifi=true;
                } else if (status == TANetWorkUtil.netType.CMNET) {
                    netState = "net";
                    isWifi=false;
                } else if (status == TANetWorkUtil.netType.CMWAP) {
                    netState = "wap";
                    isWifi=false;
                }
                // An unlisted type leaves netState as it was. The toast therefore follows the last
                // recognised type, and is skipped after a disconnect only if wifi is reported.
                if ((!netState.equals("Wifi")) ) {
                    Toast.makeText(context, "网络正在切换至2G/3G/4G网络", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }
}
