package com.nornezo.xinjiang;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.unicom.idiandian.R;
import com.visualon.OSMPPlayer.VOCommonPlayerHDMI;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.ImageFile;
import com.nornezo.sdk.models.item.SeriesItem;
import com.nornezo.xinjiang.dlna.tool.TVProjectionPlayer;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.model.CollectDO;
import com.nornezo.xinjiang.model.DownloadingDO;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.Download;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.NetWork;
import com.nornezo.xinjiang.utils.PlayerTools;
import com.nornezo.xinjiang.utils.ShowMessage;
import com.nornezo.xinjiang.utils.TimeTools;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// This file is an excerpt of WasuDetailPlayerActivity. It holds the click handling,
// playback controls, favourites, downloads and playback state updates of the player screen.
// Members of the class used here but declared elsewhere in the class:
//   public void addHistory()
//   private void showLastTimeProgramDialog(List<PlayHistoryDO> series)
//   private void delayCleanScreenOrientation()
//   private void stopVideo()
//   protected void output(String strLog)
//   private void onClickPlayButton()
//   private void onClickStopButton()
//   public void setMute(boolean mute)
//   void showRemoteMenu(Context context)
//   private void saveProgramPostion()
//   private void setLockButton(boolean isLock)
//   private void setFavButton(boolean isFav)
//   private void setDownloadButton(boolean isDownload)
public class WasuDetailPlayerActivity extends RootFragmentActivity implements SurfaceHolder.Callback,
		View.OnClickListener, TVProjectionPlayer.TVProjectionPlayerCallBack, CPlayer.APPUIEventListener,
		VOCommonPlayerHDMI.onHDMIConnectionChangeListener, Handler.Callback {
	enum AMMF_STATE {
		IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYCOMPLETED
	};

	AMMF_STATE m_PlayerState = AMMF_STATE.IDLE; // 播放状态；

	long m_lDuration = 0;

	private int m_iCurOrientation = 0;

	ImageButton m_imgBtnPlayPauseL = null;
	ImageButton m_imgBtnPlayPauseP = null;
	Button m_btnRightDown = null;
	ImageButton m_btnDownP = null;
	ImageView m_img_play_big = null;
	PopupWindow mPopupWindow = null;

	TextView m_tvDurationL = null;
	TextView m_tvDurationP = null;
	TextView m_tvCurrentTimeL = null;
	TextView m_tvCurrentTimeP = null;
	// 加载提示
	RelativeLayout rlLoding = null;
	TextView m_tvPlayMsg = null;
	// 水平滚动条
	SeekBar m_seekBarL = null;
	SeekBar m_seekBarP = null;

	boolean isDownloaded = false;

	private Boolean isFavor = false;

	private int m_lLoadType = 0;
	private boolean isLockScreen = false;

	private CPlayer m_cPlayer = null;
	private boolean m_isPlayerRun = false;
	private long m_nMaxTime = 0;
	private long m_nCurrentTime = 0;
	private long m_nMinTime = 0;

	private boolean isGestureSeek = true;

	private DbUtils dbUtils = null;

	private ContentDetail mRDJJObj = null;

	private ContentDetail mDetailRDJJObj = null;

	private CategoryDO mCategoryType = null;
	private Folder mFolder = null;

	private String mId = "";
	private String mCid = "";
	private String mPid = "";
	private int mFrom = 0;

	boolean m_bVideoSizeChanged = false;

	private boolean mIsMute = false;

	private String mContentCode;
	private String mRealPlayUrl;
	private String mWTF;
	private boolean mIsLikeTv;
	private SeriesItem xItem;

	Handler mRefreshHandler;

	@Override
	public void onClick(View v) {
		// Every click restarts the five-second timer for message 105; removing it first keeps only
		// one pending at a time.
		mRefreshHandler.removeMessages(105);
		mRefreshHandler.sendEmptyMessageDelayed(105, 5 * 1000);
		switch (v.getId()) {
		case R.id.btnBackP:
			mRefreshHandler.removeMessages(101);
			stopPlayback();
			PanelManage.getInstance().PopView(null);
			break;
		case R.id.btnPlayP:
		case R.id.btnPlayL:
			output("btnPlayP onclick");
			onClickPlayButton();
			break;

		case R.id.btnStopL:
			// No break here: the landscape stop also runs onClickStopButton, but only the
			// landscape button cancels the 105 timer restarted above.
			mRefreshHandler.removeMessages(105);
		case R.id.btnStopP:
			onClickStopButton();
			break;

		case R.id.img_play_big:
			m_img_play_big.setVisibility(View.GONE);
			showLastTimeProgramDialog(null);
			onClickPlayButton();
			break;
		case R.id.btnRightFav:
		case R.id.btnFavP:
			// Favourites can only be toggled once the player is running.
			if (m_isPlayerRun) {
				addFav();
			}
			break;
		case R.id.btnRightDown:
		case R.id.btnDownP:
			// If a DownloadingDO row for this content code already exists, only a toast is shown.
			// Otherwise the playlist at mRealPlayUrl is parsed, and results go back through
			// mRefreshHandler.
			try {
				DownloadingDO c = dbUtils.findFirst(
						Selector.from(DownloadingDO.class).where("cid", "=", mContentCode));
				if (c != null) {
					ShowMessage.TostMsg("已开始下载，请在“我的下载”里查看");
				} else {
					if (mRDJJObj != null && mRealPlayUrl != null) {
						List<String> TsUrls = new ArrayList<String>();
						Download.parseStringFromUrl(mRealPlayUrl, TsUrls, mRefreshHandler, mContentCode);
					} else {
						ShowMessage.TostMsg("请稍后重试");
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btnSelectionsL:
			Toast.makeText(getBaseContext(), "选集", Toast.LENGTH_SHORT).show();
			View popupWindowSelections = getLayoutInflater().inflate(R.layout.pop_player_episode, null, false);
			GridView gvSelection = (GridView) popupWindowSelections.findViewById(R.id.gvPopEpi);

			List<Map<String, Object>> contentsep = new ArrayList<Map<String, Object>>();
			Map<String, Object> map1 = new HashMap<String, Object>();
			for (int i = 0; i < 99; i++) {
				map1.put("TITLE", i + "");
				contentsep.add(map1);
			}
			SimpleAdapter adapter1 = new SimpleAdapter(this, contentsep, R.layout.pop_episode_item,
					new String[] { "TITLE" }, new int[] { R.id.pop_epi_itemname });
			gvSelection.setAdapter(adapter1);

			mPopupWindow = new PopupWindow(popupWindowSelections, 200, ViewGroup.LayoutParams.MATCH_PARENT, true);
			mPopupWindow.setAnimationStyle(R.style.AnimationFade);
			mPopupWindow.showAsDropDown(v);
			// A touch anywhere on the popup dismisses it and drops the reference. Returning false
			// leaves the touch unconsumed.
			popupWindowSelections.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
					return false;
				}
			});
			break;
		case R.id.btnMuteL:
			mRefreshHandler.removeMessages(105);
			mIsMute = !mIsMute;
			setMute(mIsMute);
			break;
		case R.id.btnDefinitionL:
			// 清晰度
			Toast.makeText(getBaseContext(), "清晰度", Toast.LENGTH_SHORT).show();
			View popupWindowDefinitional = getLayoutInflater().inflate(R.layout.pop_player_definition, null, false);
			ListView lvSelection = (ListView) popupWindowDefinitional.findViewById(R.id.lvSelection);

			List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("TITLE", "标清");
			contents.add(map);
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("TITLE", "高清");
			contents.add(map2);
			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("TITLE", "超高清");
			contents.add(map3);
			SimpleAdapter adapter = new SimpleAdapter(this, contents, R.layout.pop_episode_item,
					new String[] { "TITLE" }, new int[] { R.id.pop_epi_itemname });
			lvSelection.setAdapter(adapter);

			mPopupWindow = new PopupWindow(popupWindowDefinitional, 200, ViewGroup.LayoutParams.MATCH_PARENT, true);
			mPopupWindow.setAnimationStyle(R.style.AnimationFade);
			mPopupWindow.showAsDropDown(v);
			popupWindowDefinitional.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
					return false;
				}
			});
			break;
		case R.id.btnLinkL:
			mRefreshHandler.removeMessages(105);
			showRemoteMenu(getBaseContext());
			break;
		case R.id.btnBackL:
			// Only when mFrom is 7 does back stop playback and close the activity. Otherwise it
			// just returns to portrait.
			if (mFrom == 7) {
				mRefreshHandler.removeMessages(101);
				onClickStopButton();
				finish();
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// Any orientation change made by a button clears the lock, so the lock button
				// matches the requested orientation.
				if (isLockScreen) {
					isLockScreen = !isLockScreen;
					setLockButton(isLockScreen);
				}
				delayCleanScreenOrientation();
			}
			break;
		case R.id.login_btn:
			PanelManage.getInstance().PushView(28, null);
			break;
		case R.id.btnLockScreen:
			isLockScreen = !isLockScreen;
			setLockButton(isLockScreen);
			// The lock uses the orientation the screen is in right now.
			m_iCurOrientation = getResources().getConfiguration().orientation;
			LockTheScreen(isLockScreen, m_iCurOrientation);
			break;
		case R.id.btnForwardL:
			mRefreshHandler.removeMessages(105);
			mRefreshHandler.sendEmptyMessageDelayed(105, 5 * 1000);
			// isGestureSeek is cleared while buffering, so both skip buttons do nothing until it
			// is set again.
			if (isGestureSeek) {
				// The position is made relative to m_nMinTime, then moved 20 s ahead. For example,
				// with min 0, max 600000 and position 590000, the result is 610000, which is past
				// m_nMaxTime, so nothing is seeked.
				m_nCurrentTime = m_cPlayer.getCurrentPosition() - m_nMinTime;
				m_nCurrentTime += 20 * 1000;

				if (m_nCurrentTime > m_nMaxTime)
					return;
				long nDuration = m_nMaxTime - m_nMinTime;
				// seekTo takes a fraction of the range. For example, 120000 of a 600000 ms range
				// gives 0.2.
				float seekpoint = (float) m_nCurrentTime / (float) nDuration;
				m_cPlayer.seekTo(seekpoint);
				long nPos = m_nCurrentTime - m_nMinTime;

				// This guard keeps the long division below from dividing by zero when the range is
				// empty. Progress is on a 0 to 100 scale: 120000 of 600000 gives 20.
				if (nDuration > 0) {
					int progress = (int) (nPos * 100 / nDuration);
					m_seekBarP.setProgress(progress);
					m_seekBarL.setProgress(progress);
				}
			}
			break;
		case R.id.btnBackwardL:
			mRefreshHandler.removeMessages(105);
			mRefreshHandler.sendEmptyMessageDelayed(105, 5 * 1000);
			if (isGestureSeek) {
				m_nCurrentTime = m_cPlayer.getCurrentPosition() - m_nMinTime;
				m_nCurrentTime -= 20 * 1000;
				// This clamps at the start, so a backward jump near the beginning seeks to 0
				// instead of a negative time.
				if (m_nCurrentTime < 0) {
					m_nCurrentTime = 0;
				}
				long nDuration = m_nMaxTime - m_nMinTime;
				float seekpoint = (float) m_nCurrentTime / (float) nDuration;
				m_cPlayer.seekTo(seekpoint);
				long nPos = m_nCurrentTime - m_nMinTime;

				if (nDuration > 0) {
					int progress = (int) (nPos * 100 / nDuration);
					m_seekBarP.setProgress(progress);
					m_seekBarL.setProgress(progress);
				}
			}
			break;
		case R.id.btnFullP:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (isLockScreen) {
				isLockScreen = !isLockScreen;
				setLockButton(isLockScreen);
			}
			delayCleanScreenOrientation();
			break;
		case R.id.btnFullL:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (isLockScreen) {
				isLockScreen = !isLockScreen;
				setLockButton(isLockScreen);
			}
			delayCleanScreenOrientation();
			break;
		default:
			break;
		}
	}

	/**
	 * Locking pins the activity to portrait or landscape, based on the given Configuration
	 * orientation. Unlocking hands orientation back to the system with UNSPECIFIED.
	 */
	public void LockTheScreen(boolean isLock, int CurOrientation) {
		if (isLock) {// 屏幕方向 锁定
			if (CurOrientation != Configuration.ORIENTATION_PORTRAIT) {// 竖屏时采用默认的方向
				int rotation = getWindowManager().getDefaultDisplay().getRotation();// 获取屏幕旋转方向
				switch (rotation) {
				case Surface.ROTATION_90:
					CurOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					CurOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				default:
					break;
				}
			}
			if (CurOrientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			// Any pending 106 message is dropped once the orientation is pinned.
			mRefreshHandler.removeMessages(106);
		} else {// 屏幕方向 恢复自动，
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * This looks up a CollectDO by pid when mId is set, or else by the content code as cid. It
	 * then syncs isFavor and the button. On DbException, isFavor keeps its previous value.
	 */
	private void favor(String pid) {
		MyLog.e("favor id =" + pid);
		String id1 = pid;
		try {
			CollectDO cdo;
			if (mId != null && !mId.equals("")) {
				cdo = dbUtils.findFirst(Selector.from(CollectDO.class).where("pid", "=", pid));
			} else {
				id1 = mRDJJObj.getCode();
				cdo = dbUtils.findFirst(Selector.from(CollectDO.class).where("cid", "=", id1));
			}

			if (cdo != null) {
				isFavor = true;
			} else {
				isFavor = false;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		MyLog.e("favor id =" + id1 + "  isFavor=" + isFavor);
		setFavButton(isFavor);
	}

	/**
	 * This toggles the favourite state. Adding needs mDetailRDJJObj and mId to be non-null;
	 * otherwise it returns without changing anything.
	 */
	private void addFav() {
		String id = "";
		boolean isSeries = false;
		if (!isFavor) {
			if (mDetailRDJJObj == null || mId == null) {
				return;
			}
			isFavor = true;
			CollectDO coll = new CollectDO();
			coll.name = mRDJJObj.getName();

			id = mId;
			// For series content, mPid becomes the code of the series item whose index equals mId,
			// and the lookup id becomes the content code.
			if ("dsj".equals(mCategoryType.type_name) || mRDJJObj.getSeriesItems() != null) {
				coll.episode = id;
				for (int i = 0; i < mRDJJObj.getSeriesItems().size(); i++) {
					if (mRDJJObj.getSeriesItems().get(i).getIndex().equals(mId)) {
						mPid = mRDJJObj.getSeriesItems().get(i).getCode();
						break;
					}
				}
				id = mRDJJObj.getCode();
				isSeries = true;
			} else {
				mPid = mId;
				if (mPid != null) {
					if (mPid != "") {
						id = mPid;
					}
				}
			}
			coll.pid = mPid;
			coll.folder_name = mFolder.getName();
			coll.folder_code = mCid;
			coll.cid = mRDJJObj.getCode();
			coll.type = mCategoryType.type_name;
			coll.time = System.currentTimeMillis();
			coll.pic = mDetailRDJJObj.getImageFiles().get(0).getUrl();

			try {
				CollectDO c = dbUtils.findFirst(Selector.from(CollectDO.class).where("cid", "=", id));
				// An existing non-series record with the same cid is deleted, and then the new one
				// is saved in its place.
				if (c != null && !isSeries) {
					MyLog.Loge("------", "" + c.id);
					dbUtils.deleteById(CollectDO.class, c.id);
				} else {
					CollectDO aDo = dbUtils
							.findFirst(Selector.from(CollectDO.class).where("pid", "=", coll.pid).and("cid", "=", id));
					if (aDo != null) {
						dbUtils.deleteById(CollectDO.class, WhereBuilder.b("pid", "==", aDo.pid));
					}

					// This keeps at most 50 CollectDO rows by deleting the first row found before
					// saving a new one.
					if (dbUtils.count(CollectDO.class) >= 50) {
						dbUtils.delete(dbUtils.findFirst(CollectDO.class));
					}
				}
				dbUtils.save(coll);
			} catch (DbException e) {
				e.printStackTrace();
			}

			ShowMessage.TostMsg("收藏成功");
		} else {
			isFavor = false;
			try {
				CollectDO c = dbUtils.findFirst(Selector.from(CollectDO.class).where("cid", "=", mId));
				if (c != null && !isSeries) {
					dbUtils.deleteById(CollectDO.class, c.id);
				} else {
					CollectDO aDo = dbUtils.findFirst(Selector.from(CollectDO.class).where("pid", "=", mPid));
					if (aDo != null) {
						dbUtils.delete(aDo);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			ShowMessage.TostMsg("取消收藏");
		}
		setFavButton(isFavor);
	}

	/**
	 * Downloads need Wi-Fi unless Constants.isSwitchOn is set. isDownloaded is set, and the button
	 * updated, before the play URL is checked.
	 */
	private void addDownload(List<String> tsUrls) {
		if (!Constants.isSwitchOn && !NetWork.isWifiActive(MyApplication.context)) {
			ShowMessage.TostMsg("只能在wifi模式下下载");
		} else {
			if (isDownloaded) {
				ShowMessage.TostMsg("已下载");
			} else {
				isDownloaded = true;
				String episode = "";
				setDownloadButton(isDownloaded);
				String name = mRDJJObj.getName();
				if (mIsLikeTv) {
					episode = xItem.getIndex();
				}
				// When mWTF is non-null, it replaces the name and clears the episode.
				if (mWTF != null) {
					name = mWTF;
					episode = "";
				}

				String pic = mRDJJObj.getImageFiles().get(0).getUrl();

				if (mRealPlayUrl != null && !"".equals(mRealPlayUrl)) {
					ShowMessage.TostMsg("已开始下载，请在“我的下载”里查看");
					// The download object is queued in Constants.downloads. Its first argument is
					// Constants.baseUrl followed by the content code.
					Download dld = new Download(Constants.baseUrl + mContentCode, mRealPlayUrl, tsUrls, mContentCode, 0,
							"", name, pic, episode);
					Constants.downloads.add(dld);
				} else {
					ShowMessage.TostMsg("正在获取播放地址，请稍后");
				}
			}
		}
	}

	/**
	 * This syncs both download buttons and isDownloaded with whether a DownloadingDO row exists
	 * for mContentCode.
	 */
	private void isDownloaded() {
		try {
			DownloadingDO c = dbUtils
					.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", mContentCode));
			Drawable drawableTop;
			if (c != null) {
				drawableTop = getResources().getDrawable(R.drawable.player_topp_btn_down_p);
				m_btnDownP.setImageResource(R.drawable.player_topp_btn_down_p);
				isDownloaded = true;
			} else {
				drawableTop = getResources().getDrawable(R.drawable.player_topp_btn_down_n);
				m_btnDownP.setImageResource(R.drawable.player_topp_btn_down_n);
				isDownloaded = false;
			}
			m_btnRightDown.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void updatePlayRecordProgressByAssetId(String assetId, String program_list_str) {

	}

	/**
	 * History is added first, then the time labels are reset. The player itself is only stopped
	 * when it has left IDLE.
	 */
	@SuppressLint("DefaultLocale")
	protected void stopPlayback() {
		// 保存观看历史
		addHistory();

		// 数据恢复初始化
		m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
		m_tvCurrentTimeP.setText(TimeTools.stringForTime(0));
		m_tvDurationL.setText(TimeTools.stringForTime(0));
		m_tvDurationP.setText(TimeTools.stringForTime(0));

		if (m_PlayerState != AMMF_STATE.IDLE) {
			m_PlayerState = AMMF_STATE.STOPPED;
			// update the UI status
			m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_pause_selector);
			m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_pause_selector);

			// The position is saved before stopVideo, while the video is still loaded.
			saveProgramPostion(); // 保持播放位置
			stopVideo();
			output("onClick,but_stop:end");
			PlayerTools.controlBackLight(this, false);

			// The 101 and 102 messages are cancelled so that no queued update runs after the stop.
			mRefreshHandler.removeMessages(101);
			mRefreshHandler.removeMessages(102);
		}
	}

	/**
	 * The first buffering callback shows the loading layer and disables both seek bars and the
	 * skip buttons.
	 */
	public void onBufferingUpdate(int percent) {
		output("onBufferingUpdate percent: " + percent);
		if (!rlLoding.isShown()) {// 未出现就出现
			rlLoding.setVisibility(View.VISIBLE);
			m_seekBarL.setEnabled(false);
			m_seekBarP.setEnabled(false);

			isGestureSeek = false;
		}
		// percent is clamped to 0 to 100 before it is shown and scaled.
		if (percent > 100)
			percent = 100;
		if (percent < 0)
			percent = 0;
		String strText = String.format("缓冲中... " + "%d%%", percent).toString();
		m_tvPlayMsg.setText(strText);

		// Secondary progress is percent of m_lDuration. For example, 40 of 600000 gives 240000.
		// The product is computed as a long and then cast to int.
		int DLDPercent = (int) (percent * m_lDuration / 100);
		output("onBufferingUpdate" + DLDPercent);
		m_seekBarL.setSecondaryProgress(DLDPercent);
		m_seekBarP.setSecondaryProgress(DLDPercent);
	}

	/**
	 * On completion, the state becomes PLAYCOMPLETED, the times, bars and play icons are reset,
	 * and update messages are cancelled. The screen then returns to portrait.
	 */
	public void onCompletion() {
		output("onCompletion called");

		m_PlayerState = AMMF_STATE.PLAYCOMPLETED;

		m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
		m_tvCurrentTimeP.setText(TimeTools.stringForTime(0));

		// update the UI status
		m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_play_selector);
		m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_play_selector);

		m_seekBarL.setProgress(0);
		m_seekBarL.setSecondaryProgress(0);

		m_seekBarP.setProgress(0);
		m_seekBarP.setSecondaryProgress(0);

		mRefreshHandler.removeMessages(101);
		mRefreshHandler.removeMessages(102);
		m_bVideoSizeChanged = false;

		// A load type of 1 also pops the current panel when playback ends.
		if (m_lLoadType == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			PanelManage.getInstance().PopView(null);
		}
		PlayerTools.controlBackLight(this, false);

		// 屏幕方向切换
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		delayCleanScreenOrientation();
	}
}
