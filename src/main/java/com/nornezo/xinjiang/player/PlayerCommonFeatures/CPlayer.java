/*
 * Wraps android.media.MediaPlayer behind a status-code API and posts its callbacks as UI events to
 * one listener on the main thread. createPlayer and setPlayerURL must come before start, which
 * opens the URL asynchronously. onPrepared then marks the player opened and starts play. Until
 * then, and after stop, destroyPlayer or an error, pause, seek, position and status report an
 * error, zero or stopped. The surface can arrive before or after the player, and attachDisplay
 * binds it once both exist and the surface is valid.
 */
package com.nornezo.xinjiang.player.PlayerCommonFeatures;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.nornezo.xinjiang.player.PlayerBehavior.AppBehaviorManager;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

/**
 * 播放器，基于 android.media.MediaPlayer。
 * start() 异步打开 URL：先发 START_BUFFER，打开后开始播放并发 STOP_BUFFER 和 OPEN_FINISHED；
 * seek 完成后发 STOP_BUFFER，播放结束发 PLAY_COMPLETE。事件都在主线程回调，位置单位为毫秒。
 */
public class CPlayer implements APPCommonPlayerAssetSelection, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnVideoSizeChangedListener {

	private static final String TAG = "CPlayer";

	public interface APPUIEventListener {
		VO_OSMP_RETURN_CODE onEvent(APP_UI_EVENT_ID nID, int nParam1, int nParam2, Object obj);

		VO_OSMP_RETURN_CODE onDownloadEvent(APP_UI_EVENT_ID nID, int nParam1, int nParam2, Object obj);
	}

	public enum APP_UI_EVENT_ID {
		APP_UI_EVENT_OPEN_FINISHED, APP_UI_EVENT_PLAY_COMPLETE, APP_UI_EVENT_VIDEO_ASPECT_RATIO,
		APP_UI_EVENT_VIDEO_SIZE_CHANGED, APP_UI_EVENT_VIDEO_STOP_BUFFER, APP_UI_EVENT_AUDIO_STOP_BUFFER,
		APP_UI_EVENT_VIDEO_START_BUFFER, APP_UI_EVENT_AUDIO_START_BUFFER, APP_UI_EVENT_PD_DOWNLOAD_POSITION,
		APP_UI_EVENT_PD_BUFFERING_PERCENT, APP_UI_EVENT_PROGRAM_CHANGED, APP_UI_EVENT_PROGRAM_RESET,
		APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE, APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK;

		public int getValue() {
			return ordinal();
		}
	}

	private AppBehaviorManager m_behavior = null;
	private APPUIEventListener m_listener = null;
	private MediaPlayer m_player = null;
	private SurfaceView m_view = null;
	private String m_strURL = null;
	/**
	 * Set only in onPrepared and cleared by stop, destroyPlayer and onError. While it is false the
	 * MediaPlayer may be idle or still preparing, so calls that need a prepared player are
	 * refused.
	 */
	private boolean m_bOpened = false;
	private Handler m_handler = new Handler(Looper.getMainLooper());

	public CPlayer(Context context) {
	}

	public void setBehavior(AppBehaviorManager behavior) {
		m_behavior = behavior;
	}

	public AppBehaviorManager getBehavior() {
		return m_behavior;
	}

	public void setUIListener(APPUIEventListener listener) {
		m_listener = listener;
	}

	public void createPlayer() {
		// Any earlier player is released first, so calling createPlayer twice leaves one
		// MediaPlayer in the closed state.
		destroyPlayer();
		m_player = new MediaPlayer();
		m_player.setOnPreparedListener(this);
		m_player.setOnCompletionListener(this);
		m_player.setOnErrorListener(this);
		m_player.setOnInfoListener(this);
		m_player.setOnSeekCompleteListener(this);
		m_player.setOnBufferingUpdateListener(this);
		m_player.setOnVideoSizeChangedListener(this);
	}

	public void destroyPlayer() {
		if (m_player != null) {
			m_player.release();
			m_player = null;
		}
		m_bOpened = false;
	}

	public void setPlayerURL(String url) {
		m_strURL = url;
	}

	public String getPlayerURL() {
		return m_strURL;
	}

	public void setPlayView(View view) {
		// The view must be a SurfaceView or this cast throws. A null view detaches the display.
		m_view = (SurfaceView) view;
		attachDisplay();
	}

	public void setSurfaceChangeFinished() {
		attachDisplay();
	}

	/**
	 * 视频按 SurfaceView 的大小显示，界面自己设置 SurfaceView 的大小
	 */
	public void updateToDefaultVideoSize(VO_OSMP_ASPECT_RATIO ratio) {
	}

	/**
	 * 未打开时打开 URL 并播放；已打开(暂停中)时继续播放
	 */
	public VO_OSMP_RETURN_CODE start() {
		// Both createPlayer and setPlayerURL must have run.
		if (m_player == null || m_strURL == null)
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
		// An already prepared player resumes without reopening. STOP_BUFFER is posted so the
		// listener treats any buffering as ended.
		if (m_bOpened) {
			m_player.start();
			fire(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_STOP_BUFFER, 0, 0, null);
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
		try {
			// reset returns the MediaPlayer to its idle state, where a data source may be set,
			// whatever state an earlier open or stop left it in.
			m_player.reset();
			m_player.setDataSource(m_strURL);
			attachDisplay();
			// Returns at once, and onPrepared or onError reports the outcome later.
			m_player.prepareAsync();
		} catch (Exception e) {
			voLog.d(TAG, "open " + m_strURL + " failed: " + e);
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
		}
		// Posted right after the prepare request, so in the handler queue it comes ahead of the
		// STOP_BUFFER and OPEN_FINISHED that onPrepared posts.
		fire(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_START_BUFFER, 0, 0, null);
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public void stop() {
		// The flag is cleared first, so position and status calls return stopped values from here
		// on. The MediaPlayer object is kept for a later start.
		m_bOpened = false;
		if (m_player != null)
			m_player.reset();
	}

	/**
	 * 播放中则暂停，暂停中则继续
	 */
	public VO_OSMP_RETURN_CODE pause() {
		if (!m_bOpened)
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
		// m_player is non-null here, because m_bOpened is true only between onPrepared and a reset
		// or release.
		if (m_player.isPlaying())
			m_player.pause();
		else
			m_player.start();
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * 进入后台：交还显示界面，播放状态不变
	 */
	public VO_OSMP_RETURN_CODE suspend() {
		if (m_player != null)
			m_player.setDisplay(null);
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VO_OSMP_RETURN_CODE resume(View view) {
		setPlayView(view);
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * @param pos 绝对位置，毫秒
	 */
	public VO_OSMP_RETURN_CODE seekTo(long pos) {
		if (!m_bOpened)
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
		// The int cast keeps millisecond positions exact up to about 24.8 days (2^31 ms).
		m_player.seekTo((int) pos);
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * @param fraction 在左右位置之间的比例，0 到 1
	 */
	public VO_OSMP_RETURN_CODE seekTo(float fraction) {
		long left = getLeftPosition();
		// With a duration of 120000 ms and a fraction of 0.25, the target is 0 + 0.25 × 120000 =
		// 30000 ms. For live content the right position is 0, so every fraction seeks to 0.
		return seekTo(left + (long) (fraction * (getRightPosition() - left)));
	}

	public long getCurrentPosition() {
		return m_bOpened ? m_player.getCurrentPosition() : 0;
	}

	public long getLeftPosition() {
		return 0;
	}

	/**
	 * 点播为时长；直播没有时长，为 0
	 */
	public long getRightPosition() {
		// MediaPlayer gives -1 when no duration is known, as for a live stream, and max turns that
		// into 0.
		return m_bOpened ? Math.max(m_player.getDuration(), 0) : 0;
	}

	public VO_OSMP_STATUS getPlayerStatus() {
		if (!m_bOpened)
			return VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
		return m_player.isPlaying() ? VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING : VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED;
	}

	public VO_OSMP_SRC_FLAG getPlayerSourceFlag() {
		// Reports an asynchronous open, which matches start's use of prepareAsync.
		return VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The flag is set first, so pause, seek and the position getters accept calls from here
		// on.
		m_bOpened = true;
		mp.start();
		fire(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_STOP_BUFFER, 0, 0, null);
		fire(APP_UI_EVENT_ID.APP_UI_EVENT_OPEN_FINISHED, 0, 0, null);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		fire(APP_UI_EVENT_ID.APP_UI_EVENT_PLAY_COMPLETE, 0, 0, null);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion
		// after it. The what code is forwarded, so a non-zero code makes the behaviour manager
		// request a stop.
		m_bOpened = false;
		if (m_behavior != null)
			m_behavior.processReturnCode("CPlayer play", what);
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
			fire(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_START_BUFFER, 0, 0, null);
		else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
			fire(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_STOP_BUFFER, 0, 0, null);
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		fire(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_STOP_BUFFER, 0, 0, null);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The percent value is sent as param1 of PD_DOWNLOAD_POSITION.
		fire(APP_UI_EVENT_ID.APP_UI_EVENT_PD_DOWNLOAD_POSITION, percent, 0, null);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Width and height are sent as param1 and param2.
		fire(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_SIZE_CHANGED, width, height, null);
	}

	private void attachDisplay() {
		if (m_player == null)
			return;
		// With no view, the display is set to null rather than left on an earlier surface.
		if (m_view == null) {
			m_player.setDisplay(null);
			return;
		}
		SurfaceHolder holder = m_view.getHolder();
		// 界面还没准备好时，等 surfaceChanged 里的 setSurfaceChangeFinished 再设置
		if (holder.getSurface() != null && holder.getSurface().isValid())
			m_player.setDisplay(holder);
	}

	/**
	 * 在主线程回调界面
	 */
	private void fire(final APP_UI_EVENT_ID id, final int param1, final int param2, final Object obj) {
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the runnable runs, so events still queued go to
				// whichever listener is set by then, or nowhere.
				if (m_listener != null)
					m_listener.onEvent(id, param1, param2, obj);
			}
		});
	}
}
