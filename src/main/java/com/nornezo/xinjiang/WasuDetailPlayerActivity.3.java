package com.nornezo.xinjiang;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.unicom.idiandian.R;
import com.visualon.OSMPPlayer.VOCommonPlayerHDMI;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.Schedule;
import com.nornezo.sdk.models.item.SeriesItem;
import com.nornezo.xinjiang.bean.AsyncTaskUtil;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.dlna.tool.TVProjectionPlayer;
import com.nornezo.xinjiang.fragment.BaseFragment;
import com.nornezo.xinjiang.fragment.EmptyFragment;
import com.nornezo.xinjiang.fragment.LiveDetailFragment;
import com.nornezo.xinjiang.fragment.TvDetailFragment;
import com.nornezo.xinjiang.fragment.VarieyDetailFragment;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.xinjiang.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CDownloader;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.xinjiang.utils.TimeTools;
import java.io.Serializable;
import java.util.ArrayList;

public class WasuDetailPlayerActivity extends RootFragmentActivity implements SurfaceHolder.Callback, View.OnClickListener, TVProjectionPlayer.TVProjectionPlayerCallBack, CPlayer.APPUIEventListener ,VOCommonPlayerHDMI.onHDMIConnectionChangeListener,Handler.Callback{
	
	private String mChooseName;
	private String mContentCode;
	private boolean mIsLikeTv;
	private boolean m_isLogin = false;
	
	ImageView m_imgvLogo;
	LinearLayout m_llLogo;

	RelativeLayout m_bottomBarL = null;
	RelativeLayout m_topBarP = null;
	RelativeLayout m_topBarL = null;
	RelativeLayout m_bottomBarP = null;
	RelativeLayout m_rlMiddle = null;
	
	LinearLayout m_layoutRightTools = null;
	RelativeLayout m_rllogo = null;
	
	ImageButton m_imgBtnPlayPauseL = null;
	ImageButton m_imgBtnPlayPauseP = null;
	
	Button m_btnFullL = null;
	Button m_btnFullP = null;

	
	ImageButton m_btnBackP = null;

	TextView m_tvTitleP = null;
	ImageButton m_btnBackL = null;
	TextView m_tvTitleL = null;

	Button m_btnSelectionsL = null;
	Button m_btnDefinitionL = null;
	ImageButton m_btnLinkL = null;
    ImageButton m_btnMuteL = null;
    ImageButton m_btnBackwardL = null;
    ImageButton m_btnForwardL = null;
	
	Button m_btnLockScreen = null;

	//右侧的收藏和下载按钮
	Button m_btnRightFav = null;
	Button m_btnRightDown = null;

	
	//竖版的收藏和下载按钮
	ImageButton m_btnFavP = null;
	ImageButton m_btnDownP = null;
	
	ImageView m_img_play_big = null;
   
	ImageView img_logo = null;

	TextView m_tvDurationL = null;
	TextView m_tvDurationP = null;
	TextView m_tvCurrentTimeL = null;
	TextView m_tvCurrentTimeP = null;
	RelativeLayout rlLoding = null;
	TextView m_tvPlayMsg = null;

	TextView m_tvPlaySeekProgress = null;

	SeekBar m_seekBarL = null;
	SeekBar m_seekBarP = null;
	SeekBar m_volumBar = null;

	Button m_login_btn;
	RelativeLayout m_login_layout;
	
	private CPlayer m_cPlayer = null;
	private AppBehaviorManager m_abManager = null;
	private CDownloader m_cDownloader = null;

	private CategoryDO mCategoryType = null;
	private Content mDetailData = null;
	private SeriesItem mSeriesItem = null;
	private Folder mFolder = null;

	private String mId = "";
	private String mCid = "";
	private int mFrom = 0;
	private String mFolderCode;
	private String mParentFolderCode;
	private String mSearchFolder;
	private String mTypeName;
	BaseFragment mDetailFrag;
	FrameLayout mFrameDetail;
	FragmentManager mFragmentManager;
	FragmentTransaction mFragmentTransaction;
	Handler mRefreshHandler;
	private boolean mVideoNews = false;
	private boolean isLocal = false;//是否为下载的本地内容
	/**
	 * Binds every control on the player screen. mRefreshHandler must already exist, since message
	 * 1013 is posted part way through. The login overlay stays visible unless m_isLogin was set to
	 * true before this runs.
	 */
	private void initView() {
		m_login_layout = (RelativeLayout) findViewById(R.id.login_layout);
		m_login_btn = (Button) findViewById(R.id.login_btn);
		m_login_btn.setOnClickListener(this);
		if(m_isLogin){
			m_login_layout.setVisibility(View.GONE);
		}

		m_bottomBarL = (RelativeLayout) findViewById(R.id.rlBottomL);
		m_topBarP = (RelativeLayout) findViewById(R.id.rlTopP);
		m_topBarL = (RelativeLayout) findViewById(R.id.rlTopL);
		m_bottomBarP = (RelativeLayout) findViewById(R.id.rlBottomP);
		
		m_layoutRightTools = (LinearLayout) findViewById(R.id.layoutRightTools);
		m_rllogo = (RelativeLayout) findViewById(R.id.rlLogo);
		
		img_logo = (ImageView) findViewById(R.id.img_logo);

		mFrameDetail = (FrameLayout) findViewById(R.id.frameDetail);
		// Posted after frameDetail is found and before the remaining controls are bound. Its
		// handling runs later on the handler's looper, not inside this call.
		mRefreshHandler.sendEmptyMessage(1013);
		
		m_rlMiddle = (RelativeLayout) findViewById(R.id.rlMiddle);
		
		m_imgBtnPlayPauseL = (ImageButton) findViewById(R.id.btnPlayL);
		m_imgBtnPlayPauseL.setOnClickListener(this);
		m_imgBtnPlayPauseP = (ImageButton) findViewById(R.id.btnPlayP);
		m_imgBtnPlayPauseP.setOnClickListener(this);
		
		m_llLogo = (LinearLayout) findViewById(R.id.llLogo);
		m_imgvLogo = (ImageView) findViewById(R.id.imgvLogo);
		m_tvPlaySeekProgress = (TextView) findViewById(R.id.tvPlaySeekProgress);

		m_btnLockScreen = (Button) findViewById(R.id.btnLockScreen);
		m_btnLockScreen.setOnClickListener(this);
		m_btnRightFav = (Button) findViewById(R.id.btnRightFav);
		m_btnRightFav.setOnClickListener(this);
		
		m_btnRightDown = (Button) findViewById(R.id.btnRightDown);
		m_btnRightDown.setOnClickListener(this);
		
		m_btnBackP = (ImageButton) findViewById(R.id.btnBackP);
		m_btnBackP.setOnClickListener(this);
		m_tvTitleP = (TextView) findViewById(R.id.tvTitleP);
		m_btnDownP = (ImageButton) findViewById(R.id.btnDownP);
		m_btnDownP.setOnClickListener(this);
		m_btnFavP = (ImageButton) findViewById(R.id.btnFavP);
		m_btnFavP.setOnClickListener(this);
		
		m_btnBackL = (ImageButton) findViewById(R.id.btnBackL);
		m_btnBackL.setOnClickListener(this);
		m_tvTitleL = (TextView) findViewById(R.id.tvTitleL);
		m_btnSelectionsL = (Button) findViewById(R.id.btnSelectionsL);
		m_btnDefinitionL = (Button) findViewById(R.id.btnDefinitionL);
		m_btnSelectionsL.setOnClickListener(this);
		m_btnDefinitionL.setOnClickListener(this);
		
		m_btnFullL = (Button) findViewById(R.id.btnFullL);
		m_btnFullL.setOnClickListener(this);
		m_btnFullP= (Button) findViewById(R.id.btnFullP);
		m_btnFullP.setOnClickListener(this);

		m_btnLinkL = (ImageButton) findViewById(R.id.btnLinkL);
		m_btnLinkL.setOnClickListener(this);
        
		m_btnMuteL = (ImageButton) findViewById(R.id.btnMuteL);
		m_btnMuteL.setOnClickListener(this);
        
		m_btnBackwardL = (ImageButton) findViewById(R.id.btnBackwardL);
		m_btnBackwardL.setOnClickListener(this);
        m_btnForwardL = (ImageButton) findViewById(R.id.btnForwardL);
		m_btnForwardL.setOnClickListener(this);
        
        m_img_play_big = (ImageView) findViewById(R.id.img_play_big);
		m_img_play_big.setOnClickListener(this);

		m_tvCurrentTimeL = (TextView) findViewById(R.id.tvCurrentTimeL);
		m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
		
		m_tvCurrentTimeP = (TextView) findViewById(R.id.tvCurrentTimeP);
		m_tvCurrentTimeP.setText(TimeTools.stringForTime(0));
		
		
		m_tvDurationL = (TextView) findViewById(R.id.tvDurationL);
		 m_tvDurationL.setText(TimeTools.stringForTime(0));
		 
		m_tvDurationP = (TextView) findViewById(R.id.tvDurationP);
		 m_tvDurationP.setText(TimeTools.stringForTime(0));
		 
		rlLoding = (RelativeLayout) findViewById(R.id.rlLoding);
		rlLoding.setVisibility(View.GONE);
		m_tvPlayMsg = (TextView) findViewById(R.id.tvPlayMsg);

		m_seekBarL = (SeekBar) findViewById(R.id.seekBarL);
		m_seekBarL.setOnSeekBarChangeListener(m_listenerSeekBar);
		m_seekBarL.setProgress(0);
		m_seekBarL.setSecondaryProgress(0);
		
		m_seekBarP = (SeekBar) findViewById(R.id.seekBarP);
		m_seekBarP.setOnSeekBarChangeListener(m_listenerSeekBar);
		m_seekBarP.setProgress(0);
		m_seekBarP.setSecondaryProgress(0);
		
		m_volumBar = (SeekBar) findViewById(R.id.volumBar);
		m_volumBar.setOnSeekBarChangeListener(m_volumeSeekBar);
		// The volume bar starts at 30 out of its max, not at zero. m_volumeSeekBar gets this first
		// change only if setProgress reports it to the listener.
		m_volumBar.setProgress(30);
		m_volumBar.setSecondaryProgress(0);
		
	}

	
	/**
	 * Reuses the single CPlayer held in CommonFunc. A new one, with behaviour loaded from
	 * appcfg.xml under the user path, is built only when none is stored yet.
	 */
	private void initPlayer() {
		createPorSurface();
		m_cPlayer = CommonFunc.getCPlayer();
		if (m_cPlayer == null) {
			AppBehaviorManager abManager = new AppBehaviorManagerImpl(this);	
			String filePath = CommonFunc.getUserPath(this) + "/appcfg.xml";
			abManager.loadCfgFile(filePath);
			m_cPlayer = new CPlayer(this);
			m_cPlayer.setBehavior(abManager);
			CommonFunc.setCPlayer(m_cPlayer);
			
		}
		// The delegate and UI listener are set again even for a reused player, so callbacks go to
		// this activity instance and not an earlier one.
		m_abManager = m_cPlayer.getBehavior();
		m_abManager.setDelegate(abManagerDelegate);
		m_cPlayer.setUIListener(this);
		
		// The downloader is optional. When CommonFunc has none, no download events reach this
		// activity.
		m_cDownloader = CommonFunc.getCDownloader();
		if (m_cDownloader!=null) {
			m_cDownloader.setUIListener(this);
		}
	}

	/**
	 * Reads the launch extras and starts the detail requests for the category type. It then shows
	 * an EmptyFragment until a result picks the real detail fragment.
	 */
	private void initData(Intent intent) {
		
		output("onResume initData");
		// Reset on every call, so a previous local item does not carry over to new extras.
		isLocal = false;
		Bundle bd = intent.getExtras();
		if (bd != null) {
			if(bd.containsKey("DATA")){
				// DATA sets both mCid and mFolderCode to the category cid. FOLDER and
				// SEARCH_FOLDER below may overwrite them, so the order of these checks matters.
				mCategoryType= (CategoryDO) bd.getSerializable("DATA");
				if(mCategoryType!=null){
					mCid  = mCategoryType.cid;
					mFolderCode = mCid;
				}
			}
			if (bd.containsKey("parent_folder_code")) {
				mParentFolderCode = bd
						.getString("parent_folder_code");
			}
			if (bd.containsKey("CHOOSE_TYPE")) {
				mTypeName= bd.getString("CHOOSE_TYPE");
			}

			if (bd.containsKey("CHOOSE_NAME")) {
				mChooseName = bd
						.getString("CHOOSE_NAME");
			}
			if (bd.containsKey("NEWS_WITH_VIDEO")) {
				mVideoNews = bd.getBoolean("NEWS_WITH_VIDEO");
			}
			if (bd.containsKey("FOLDER")) {
				mFolder = (Folder) bd.getSerializable("FOLDER");
				// A FOLDER extra replaces the cid-based folder code. Without it, mFolder is an
				// empty Folder, so the getName() calls in the dm and yy branches still have an
				// object.
				mFolderCode = mFolder.getCode();
			}else{
				mFolder = new Folder();
			}
			if (bd.containsKey("DETAIL")) {
				Serializable detailObj = bd
						.getSerializable("DETAIL");
				mDetailData = (Content) detailObj;
				mContentCode = mDetailData.getCode();
			}
			if (bd.containsKey("SERIES_ITEM")) {
				Serializable item = bd.getSerializable("SERIES_ITEM");
				mSeriesItem = (SeriesItem) item;
				mId = mSeriesItem.getIndex();
			}
			if (bd.containsKey("SEARCH_FOLDER")) {
				mSearchFolder = bd.getString("SEARCH_FOLDER");
				// Only mCid is overwritten here. Branches that pass mCid query the search folder,
				// while those that pass mCategoryType.cid still use the category.
				mCid=mSearchFolder;
			}
			if (bd.containsKey("mFrom")) {
				mFrom = bd.getInt("mFrom");
				// Source 7 forces landscape and locks the screen, then returns early. No detail
				// request is made, and the fragment manager and EmptyFragment are not set up on
				// this path.
				if (mFrom == 7) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					mRefreshHandler.sendEmptyMessage(300);
					setLockButton(true);
					LockTheScreen(true, 0);
					return;
				}
			}
		}

		// From here mCategoryType and mDetailData are dereferenced with no null check. Extras
		// reaching this point must carry both DATA and DETAIL.
		if("zb".equals(mCategoryType.type_name)){
			String code = mDetailData.getCode();
			if (code != null && code.length() > 0) {
				String requestDetail = RequestAndParserXml.requestFactory(
						"CONTENT_QUERY", code, "wasu",
						mCategoryType.cid,
						null, null, null, null);
				AsyncTaskUtil.startTaskWithString(new getContentDetailTask(
						requestDetail, 206));
			}
			
		}else if ("zy".equals(mCategoryType.type_name)) {
			mIsLikeTv = true;
			String code = mDetailData.getCode();
			if (code != null && code.length() > 0) {
				String requestUrl = RequestAndParserXml.requestFactory(
						"CONTENT_QUERY", code, "wasu",
						mFolderCode, null, null, null, null);
				AsyncTaskUtil.startTaskWithString(new getContentDetailTask(
						requestUrl, 52));
			}
		}else if ("dsj".equals(mCategoryType.type_name)) {
			mIsLikeTv = true;
			String code = mDetailData.getCode();
			if (code != null && code.length() > 0) {
				String requestUrl = RequestAndParserXml.requestFactory(
						"CONTENT_QUERY", code, "wasu",
						mCategoryType.cid, null, null, null, null);
				AsyncTaskUtil.startTaskWithString(new getContentDetailTask(
						requestUrl, 207));
			}
		}else if ("dm".equals(mCategoryType.type_name)) {
			String folder_name = mFolder.getName();
			String code = mDetailData.getCode();
			// Folder names are matched against fixed strings. A dm folder matching none of these
			// names starts no request at all.
			if ("电影".equals(folder_name)||"资讯".equals(folder_name)) {
				if (code != null && code.length() > 0) {
					String requestDetail = RequestAndParserXml
							.requestFactory("CONTENT_QUERY", code,
									"wasu", mFolder.getCode(),
									null, null, null, null);
					AsyncTaskUtil.startTaskWithString(new getContentDetailTask(
							requestDetail, 8));
					// Each non-series path sends two requests for the same code: a CONTENT_QUERY
					// for the detail (task 8) and a CONTENT_URL_QUERY with "-1" as its last
					// argument (task 203).
					String requestUrl = RequestAndParserXml.requestFactory(
							"CONTENT_URL_QUERY", code,
							"wasu", mFolder.getCode(), null, null,
							null, "-1");
					AsyncTaskUtil.startTaskWithString(new getContentDetailTask(
							requestUrl, 203));
				}
			}
			if ("剧集".equals(folder_name)) {
				mIsLikeTv = true;
				if (code != null && code.length() > 0) {
					String requestUrl = RequestAndParserXml.requestFactory(
							"CONTENT_QUERY", code, "wasu",
							mFolder.getCode(), null, null, null, null);
					AsyncTaskUtil.startTaskWithString(new getContentDetailTask(
							requestUrl, 207));
				}
			}
		}else if ("yy".equals(mCategoryType.type_name)) {
			String folder_name = mFolder.getName();
			String code = mDetailData.getCode();
			// The theme list folder is handled like a series, with mIsLikeTv set and task id 52.
			// Other yy folders use the detail-plus-URL pair.
			if ("主题歌单".equals(folder_name)) {
				mIsLikeTv = true;
				if (code != null && code.length() > 0) {
					String requestUrl = RequestAndParserXml
							.requestFactory("CONTENT_QUERY", code,
									"wasu", mCategoryType.cid, null,
									null, null, null);
					AsyncTaskUtil.startTaskWithString(new getContentDetailTask(
							requestUrl, 52));
				}
			}else {
				if (code != null && code.length() > 0) {
						String requestDetail = RequestAndParserXml
								.requestFactory("CONTENT_QUERY", code,
										"wasu", mCid, null, null,
										null, null);
						AsyncTaskUtil.startTaskWithString(new getContentDetailTask(
								requestDetail, 8));
						String requestUrl = RequestAndParserXml.requestFactory(
								"CONTENT_URL_QUERY", code,
								"wasu", mCategoryType.cid, null, null,
								null, "-1");
						AsyncTaskUtil.startTaskWithString(new getContentDetailTask(
								requestUrl, 203));
				}
			}
		}else if ("jlp".equals(mCategoryType.type_name)){
			// The null check on getType() comes before equals, so content with no type falls
			// through to the single-item branch.
			if(mDetailData.getType() != null && mDetailData.getType().equals("电视剧专栏档")){
				mIsLikeTv = true;
				String code = mDetailData.getCode();
				if (code != null && code.length() > 0) {
					String requestUrl = RequestAndParserXml.requestFactory(
							"CONTENT_QUERY", code, "wasu",
							mFolderCode, null, null, null, null);
					AsyncTaskUtil.startTaskWithString(new getContentDetailTask(
							requestUrl, 52));
				}
			} else {
				String code = mDetailData.getCode();
				if (code != null && code.length() > 0) {
					String requestDetail = RequestAndParserXml.requestFactory(
							"CONTENT_QUERY", code, "wasu",
							mCid, null, null, null, null);
					AsyncTaskUtil.startTaskWithString(new getContentDetailTask(
							requestDetail, 8));
					String requestUrl = RequestAndParserXml.requestFactory(
							"CONTENT_URL_QUERY", code, "wasu",
							mCategoryType.cid, null, null, null, "-1");
					AsyncTaskUtil.startTaskWithString(new getContentDetailTask(
							requestUrl, 203));
				}
			}

		} else {
			String code = mDetailData.getCode();
			if (code != null && code.length() > 0) {
				String requestDetail = RequestAndParserXml.requestFactory(
						"CONTENT_QUERY", code, "wasu",
						mCid, null, null, null, null);
				AsyncTaskUtil.startTaskWithString(new getContentDetailTask(
						requestDetail, 8));
				String requestUrl = RequestAndParserXml.requestFactory(
						"CONTENT_URL_QUERY", code,
						"wasu", mCategoryType.cid, null, null,
						null, "-1");
				AsyncTaskUtil.startTaskWithString(new getContentDetailTask(
						requestUrl, 203));
			}
		}
		// The empty placeholder is installed after the requests are started, which is safe because
		// the results arrive asynchronously. Each show*Fragment method replaces it through this
		// same manager, so they need initData to have reached this point first.
		mFragmentManager = getSupportFragmentManager();
		mDetailFrag = EmptyFragment.newInstance();
		mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
        // commitAllowingStateLoss lets the replace run even after the activity state has been
        // saved. If the activity is recreated, that change may be lost.
        mFragmentTransaction.commitAllowingStateLoss();
	}
	/**
	 * Requests related items in folder_code starting at index. The result comes back through
	 * getContentDetailTask with task id 208.
	 */
	private void getRelativeData(String folder_code,String index) {
		String requestXml = RequestAndParserXml.requestFiler(
				folder_code, "", "", "", 0, index, "13");
		getContentDetailTask urlTask = new getContentDetailTask(requestXml,
				208);
		AsyncTaskUtil.startTaskWithString(urlTask);
	}
	/**
	 * Live content hides the favourite and download buttons in both the portrait and landscape
	 * bars. The other detail fragments leave them as they are.
	 */
	private void showLiveDetailFragment(ArrayList<Schedule> obj,String cid,int numSchedule){
		mDetailFrag = LiveDetailFragment.newInstance(obj,cid,numSchedule);
		m_btnFavP.setVisibility(View.GONE);
		m_btnRightFav.setVisibility(View.GONE);
		m_btnDownP.setVisibility(View.GONE);
		m_btnRightDown.setVisibility(View.GONE);
		mFragmentTransaction = mFragmentManager.beginTransaction();	
        mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
        mFragmentTransaction.commitAllowingStateLoss();
	}
	private void showVarieyDetailFragment(ContentDetail obj){
		mDetailFrag = VarieyDetailFragment.newInstance(mCategoryType, obj);
		mFragmentTransaction = mFragmentManager.beginTransaction();	
        mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
        mFragmentTransaction.commitAllowingStateLoss();
	}
	private void showTvDetailFragment(ContentDetail obj,SeriesItem seriesItem){
		mDetailFrag = TvDetailFragment.newInstance(mCategoryType, obj,seriesItem);
		mFragmentTransaction = mFragmentManager.beginTransaction();	
        mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
        mFragmentTransaction.commitAllowingStateLoss();
	}
}
