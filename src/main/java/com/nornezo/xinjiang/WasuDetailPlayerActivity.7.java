package com.nornezo.xinjiang;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.unicom.idiandian.R;
import com.visualon.OSMPPlayer.VOCommonPlayerHDMI;
import com.nornezo.xinjiang.dlna.tool.DeviceItem;
import com.nornezo.xinjiang.dlna.tool.TVProjectionPlayer;
import com.nornezo.xinjiang.dlna.tool.profile;
import com.nornezo.xinjiang.dlna.tool.tvPopupMenu;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.PlayerTools;
import com.nornezo.xinjiang.utils.StoragePreference;
import com.nornezo.xinjiang.utils.TimeTools;

import java.io.IOException;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

/**
 * Player activity: playback state, key and touch handling, the on-screen
 * bars, volume and brightness control, and the remote-device menu and DLNA
 * casting.
 */
public class WasuDetailPlayerActivity extends RootFragmentActivity implements SurfaceHolder.Callback,
        View.OnClickListener, TVProjectionPlayer.TVProjectionPlayerCallBack, CPlayer.APPUIEventListener,
        VOCommonPlayerHDMI.onHDMIConnectionChangeListener, Handler.Callback {
	private Params mParameter = new Params();
	private AudioManager mAudioManager;
	private String mPlayUrl;
	Handler mRefreshHandler;
	ImageView m_imgvLogo;
	LinearLayout m_llLogo;
	TextView m_tvPlaySeekProgress;
	enum AMMF_STATE {
		IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYCOMPLETED
	}

	public String m_strURL;
	AMMF_STATE m_PlayerState = AMMF_STATE.IDLE;
	long m_lDuration = 0;
	private int m_iCurOrientation = Configuration.ORIENTATION_UNDEFINED;
	private long seekvalue = 0;

	RelativeLayout m_bottomBarL = null;
	RelativeLayout m_topBarP = null;
	RelativeLayout m_topBarL = null;
	RelativeLayout m_bottomBarP = null;
	LinearLayout m_layoutRightTools = null;
	RelativeLayout m_rllogo = null;
	boolean m_bShowBottomBar = true;
	boolean m_bShowTopBar = false;
	ImageButton m_imgBtnPlayPauseL = null;
	ImageButton m_imgBtnPlayPauseP = null;
	TextView m_tvTitleL = null;
	ImageButton m_btnMuteL = null;
	ImageButton m_btnBackwardL = null;
	ImageButton m_btnForwardL = null;
	TextView m_tvDurationL = null;
	TextView m_tvDurationP = null;
	TextView m_tvCurrentTimeL = null;
	TextView m_tvCurrentTimeP = null;
	SeekBar m_seekBarL = null;
	SeekBar m_seekBarP = null;
	SeekBar m_volumBar;
	boolean m_bSeekBarTouch = false;
	private boolean isLockScreen = false;// 是否锁屏

	int m_frameWidth = 0;
	int m_frameHeight = 0;

	private CPlayer m_cPlayer = null;
	private boolean m_isPlayerCreated = false;
	private long m_nMaxTime = 0;
	private long m_nMinTime = 0;
	private boolean mKeyHolding = false;
	private tvPopupMenu mRemoteMenu = null;
	private int mSeektime = 0;
	/**
	 * -1 means no brightness slide is in progress.
	 */
	private float mBrightness = -1f; // 记录滑动时刻的亮度
	private CategoryDO mCategoryType = null;
	private int mFrom = 0;// 判断来源
	private boolean isLocal = false;
	boolean m_bVideoSizeChanged = false;
	private int mTotalVolume;// 最大音量

	private int mKeyHoldCount = 0;
	private boolean mIsMute = false;
	/**
	 * -1 makes initVolume derive the value from the system stream.
	 */
	private int mVolume = -1;
	
	public void onVideoSizeChanged(int width, int height) {
		output("onVideoSizeChanged called: " + width + "x" + height);
		m_frameWidth = width;
		m_frameHeight = height;
		// The flag is raised only for a non-zero size reported while STARTED.
		if ((width != 0) && (height != 0)
				&& (m_PlayerState == AMMF_STATE.STARTED))
			m_bVideoSizeChanged = true;
		output("onVideoSizeChanged m_bVideoSizeChanged: "
				+ m_bVideoSizeChanged);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		int nScreenWidth = display.getWidth();
		int nScreenHeight = display.getHeight();
		// the frame size is reset, so the surface always fills the screen
		m_frameWidth = 0;
		m_frameHeight = 0;
		if ((m_frameWidth != 0) && (m_frameHeight != 0)) {
			int estimateW;
			int estimateH;
			if (m_frameHeight * nScreenWidth > m_frameWidth * nScreenHeight) {
				estimateW = m_frameWidth * nScreenHeight / m_frameHeight;
				estimateH = nScreenHeight;
				if (estimateW % 4 != 0)
					estimateW -= estimateW % 4;
			} else {
				estimateW = nScreenWidth;
				estimateH = m_frameHeight * nScreenWidth / m_frameWidth;
				if (estimateH % 4 != 0)
					estimateH -= estimateH % 4;
			}
			int xOffset = (nScreenWidth - estimateW) / 2;
			int yOffset = (nScreenHeight - estimateH) / 2;
			if (xOffset % 4 != 0)
				xOffset -= xOffset % 4;
			if (yOffset % 4 != 0)
				yOffset -= yOffset % 4;
		} else {
			SetSurfaceRect(0, 0, nScreenWidth, nScreenHeight);
		}
	}

	/**
	 * Any message hides the overlay; what is removed and sent is message 0.
	 */
	private Handler mDismissHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			m_llLogo.setVisibility(View.GONE);

		}

	};

	public void onPrepared() {
		output("onPrepared called");
		m_PlayerState = AMMF_STATE.PREPARED;
		m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
		m_tvCurrentTimeP.setText(TimeTools.stringForTime(0));

		// The duration is the span between the player's right and left positions, not an absolute
		// end time.
		long nDuration = m_cPlayer.getRightPosition()
				- m_cPlayer.getLeftPosition();
		// A non-positive duration or a category type_name of "zb" both mark the stream as live and
		// disable the step buttons. mCategoryType is dereferenced here, so it must be set before
		// playback is prepared.
		if (nDuration <= 0 || "zb".equals(mCategoryType.type_name)) {
			mParameter.isLive = true;//直播
			if (m_btnBackwardL != null && m_btnForwardL != null) {
				m_btnBackwardL.setEnabled(false);
				m_btnForwardL.setEnabled(false);
			}
		} else {
			mParameter.isLive = false;//点播
			if (m_btnBackwardL != null && m_btnForwardL != null) {
				m_btnBackwardL.setEnabled(true);
				m_btnForwardL.setEnabled(true);
			}
		}
		m_rllogo.setVisibility(View.GONE);
		m_lDuration = nDuration;
		m_seekBarL.setProgress(0);
		m_seekBarL.setSecondaryProgress(0);
		m_seekBarP.setProgress(0);
		m_seekBarP.setSecondaryProgress(0);

		m_tvDurationL.setText(TimeTools.stringForTime(nDuration));
		m_tvDurationP.setText(TimeTools.stringForTime(nDuration));

		mRefreshHandler.sendEmptyMessage(101);

		// The state passes through PREPARED and lands on STARTED within this one call.
		m_PlayerState = AMMF_STATE.STARTED;
		switchBarDisplay(true, true);
		doHistory();

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		output("onKeyUp in");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			output("KEYCODE_BACK in");
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			switchBarDisplay(false, true);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			onClickStopButton();
			break;
		}
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			mKeyHoldCount = 0;
			mKeyHolding = false;
			// Release steps the bar once more after the onKeyDown steps, and it resets the hold
			// counters.
			if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode)
				m_seekBarL.setProgress(m_seekBarL.getProgress()
						- m_seekBarL.getKeyProgressIncrement());
			else
				m_seekBarL.setProgress(m_seekBarL.getProgress()
						+ m_seekBarL.getKeyProgressIncrement());
			break;
		}

		case KeyEvent.KEYCODE_DPAD_CENTER:
			output("KeyEvent.KEYCODE_DPAD_CENTER onClickPlayButton");
			onClickPlayButton();
			break;
		default: {
			return super.onKeyUp(keyCode, event);
		}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		output("onKeyDown in");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With mFrom 7, back always stops and finishes, whatever the orientation.
			if (mFrom == 7) {
				mRefreshHandler.removeMessages(101);

				onClickStopButton();

				finish();
				return super.onKeyDown(keyCode, event);
			} else {
				if (m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT) {
					mRefreshHandler.removeMessages(101);
					onClickStopButton();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					finish();
					return super.onKeyDown(keyCode, event);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					// Only an unlocked screen is changed: setLockButton gets the old value, then
					// the flag becomes true.
					if (!isLockScreen) {
						setLockButton(isLockScreen);
						isLockScreen = !isLockScreen;
					}
					delayCleanScreenOrientation();
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (!mKeyHolding) {

			}
			mKeyHolding = true;
			mKeyHoldCount++;
			output("KeyDown:" + m_seekBarL.getProgress() + "/"
					+ m_seekBarL.getMax() + "??"
					+ m_seekBarL.getKeyProgressIncrement() + " flag="
					+ m_bSeekBarTouch + ", holding=" + mKeyHoldCount);
			// A zero max means the bar has no range yet, so held keys do not step it.
			if (0 != m_seekBarL.getMax()) {
				if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode)
					m_seekBarL.setProgress(m_seekBarL.getProgress()
							- m_seekBarL.getKeyProgressIncrement());
				else
					m_seekBarL.setProgress(m_seekBarL.getProgress()
							+ m_seekBarL.getKeyProgressIncrement());
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	
	@Override
	public int getPanelID() {
		return 8;
	}

	

	public void switchBarDisplay(boolean isShow, boolean isAutoHide) {
		// Bit-packed snapshot taken on entry: bottom bar is 1, top bar is 2, so both shown gives
		// 3.
		int curDisplay = (m_bShowBottomBar ? 1 : 0 )+ (m_bShowTopBar ? 2 : 0) ;
		if (m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT) {
			m_topBarL.setVisibility(View.GONE);
			if (m_bShowBottomBar && !isShow) {
				 m_layoutRightTools.setVisibility(View.GONE);
				m_bottomBarP.setVisibility(View.GONE);
				m_bottomBarL.setVisibility(View.GONE);
				m_topBarP.setVisibility(View.GONE);
			} else {
				// Removing 105 before re-sending leaves one pending auto-hide, so each call
				// restarts the 5000 ms countdown.
				mRefreshHandler.removeMessages(105);
				if (isAutoHide) {
					mRefreshHandler.sendEmptyMessageDelayed(105, 5000);
				}
				 m_layoutRightTools.setVisibility(View.GONE);
				m_bottomBarP.setVisibility(View.VISIBLE);
				m_bottomBarL.setVisibility(View.GONE);
				m_topBarP.setVisibility(View.VISIBLE);
			}
		} else {
			if (m_bShowBottomBar && !isShow) {
				mRefreshHandler.removeMessages(105);
				m_topBarP.setVisibility(View.GONE);
				m_bottomBarP.setVisibility(View.GONE);
				m_bottomBarL.setVisibility(View.GONE);
				m_topBarL.setVisibility(View.GONE);
				 m_layoutRightTools.setVisibility(View.GONE);
			} else {
				mRefreshHandler.removeMessages(105);
				if (isAutoHide) {
					mRefreshHandler.sendEmptyMessageDelayed(105, 5000);
				}
				m_topBarP.setVisibility(View.GONE);
				m_bottomBarP.setVisibility(View.GONE);
				m_bottomBarL.setVisibility(View.VISIBLE);
				m_topBarL.setVisibility(View.VISIBLE);
				 m_layoutRightTools.setVisibility(View.VISIBLE);
			}
		}
		// The bottom-bar flag flips on every call, whichever branch ran above.
		m_bShowBottomBar = !m_bShowBottomBar;
		// The top-bar flag flips only when the bottom bit was set in the entry snapshot.
		if ((curDisplay == 1 || curDisplay == 3) && m_topBarP != null) {
			if (m_bShowTopBar){}
			m_bShowTopBar = (m_bShowTopBar ? false : true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			switchBarDisplay(false, true);
		}
		return super.onTouchEvent(event);
	}

	private void openUri(Uri uri) throws IllegalArgumentException,
			IllegalStateException, IOException {
		output("openFileStr openUri" + uri.toString());
		// rtsp URIs are passed on unchanged; anything else is first turned into a file path.
		if (uri.toString().startsWith("rtsp://")) {
			openFileStr(uri.toString());
		} else {
			String path = PlayerTools.uriToFilePath(this, uri);
			output("Convert URI " + uri + " to: " + path);
			openFileStr(path);
		}
	}

	private void openFileStr(String str) throws IllegalArgumentException,
			IllegalStateException, IOException {
		// Any pending 200 or 201 is dropped, and 200 is re-armed for 2000 ms; local playback
		// cancels both right away.
		mRefreshHandler.removeMessages(200);
		mRefreshHandler.removeMessages(201);
		mRefreshHandler.sendEmptyMessageDelayed(200, 2000);
		boolean bValid = PlayerTools.isInputTextValid(str);
		if (bValid && !isFinishing()) {
			if (isLocal) {
				mRefreshHandler.removeMessages(200);
				mRefreshHandler.removeMessages(201);
				m_imgBtnPlayPauseL
						.setBackgroundResource(R.drawable.player_port_pause_selector);
				m_imgBtnPlayPauseP
						.setBackgroundResource(R.drawable.player_port_pause_selector);
				// PREPARING is set further down, so for local files only the pause icons remain
				// from this block.
				m_PlayerState = AMMF_STATE.STARTED;
			}
			m_strURL = str;
			// The player is created once and reused; an existing one is stopped before the new URL
			// is applied.
			if (m_isPlayerCreated)
				stopVideo();
			m_cPlayer.setPlayerURL(str);
			if (!m_isPlayerCreated) {
				m_cPlayer.createPlayer();
				m_isPlayerCreated = true;
			}
			playerStart();
			m_PlayerState = AMMF_STATE.PREPARING;
			m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
			m_tvCurrentTimeP.setText(TimeTools.stringForTime(0));
			m_tvDurationL.setText(TimeTools.stringForTime(0));
			m_tvDurationP.setText(TimeTools.stringForTime(0));
			m_lDuration = 0;
		}
	}


	private void initVolume() {
		mAudioManager = (AudioManager) getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);
		mTotalVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//最大音量
		String volumeStr = StoragePreference.ShareInstance().get(
				"PLAYER_VOLUME");
		// The stored volume is a 0-100 percentage; with nothing stored, 40 is used. Example: max
		// 15 and 40 give stream index 15*40/100 = 6.
		if (null != volumeStr && volumeStr.length() > 0) {
			mVolume = Integer.parseInt(volumeStr);
		} else {
			mVolume = 40;
		}
		output("读取记忆音量" + mVolume);
		if (mVolume == -1) { // 获取系统音量
			// Converts the stream index to percent, e.g. 7 of 15 gives 46. Silent and vibrate
			// ringer modes force 0.
			mVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC) * 100
					/ mTotalVolume;
			if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
					|| mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				mVolume = 0;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}
		} else {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume
					* mTotalVolume / 100, 0);
		}

		m_volumBar.setProgress(mVolume);
	}

	/**
	 * 软件控制静音 OR 取消软件静音
	 * 
	 * @param mute
	 *            是否静音
	 */
	public void setMute(final boolean mute) {
		if (mute) {
			setVolume(0);
		} else {
			setVolume(mLastVolume);
		}
	}

	private int mLastVolume;

	/**
	 * Sets the music stream volume.
	 * 
	 * @param aVolume
	 *            between 0 and 100
	 */
	public void setVolume(int aVolume) {
		// The input is clamped to 0..100. An unchanged value returns early, leaving mLastVolume as
		// it was.
		if (aVolume <= 0) {
			aVolume = 0;
		}
		if (aVolume > 100) {
			aVolume = 100;
		}
		if (mVolume != aVolume) {
			AudioManager aAudiomanager = (AudioManager) getBaseContext()
					.getSystemService(Context.AUDIO_SERVICE);
			aAudiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mTotalVolume * aVolume / 100,
					AudioManager.FLAG_PLAY_SOUND);
			// The previous value is kept so setMute(false) can restore it.
			mLastVolume = mVolume;
			// The value is read back from the stream, so it is quantized. With max 15, 50 becomes
			// index 7, which reads back as 46.
			mVolume = aAudiomanager.getStreamVolume(AudioManager.STREAM_MUSIC)
					* 100 / mTotalVolume;

			mIsMute = mVolume == 0 ? true : false;
			// The mute icon follows the requested value, not the read-back one.
			if (aVolume == 0) {
				m_btnMuteL
						.setBackgroundResource(R.drawable.player_land_volume_mute);
			} else {
				m_btnMuteL.setBackgroundResource(R.drawable.player_land_volume);
				mIsMute = false;
			}
			output("setVolume m_volumBar.setProgress" + mVolume);
			m_volumBar.setProgress(mVolume);

		}
	}

	private void initBrightness() {
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		// The window brightness is saved before any player value is applied, so endBrightness can
		// restore it. Values of 0 or below are never re-applied by either method.
		StoragePreference.ShareInstance().put(
				"SYSTEM_BRIGHTNESS", Float.valueOf(lpa.screenBrightness));
		// 播放器本身记忆
		String brightStr = StoragePreference.ShareInstance().get(
				"PLAYER_BRIGHTNESS");
		float bright = 0;
		if (null != brightStr && brightStr.length() > 0) {
			bright = Float.parseFloat(brightStr);
		}
		if (bright > 0) {
			setBrightness(bright);
		}
	}

	private void endBrightness() {
		float brightness = getWindow().getAttributes().screenBrightness;
		StoragePreference.ShareInstance().put(
				"PLAYER_BRIGHTNESS", brightness + "");
		getWindow().getAttributes();
		String brightStr = StoragePreference.ShareInstance().get(
				"SYSTEM_BRIGHTNESS");
		float bright = 0;
		if (null != brightStr && brightStr.length() > 0) {
			bright = Float.parseFloat(brightStr);
		}
		if (bright > 0) {
			setBrightness(bright);
		}
	}

	/**
	 * The result is kept within 0.01..1, so the window is never set to 0. The clamped value is
	 * returned so callers track what was applied.
	 */
	private float setBrightness(float brightness) {
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		if (brightness > 1f) {
			brightness = 1f;
		} else if (brightness < 0.01f) {
			brightness = 0.01f;
		}
		lpa.screenBrightness = brightness;
		getWindow().setAttributes(lpa);
		MyLog.e("1setBrightness: " + brightness);
		return brightness;
	}

	private void endGesture() {
		mGestureVolume = -1;
		mBrightness = -1f;
		if (mSeektime > 0) {
			long nDuration = m_nMaxTime - m_nMinTime;
			// The seek target is a fraction of the range. Example: seekvalue 30000 over a 120000
			// span gives 0.25.
			float seekpoint = (float) seekvalue / nDuration;
			m_cPlayer.seekTo(seekpoint);
		}
		mSeektime = 0;
		mDismissHandler.removeMessages(0);
		// The overlay stays up 500 ms after the gesture ends, then mDismissHandler hides it.
		mDismissHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * -1 means no volume slide is in progress.
	 */
	int mGestureVolume = -1;

	private void onVolumeSlide(float percent) {
		// -1 marks the start of a gesture. The base volume is captured once, so percent is
		// relative to where the slide began.
		if (mGestureVolume == -1) {
			mGestureVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mGestureVolume < 0) {
				mGestureVolume = 0;
			}
			m_imgvLogo.setImageResource(R.drawable.video_volumn_bg);
			m_llLogo.setVisibility(View.VISIBLE);
		}
		// Example: max 15, base 6 and percent 0.2 give index 6+3 = 9, shown as 60%.
		int index = (int) (mTotalVolume * percent) + mGestureVolume;
		if (index > mTotalVolume) {
			index = mTotalVolume;
		} else if (index < 0) {
			index = 0;
		}

		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index,
				AudioManager.FLAG_PLAY_SOUND);
		//（0-mTotalVolume）->(0-100)
		int volume_progress = index * 100 / mTotalVolume;
		m_tvPlaySeekProgress.setText(volume_progress + "%");//存储单位为0-100
		setVolume(volume_progress);//存储单位为0-100
	}

	private void onBrightnessSlide(float percent) {
		// Same -1 start marker as volume. An unset window brightness (0 or below) starts from 0.5.
		if (mBrightness < 0) {
			mBrightness = getWindow().getAttributes().screenBrightness;
			if (mBrightness <= 0.00f)
				mBrightness = 0.5f;
			if (mBrightness < 0.01f)
				mBrightness = 0.01f;

			m_imgvLogo.setImageResource(R.drawable.player_brightness_bg);
			m_llLogo.setVisibility(View.VISIBLE);
		}
		mBrightness = setBrightness(mBrightness + percent);
		// Example: brightness 0.35 is shown as 35%.
		int index = (int) (mBrightness * 100);
		m_tvPlaySeekProgress.setText(index + "%");
	}

	/**
	 * 获取分享数据
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            对应键
	 * @return 对应的值，没有时为0
	 */
	private int getShareValue(Context context, String key) {
		// Reads from the "guide" preferences file; a missing key yields 0.
		SharedPreferences sp = context.getSharedPreferences("guide", 0);
		return sp.getInt(key, 0);
	}
	
	void showRemoteMenu(Context context) {
		// Without Wi-Fi the observer is notified with 0, and no menu is built.
		if (profile.getInstance().getWifiMgr(context).isEnableWifiNetwork() == false) {
			mScanTVStatusChangeObserver.notify(0, null);
			return;
		}

		closeCurrentMenu();

		mRemoteMenu = new tvPopupMenu(context);
		mRemoteMenu.addCaption(-1,
				context.getString(R.string.menu_select_connection));
		// Menu ids are device indexes, with -1 for the caption and 1000 for scan, so a device
		// count reaching 1000 would collide with the scan id.
		for (int i = 0; i < profile.getInstance().getDeviceManage().getCount(); i++) {
			DeviceItem device = profile.getInstance().getDeviceManage()
					.getItem(i);
			String strDeviceName = device.toString();
			// This is a reference comparison against the current remote-control device.
			if (profile.getInstance().getDeviceManage()
					.getRemoteControlDevice() == device) {
				mRemoteMenu.add(i, strDeviceName,
						context.getString(R.string.menu_remote), false, true,
						false);
			} else {
				mRemoteMenu.add(i, strDeviceName);
			}
		}
		// 添加扫描
		mRemoteMenu.add(1000, context.getString(R.string.tvhelpmain_scan_title));
		mRemoteMenu.setOnMenuItemClickListener(connection_menuitemClick);
		mRemoteMenu.show(getWindow().findViewById(android.R.id.content));
	}

	void closeCurrentMenu() {
		if (mRemoteMenu != null) {
			if (mRemoteMenu.isShowing()) {
				mRemoteMenu.closeMenu();
			}
		}
	}

	/**
	 * TVPos is the device index, the same value used as the menu id above.
	 */
	public void playDlna(int TVPos) {
		DeviceItem tvItem = profile.getInstance().getDeviceManage().getItem(TVPos);
		profile.getInstance().getDeviceManage().setProjectionDevice(tvItem);

		TVProjectionPlayer.getInstance().setCallBack(this);
		VideoItem item = new VideoItem();
		item.setTitle(m_tvTitleL.getText().toString());
		// The title doubles as the item id, under parent id "1".
		item.setId(m_tvTitleL.getText().toString());
		item.setParentID("1");

		Res res = new Res();
		String tvURI = mPlayUrl;
		res.setValue(tvURI);
		ProtocolInfo protocolInfo = new ProtocolInfo(new MimeType());
		res.setProtocolInfo(protocolInfo);

		item.addResource(res);

		setTVVideoURI(item);
	}
}
