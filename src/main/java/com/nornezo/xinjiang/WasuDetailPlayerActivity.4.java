package com.nornezo.xinjiang;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.unicom.idiandian.R;
import com.visualon.OSMPPlayer.VOCommonPlayerHDMI;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPUtils.voSurfaceView;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.SeriesItem;
import com.nornezo.xinjiang.bean.AsyncTaskUtil;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.components.MyProgressDialog;
import com.nornezo.xinjiang.dlna.tool.TVProjectionPlayer;
import com.nornezo.xinjiang.fragment.BaseFragment;
import com.nornezo.xinjiang.fragment.EmptyFragment;
import com.nornezo.xinjiang.fragment.FilmDetailFragment;
import com.nornezo.xinjiang.fragment.InfoDetailFragment;
import com.nornezo.xinjiang.fragment.LiveDetailFragment;
import com.nornezo.xinjiang.fragment.TvDetailFragment;
import com.nornezo.xinjiang.fragment.VarieyDetailFragment;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.model.RDJJDO;
import com.nornezo.xinjiang.model.RelatedListDO;
import com.nornezo.xinjiang.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.xinjiang.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.APPCommonPlayerAssetSelection;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CDownloader;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.xinjiang.utils.MyLog;
import java.util.List;

public class WasuDetailPlayerActivity extends RootFragmentActivity implements
        SurfaceHolder.Callback, View.OnClickListener,
        TVProjectionPlayer.TVProjectionPlayerCallBack, CPlayer.APPUIEventListener,
        VOCommonPlayerHDMI.onHDMIConnectionChangeListener, Handler.Callback {

    private Params mParameter = new Params();
    private String mPlayUrl;// 播放连接
    private String mSearchFolder;
    private String mContentCode;// 详情
    private ContentDetail mContentDetail;
    private boolean mIsLikeTv;// 判断是否是电视连续剧
    private SeriesItem xItem;

    private long mLiveTime = 0;
    private int m_systemRotationStatus = 0;
    FragmentTransaction mFragmentTransaction;
    FragmentManager mFragmentManager;
    BaseFragment mDetailFrag;

    Button m_btnRightFav = null;
    Button m_btnRightDown = null;
    ImageButton m_btnFavP = null;
    ImageButton m_btnDownP = null;
    TextView m_tvDurationL = null;
    TextView m_tvDurationP = null;
    TextView m_tvCurrentTimeL = null;
    TextView m_tvCurrentTimeP = null;
    SeekBar m_seekBarL = null;
    SeekBar m_seekBarP = null;

    boolean isDownloaded = false;// 判断下载状态

    private boolean isAddHistory = true;// 是否需要添加历史

    // Util
    Handler mRefreshHandler;

    private voSurfaceView m_svMain = null;
    private APPCommonPlayerAssetSelection m_asset = null;
    private CPlayer m_cPlayer = null;
    private AppBehaviorManager m_abManager = null;
    private CDownloader m_cDownloader = null;
    private boolean m_isSurfaceCreated = false;
    private boolean m_isPlayerRun = false;
    private boolean m_isAppStop = false;
    private boolean m_isPlayerStop = false;

    // Video Info
    private VOOSMPType.VO_OSMP_ASPECT_RATIO m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;
    private int m_nVideoWidth = 0;
    private int m_nVideoHeight = 0;
    private long m_nMaxTime = 0;
    private long m_nCurrentTime = 0;
    private long m_nMinTime = 0;
    private ContentDetail mRDJJObj = null;// 推荐简介数据对象
    private ContentDetail mDetailRDJJObj = null;// 详情推荐简介数据对象
    private CategoryDO mCategoryType = null;
    private Content mDetailData = null;
    private SeriesItem mSeriesItem = null;
    private Folder mFolder = null;
    private String mId = "";
    private String mCid = ""; // 针对详情页二级节点频道
    private String mPid = ""; // 针对详情页相关Id
    private boolean mVideoNews = false;// 判断是不是资讯视频
    private boolean isLocal = false; // 是否使用本地UNIT播放

    private long mCurProgramPausePos = 0;

    /**
     * Decides whether the current detail fragment already fits the category; if so it only
     * receives obj, otherwise a new fragment is built and swapped into frameDetail. mCategoryType
     * must be non-null. Outside the news path, mFolder must be non-null once type_name is neither
     * "zb" nor "dsj", and mDetailData must be non-null for "jlp".
     */
    private void showDetailFragment(Object obj, String appendType, int requestType) {

        boolean isSetData = false;
        // An EmptyFragment never receives data, so it is always replaced.
        if (!(mDetailFrag instanceof EmptyFragment)) {

            if (mVideoNews) {
                if (mDetailFrag instanceof InfoDetailFragment && requestType == 1) {
                    isSetData = true;
                }
            } else {
                // This chain mirrors the building chain below. If one branch changes without the
                // other, a matching fragment is either rebuilt on every call or never replaced.
                if ("zb".equals(mCategoryType.type_name)) {
                    if (mDetailFrag instanceof LiveDetailFragment) {
                        isSetData = true;
                    }
                } else if ("dsj".equals(mCategoryType.type_name) || "剧集".equals(mFolder.getName())) {
                    if (mDetailFrag instanceof TvDetailFragment) {
                        isSetData = true;
                    }
                } else if ("dy".equals(mCategoryType.type_name) || "wdy".equals(mCategoryType.type_name)
                        || "电影".equals(mFolder.getName()) || "资讯".equals(mFolder.getName())
                        || "eg".equals(mCategoryType.type_name) || "网络热歌".equals(mFolder.getName())
                        || "mn".equals(mCategoryType.type_name) || "yl".equals(mCategoryType.type_name)
                        || "ty".equals(mCategoryType.type_name) || "yy".equals(mCategoryType.type_name)) {
                    if (mDetailFrag instanceof FilmDetailFragment) {
                        isSetData = true;
                    }
                } else if ("zy".equals(mCategoryType.type_name) || "主题歌单".equals(mFolder.getName())) {

                    if (mDetailFrag instanceof VarieyDetailFragment) {
                        isSetData = true;
                    }
                } else if ("jlp".equals(mCategoryType.type_name)) {
                    if (mDetailData.getType().equals("电视剧专栏档")) {
                        if (mDetailFrag instanceof VarieyDetailFragment) {
                            isSetData = true;
                        }
                    } else {
                        if (mDetailFrag instanceof FilmDetailFragment) {
                            isSetData = true;
                        }
                    }
                } else if (mDetailFrag instanceof InfoDetailFragment && requestType == 1) {
                    isSetData = true;
                }
            }
        }
        if (isSetData) {
            // A matching fragment with a null obj keeps its current content and is not rebuilt.
            if (obj != null) {
                mDetailFrag.setData(obj, appendType, requestType);
            }
            return;
        } else {
            if (mVideoNews) {
                mDetailFrag = InfoDetailFragment
                        .newInstance(mCategoryType, (ContentDetail) obj, null, appendType, requestType);
            } else {
                if ("zb".equals(mCategoryType.type_name)) {
                    // Live content hides favourite and download in both the P and right-hand
                    // button sets.
                    mDetailFrag = new LiveDetailFragment();
                    // 直播屏蔽收藏，下载
                    m_btnFavP.setVisibility(View.GONE);
                    m_btnRightFav.setVisibility(View.GONE);
                    m_btnDownP.setVisibility(View.GONE);
                    m_btnRightDown.setVisibility(View.GONE);

                } else if ("dsj".equals(mCategoryType.type_name) || "剧集".equals(mFolder.getName())) {
                    if (obj instanceof ContentDetail) {
                        // The fragment is built from the mContentDetail field, not from obj.
                        mDetailFrag = TvDetailFragment.newInstance(mCategoryType, mContentDetail, null);
                    } else {
                        RelatedListDO relatedList = null;
                        if (obj != null) {
                            relatedList = new RelatedListDO();
                            relatedList.datas = (List) obj;
                        }
                        mDetailFrag = TvDetailFragment.newInstance(mCategoryType, mContentDetail, mSeriesItem);
                    }
                } else if ("dy".equals(mCategoryType.type_name) || "wdy".equals(mCategoryType.type_name)
                        || "电影".equals(mFolder.getName()) || "资讯".equals(mFolder.getName())
                        || "eg".equals(mCategoryType.type_name) || "网络热歌".equals(mFolder.getName())
                        || "mn".equals(mCategoryType.type_name) || "yl".equals(mCategoryType.type_name)
                        || "ty".equals(mCategoryType.type_name) || "yy".equals(mCategoryType.type_name)) {
                    if (obj instanceof ContentDetail) {
                        if (mSearchFolder != null) {
                            // When a search folder is set, this changes the shared mCategoryType,
                            // so the new name stays for later calls.
                            mCategoryType.name = "恶搞";
                        }
                        mDetailFrag = FilmDetailFragment.newInstance(mCategoryType, (ContentDetail) obj, null,
                                appendType, requestType);
                    } else {
                        RelatedListDO relatedList = null;
                        if (obj != null) {
                            relatedList = new RelatedListDO();
                            relatedList.datas = (List) obj;
                        }
                        mDetailFrag = FilmDetailFragment.newInstance(mCategoryType, null, relatedList, appendType,
                                requestType);
                    }

                } else if (("zy".equals(mCategoryType.type_name) || "主题歌单".equals(mFolder.getName()))
                        && mDetailFrag instanceof VarieyDetailFragment) {
                    mDetailFrag = VarieyDetailFragment.newInstance(mCategoryType, null);

                } else if ("jlp".equals(mCategoryType.type_name)) {
                    if (mDetailData.getType().equals("电视剧专栏档")) {
                        mDetailFrag = VarieyDetailFragment.newInstance(mCategoryType, null);
                    } else {
                        if (obj instanceof ContentDetail) {
                            mDetailFrag = FilmDetailFragment.newInstance(mCategoryType, (ContentDetail) obj, null,
                                    appendType, requestType);
                        } else {
                            RelatedListDO relatedList = null;
                            if (obj != null) {
                                relatedList = new RelatedListDO();
                                relatedList.datas = (List) obj;
                            }
                            mDetailFrag = FilmDetailFragment.newInstance(mCategoryType, null, relatedList, appendType,
                                    requestType);
                        }

                    }

                } else if (obj instanceof RDJJDO) {
                    mDetailFrag = InfoDetailFragment
                            .newInstance(mCategoryType, (ContentDetail) obj, null, appendType, requestType);
                } else {
                    MyLog.e("InfoDetail relatedList");
                    RelatedListDO relatedList = null;
                    if (obj != null) {
                        relatedList = new RelatedListDO();
                    }
                    mDetailFrag = InfoDetailFragment.newInstance(mCategoryType, null, relatedList, appendType,
                            requestType);
                }

            }
        }
        // commitAllowingStateLoss lets the swap run after the state has been saved, but that swap
        // can be lost if the activity is restored.
        if (getActivity() != null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
            mFragmentTransaction.commitAllowingStateLoss();
        }

    }

    /**
     * Loads detail for an item picked from the variety related list. A null type counts as a
     * series column. The type is written back into mDetailData so that the "jlp" branch of
     * showDetailFragment picks the matching fragment. With an empty code nothing is requested, but
     * mContentCode and the download state are still updated.
     */
    public void setVarieyRelatedDetail(Content obj, int requestType) {
        mContentCode = obj.getCode();
        isDownloaded();
        if (mContentCode != null && mContentCode.length() > 0) {
            if (obj.getType() == null || obj.getType().equals("电视剧专栏档")) {
                mIsLikeTv = true;
                mDetailData.setType("电视剧专栏档");
                String urlRequest = RequestAndParserXml.requestFactory("CONTENT_QUERY", mContentCode, "wasu",
                        mCategoryType.cid, null, null, null, null);
                getContentDetailTask getXmlTask = new getContentDetailTask(urlRequest, requestType);
                AsyncTaskUtil.startTaskWithString(getXmlTask);
            } else {
                mIsLikeTv = false;
                mDetailData.setType("");
                String urlRequest = RequestAndParserXml.requestFactory("CONTENT_QUERY", mContentCode, "wasu",
                        mCid, null, null, null, null);
                getContentDetailTask getDetailTask = new getContentDetailTask(urlRequest, 8);
                AsyncTaskUtil.startTaskWithString(getDetailTask);

                urlRequest = RequestAndParserXml.requestFactory("CONTENT_URL_QUERY", mContentCode, "wasu",
                        mCategoryType.cid, null, null, null, "-1");
                getContentDetailTask getTask = new getContentDetailTask(urlRequest, 203);
                AsyncTaskUtil.startTaskWithString(getTask);
            }

        }

    }

    /**
     * Switches the page to another related item and clears the previous item's play URL and
     * recommendation data.
     */
    public void setRelatedDetail(Content obj) {
        // 添加历史
        if (isAddHistory) {
            output("setEpisode");
            mCurProgramPausePos = 0;
            output("setEpisode :mCurProgramPausePos=0");
            addHistory();
        }

        mPlayUrl = "";
        isLocal = false;
        mRDJJObj = null;
        mPid = "";
        mDetailRDJJObj = null;
        MyLog.e("Requst RelatedDO ==================" + obj.toString());
        // Once this is false, later calls skip the history step.
        if ("zy".equals(mCategoryType.type_name)) {// 娱乐综艺类
            isAddHistory = false;
        }
        mDetailData = obj;
        mContentCode = mDetailData.getCode();
        isDownloaded();
        if (mContentCode != null && mContentCode.length() > 0) {

            // 获取内容信息
            if (obj.getType() != null && obj.getType().equals("电视剧专栏档")) {
                mIsLikeTv = true;
                String urlRequest = RequestAndParserXml.requestFactory("CONTENT_QUERY", mContentCode, "wasu",
                        mCategoryType.cid, null, null, null, null);
                getContentDetailTask getXmlTask = new getContentDetailTask(urlRequest, 52);
                AsyncTaskUtil.startTaskWithString(getXmlTask);
            } else {
                mIsLikeTv = false;
                String urlRequest = RequestAndParserXml.requestFactory("CONTENT_QUERY", mContentCode, "wasu",
                        mCategoryType.cid, null, null, null, null);
                getContentDetailTask getDetailTask = new getContentDetailTask(urlRequest, 8);
                AsyncTaskUtil.startTaskWithString(getDetailTask);

                urlRequest = RequestAndParserXml.requestFactory("CONTENT_URL_QUERY", mContentCode, "wasu",
                        mCategoryType.cid, null, null, null, "-1");
                getContentDetailTask getTask = new getContentDetailTask(urlRequest, 203);
                AsyncTaskUtil.startTaskWithString(getTask);
            }
        }

        // The dialog is shown even when an empty code meant no request was sent.
        MyProgressDialog.display(this);// 显示加载进入条

    }

    /**
     * Switches to another episode. When isRefreshFist is true, addHistory runs twice: first with
     * the old episode still set, then after xItem, mId and mContentCode point at the new one.
     */
    public void setEpisode(SeriesItem obj, boolean isRefreshFist) {

        if (isRefreshFist) {
            // 添加历史
            output("setEpisode");
            mCurProgramPausePos = 0;
            output("setEpisode :mCurProgramPausePos=0");
            addHistory();
        }

        // The flag is cleared before isDownloaded() recomputes it for the new code.
        isDownloaded = false;
        xItem = obj;

        mId = xItem.getIndex();

        isLocal = false;
        mPlayUrl = "";
        mContentCode = obj.getCode();
        isDownloaded();
        String urlRequest = RequestAndParserXml.requestFactory("CONTENT_URL_QUERY", obj.getCode(),
                "wasu", mCategoryType.cid, null, null, null, "-1");
        getContentDetailTask getTask = new getContentDetailTask(urlRequest, 203);
        AsyncTaskUtil.startTaskWithString(getTask);
        // 添加历史
        if (isRefreshFist) {
            addHistory();
        }
        favor(obj.getCode());
    }

    public void setScore(int code) {
        // The score is sent as its decimal string, so 4 becomes "4".
        String urlRequest = RequestAndParserXml.requestSetScore(mDetailData.getCode(), mCategoryType.cid, code + "");
        getContentDetailTask setTask = new getContentDetailTask(urlRequest, 209);
        AsyncTaskUtil.startTaskWithString(setTask);
    }

    public void setCount() {
        String urlRequest = RequestAndParserXml.requestSetCount(mDetailData.getCode(), "0", mCategoryType.cid, "");
        getContentDetailTask setTask = new getContentDetailTask(urlRequest, 209);
        AsyncTaskUtil.startTaskWithString(setTask);
    }

    public void setVariety(SeriesItem obj, boolean isRefreshFist) {
        if (isRefreshFist) {
            // 添加历史
            output("setEpisode");
            mCurProgramPausePos = 0;
            output("setEpisode :mCurProgramPausePos=0");
            addHistory();
        }
        xItem = obj;

        isDownloaded = false;

        mPlayUrl = "";
        isLocal = false;
        mContentCode = obj.getCode();
        mId = xItem.getIndex();
        isDownloaded();
        String urlRequest = RequestAndParserXml.requestFactory("CONTENT_URL_QUERY", obj.getCode(),
                "wasu", mCategoryType.cid, null, null, null, "-1");
        getContentDetailTask getTask = new getContentDetailTask(urlRequest, 203);
        AsyncTaskUtil.startTaskWithString(getTask);

        // 添加历史
        if (isRefreshFist) {
            addHistory();
        }
        favor(mId);
    }

    /**
     * 一段时间后自动旋转暂停
     */
    private void delayCleanScreenOrientation() {
        // Acts only when system auto-rotate is on (setting value 1). Removing the pending 106
        // first means repeated calls restart the 5-second delay instead of queueing several
        // messages.
        getSystemRotationStatus();
        output("m_systemRotationStatus" + m_systemRotationStatus);
        if (m_systemRotationStatus == 1) {
            mRefreshHandler.removeMessages(106);

            mRefreshHandler.sendEmptyMessageDelayed(106, 5000);
        }
    }

    /**
     * 获取系统旋转状态
     */
    private void getSystemRotationStatus() {
        // 获得当前系统旋转设置
        m_systemRotationStatus = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        // Panel key presses are reported as not handled here.
        return false;
    }

    /**
     * Does nothing after the app has stopped. With the download option on, the downloader opens
     * the player URL and the player is not started. A return code of 1 on either path exits early
     * and leaves m_isPlayerRun false.
     */
    private void playerStart() {
        if (!m_isAppStop) {
            m_cPlayer.setPlayView(m_svMain);
            if (isDownloadEnable()) {
                VOOSMPType.VO_OSMP_RETURN_CODE nRet = m_cDownloader.open(m_cPlayer.getPlayerURL(), 0, "/sdcard/SamplePlayer/Downloader");
                if (1 == m_abManager.processReturnCode("Download open", nRet.getValue())) {
                    return;
                } else {
                    MyLog.Logv("Player", "Downloader is opened.");
                }
            } else {
                VOOSMPType.VO_OSMP_RETURN_CODE nRet = m_cPlayer.start();
                if (1 == m_abManager.processReturnCode("CPlayer start", nRet.getValue())) {
                    return;
                } else {
                    syncOpenPreparation();
                }
            }
            m_isPlayerRun = true;
        }
    }

    /**
     * m_asset is set only for sync-open sources. Otherwise it keeps its earlier value, which is
     * null after playerReset.
     */
    private void syncOpenPreparation() {
        if (m_cPlayer.getPlayerSourceFlag() == VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC) {
            m_isPlayerStop = false;
            m_asset = m_cPlayer;
        }
    }

    /**
     * m_isPlayerStop is set first so that doUpdateUI stops reading positions from a player that is
     * stopping.
     */
    private void stopVideo() {
        m_isPlayerStop = true;
        if (null != m_cPlayer) {
            m_cPlayer.stop();
        }

        if (null != m_cDownloader) {
            m_cDownloader.stop();
            m_cDownloader.close();
        }

        playerReset();
    }

    /**
     * The null checks let this run whether or not the player and downloader were ever created.
     */
    private void uninitPlayer() {
        if (null != m_cPlayer) {
            m_cPlayer.destroyPlayer();
        }

        if (null != m_cDownloader) {
            m_cDownloader.destroy();
        }
    }

    /**
     * Clears the cached video info. Hiding and then showing the SurfaceView makes its surface be
     * destroyed and recreated, so no old frame stays on screen.
     */
    private void playerReset() {
        m_asset = null;
        m_nVideoWidth = 0;
        m_nVideoHeight = 0;
        m_nMaxTime = 0;
        m_nCurrentTime = 0;
        m_nMinTime = 0;

        m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;
        m_svMain.setVisibility(View.INVISIBLE);
        m_svMain.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the seek bars and time labels only while a surface exists and playback is not
     * stopped.
     */
    private void doUpdateUI() {
        if (m_isSurfaceCreated && !m_isPlayerStop) {
            m_nCurrentTime = m_cPlayer.getCurrentPosition();
            m_nMaxTime = m_cPlayer.getRightPosition();
            m_nMinTime = m_cPlayer.getLeftPosition();

            // Progress is a percentage of the left-to-right window. For example, with min 0, max
            // 120000 and current 30000, progress is 25. The multiplication runs in long before the
            // int cast.
            long nDuration = m_nMaxTime - m_nMinTime;
            long nPos = m_nCurrentTime - m_nMinTime;

            if (0 < nDuration && !mParameter.isLive) {
                int progress = (int) (nPos * 100 / nDuration);

                m_seekBarP.setProgress(progress);
                m_seekBarL.setProgress(progress);
            } else {
                // With a zero window or live playback, each call adds one tick. Ticks are shown as
                // mLiveTime / 2 seconds, so 10 calls show 5 seconds.
                mLiveTime++;
            }

            if (!mParameter.isLive) {
                // If either value is negative, both change sign. Only the current time is
                // displayed.
                if (m_nMinTime < 0 || m_nCurrentTime < 0) {
                    m_nMinTime = -m_nMinTime;
                    m_nCurrentTime = -m_nCurrentTime;
                }
                m_tvCurrentTimeL.setText(CommonFunc.formatTime(m_nCurrentTime / 1000));
                m_tvCurrentTimeP.setText(CommonFunc.formatTime(m_nCurrentTime / 1000));
            } else {
                m_tvCurrentTimeL.setText(CommonFunc.formatTime(mLiveTime / 2));
                m_tvCurrentTimeP.setText(CommonFunc.formatTime(mLiveTime / 2));
            }

            // The label shows the right edge divided by 1000, not the window length.
            m_tvDurationL.setText(CommonFunc.formatTime((m_nMaxTime / 1000)));
            m_tvDurationP.setText(CommonFunc.formatTime((m_nMaxTime / 1000)));
        }
    }

    /**
     * Download is enabled only when the download option's select value is exactly 1.
     */
    private boolean isDownloadEnable() {
        return (1 == m_abManager
                .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOWNLOAD_ID.getValue()).getSelect());
    }
}
