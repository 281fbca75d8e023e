/*
 * Plays the stream whose address arrives in the launching intent's "url" extra, using a shared
 * CPlayer and, when the download option is on, a CDownloader. It keeps a bottom control bar, a
 * seek bar, time labels and a loading overlay in step with what the player reports. All delayed UI
 * work goes through one Handler whose callback is this activity: it opens the stream, polls the
 * position every 500 ms, switches the linking and loading text, and hides the bar after 5 seconds.
 * Player callbacks arrive in onEvent and onDownloadEvent and move the local AMMF_STATE field,
 * which the play button and the gestures read to decide what to do. onPause suspends the player,
 * and the surface callbacks later resume it. Volume and window brightness are restored from
 * StoragePreference in onCreate and saved back in onDestroy, and swipes on the surface change
 * volume, brightness or position.
 */
package com.nornezo.xinjiang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.unicom.idiandian.R;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerHDMIImpl;
import com.visualon.OSMPUtils.voSurfaceView;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.xinjiang.player.PlayerBehavior.AppBehaviorManagerDelegate;
import com.nornezo.xinjiang.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.APPCommonPlayerAssetSelection;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CDownloader;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CPlayer.APP_UI_EVENT_ID;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.voLog;
import com.nornezo.xinjiang.player.PlayerSpecialFeatures.CSpecialFeatures;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.PlayerTools;
import com.nornezo.xinjiang.utils.StatisticsTools;
import com.nornezo.xinjiang.utils.StoragePreference;
import com.nornezo.xinjiang.utils.TimeTools;
import com.nornezo.xinjiang.utils.Tools;
import com.nornezo.xinjiang.utils.Util;

import java.io.IOException;

/**
 * Serves as its own SurfaceHolder callback, click listener, CPlayer UI event listener and Handler
 * callback, so the surface, the buttons, the player and the message queue all report back into the
 * shared fields below.
 */
public class BannerPlayActivity extends RootActivity implements SurfaceHolder.Callback,  View.OnClickListener,CPlayer.APPUIEventListener,Handler.Callback  
{
	/**
	 * Keys under which StoragePreference holds the player volume as a percent from 0 to 100, the
	 * window brightness the player last used, and the window brightness found on entry, which is
	 * put back on exit.
	 */
	private static final String PREF_PLAYER_VOLUME_NAME = "PLAYER_VOLUME";
    private static final String PREF_PLAYER_BRIGHTNESS_NAME = "PLAYER_BRIGHTNESS";
    private static final String PREF_SYSTEM_VOLUME_NAME = "SYSTEM_VOLUME";
    private static final String PREF_SYSTEM_BRIGHTNESS_NAME = "SYSTEM_BRIGHTNESS";
    private static final int DEFAULT_BRINESS = 40;
	private Context context;

	private static final String TAG = "Player";
	
	/*for login*/
	
	private boolean m_isLogin = false;
	
	/*for control UI*/
	RelativeLayout m_bottomBarL = null;
	RelativeLayout m_rllogo = null;
	ImageView img_logo = null;
	RelativeLayout m_rlMiddle =  null;
	ImageButton m_imgBtnPlayPauseL = null;
	ImageButton m_btnBackL = null;
	TextView m_tvTitleL = null;
	ImageButton m_btnMuteL = null;
	ImageButton m_btnBackwardL = null;
	ImageButton m_btnForwardL = null;
	ImageView m_img_play_big = null;
	TextView m_tvCurrentTimeL = null;
	TextView m_tvDurationL = null;
	RelativeLayout rlLoding = null;
	TextView m_tvPlayMsg = null;
	SeekBar m_seekBarL = null;
	SeekBar m_volumBar = null;
	TextView m_tvPlaySeekProgress;
	LinearLayout m_llLogo;
	ImageView m_imgvLogo;
	
	
	private boolean mIsMute = false;
	/**
	 * Percent that was in force before the latest change made by setVolume; unmuting restores it.
	 */
	private int mLastVolume;
	/**
	 * Volume as a percent of the music stream's maximum. initVolume fills it from the stored
	 * preference, or with DEFAULT_VOLUME when nothing is stored; a stored -1 makes initVolume read
	 * the current stream level instead. setVolume compares new values against it.
	 */
	private int mVolume = -1;
	/**
	 * Built in onCreate with this activity as its callback, so every message code below is handled
	 * by handleMessage on the main thread.
	 */
	Handler	mRefreshHandler;
	private static final int MSG_PLAYCOMPLETE = 2005;
	public static final int MSG_GET_POSITION = 101;
	public static final int MSG_CONTINUE_PLAY = 1016;
	public static final int MSG_SHOW_BIG_PLAY = 107;
	public static final int MSG_HIDE_BIG_PLAY = 109;
	public static final int MSG_WITHOUT_SHARE = 1010;
	public static final int MSG_GET_VIDEO_BACKGROUND_PIC = 1013;
	public static final int MSG_DELAYED_HIDE_BAR = 105;
	public static final int MSG_SHOW_PLAY_LOADING = 201;
	public static final int MSG_WITHOUT_SHARE_BUT_TWO_OTHERS = 1017;
	public static final int MSG_SHOW_PLAY_LINKING = 200;
	public static final int MSG_DELAYED_OPEN = 104;
	public static final int MSG_DELAYED_OPEN_EXT = 103;
	public static final int MSG_GET_BUFFERINGPERCENT = 102;
	public static final int TYPE_SET_COUNT = 210;
	/**
	 * Delay in milliseconds before MSG_DELAYED_HIDE_BAR hides the bottom bar; each click restarts
	 * it.
	 */
	public static final int DELAYMILLIS_HIDE_BAR = 5000;
	public static final int MSG_DELAYED_ORIENTATION =106;
	/**
	 * Volume percent used when no value has been stored yet.
	 */
	public static final int DEFAULT_VOLUME = 40;
	private static final int TITLE_MAX_L_LINE = 1014;
	private static final int TITLE_MAX_P_LINE = 1015;
	/**
	 * Set in onPause after the player is suspended. surfaceCreated resumes the player and clears
	 * it, and surfaceDestroyed keeps the play view attached while it is set.
	 */
	private boolean m_isResume = false;
	/**
	 * Tracks whether the surface exists; doUpdateUI polls the player only while this is true.
	 */
	private boolean m_isSurfaceCreated = false;
	/**
	 * Becomes true once playerStart gets past its return-code checks; onPause suspends the player
	 * only when it is set.
	 */
	private boolean m_isPlayerRun = false;
	/**
	 * Set by the behavior manager's stop event. While it is set, playerStart does nothing and
	 * surfaceCreated does not resume. The continue and pause events clear it, and so does a play
	 * press after completion.
	 */
	private boolean m_isAppStop = false;
	/**
	 * Set by stopVideo. It is cleared when the open finishes, or at once for sources that open
	 * synchronously. While set, it blocks both the position polling and the resume in
	 * surfaceCreated.
	 */
	private boolean m_isPlayerStop = false;
	/**
	 * createPlayer is called only once per activity; after that, each new open first stops the
	 * previous video.
	 */
	private boolean m_isPlayerCreated = false;
	/*for player control*/
	private static final int SEEK_STEP = 20 * 1000;
	private int m_nVideoWidth = 0;
	private int m_nVideoHeight = 0;
	/**
	 * Right and left edges of the playable range, in ms, as reported by the player. doUpdateUI and
	 * the scroll gesture refresh them, and the button seeks and endGesture measure positions
	 * against them.
	 */
	private long m_nMaxTime = 0;
	private long m_nCurrentTime = 0;
	private long m_nMinTime = 0;
	private int HAND_FORWARD_OFFSET = 0;
	private boolean mKeyHolding = false;
	private AudioManager mAudioManager;
	/**
	 * Music stream level captured at the start of a volume swipe. It is -1 between gestures, so
	 * the next swipe captures the level again.
	 */
	int mGestureVolume = -1;
	private int mTotalVolume;
	/**
	 * Counts the horizontal scroll updates in the current gesture; endGesture seeks only when it
	 * is above zero, then resets it.
	 */
	private int mSeektime = 0;
	/**
	 * Window brightness captured at the start of a brightness swipe; -1 between gestures.
	 */
	private float mBrightness = -1f;
	/**
	 * Cleared while the player is buffering. It gates the forward and back buttons and the
	 * horizontal seek swipe.
	 */
	private boolean isGestureSeek = true;
	
	/**
	 * onDestroy turns off HDMI detection through this only when it is non-null.
	 */
	private static VOCommonPlayerHDMIImpl m_HDMIStateCheck = null;
	/*for voSurfaceView control*/
	private voSurfaceView m_svMain = null;
	private SurfaceHolder m_shMain = null;
	/*for player status*/
	private APPCommonPlayerAssetSelection m_asset = null;
	private CPlayer m_cPlayer = null;
	private CSpecialFeatures m_cSpecialPlayer = null;
	private AppBehaviorManager m_abManager = null;
	private CDownloader m_cDownloader = null;
	private VO_OSMP_ASPECT_RATIO m_nAspectRatio = VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;
	/**
	 * Local view of playback. openFileStr sets PREPARING, onPrepared then moves to STARTED,
	 * pausing swaps STARTED and PAUSED, stopPlayback sets STOPPED, and a completion event sets
	 * PLAYCOMPLETED.
	 */
	AMMF_STATE m_PlayerState = AMMF_STATE.IDLE;
	public String m_strURL;
	/**
	 * Address read from the intent's "url" extra; every MSG_DELAYED_OPEN opens this value.
	 */
	private String url = "";
	/**
	 * Duration in ms recorded by onPrepared; zeroed on every open and when a stopped player is
	 * reset to IDLE.
	 */
	long m_lDuration = 0;
	/**
	 * Counts the polls in which the right edge is not past the left edge, as happens when no
	 * duration is known.
	 */
	private long mLiveTime = 0;
	enum AMMF_STATE
	{
		IDLE,
		INITIALIZED,
		PREPARING,
		PREPARED,
		STARTED,
		PAUSED,
		STOPPED,
		PLAYCOMPLETED;
	}
	/**
	 * Starts at 0, which equals neither Configuration.ORIENTATION_PORTRAIT nor
	 * ORIENTATION_LANDSCAPE, so until it is set, both the landscape branch in setSurfaceSize and
	 * the portrait branch in onScroll are skipped.
	 */
	private int m_iCurOrientation = 0;	

	/**
	 * Runs each queued UI message on the main thread. It returns false for every code, and codes
	 * without a case, such as TYPE_SET_COUNT, are dropped.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{

		switch(msg.what)
		{
			
			case MSG_GET_BUFFERINGPERCENT:
			{
				
				// Only clears any pending copies of this message; nothing else is done for it.
				mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);
				break;
			}		

			case MSG_PLAYCOMPLETE:
			{
				// When the loop option's selection is 0, the video is stopped. Any other selection
				// leaves the player as it is.
				if(m_abManager.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_LOOP_ID.getValue()).getSelect() == 0)
				{
					stopVideo();
				}
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);//取消延时隐藏底部栏
				// Shows the bar without scheduling a hide, so the controls stay up after playback
				// completes.
				switchBarDisplay(true,false);
				m_rllogo.setVisibility(View.VISIBLE);
				break;
			}
			case MSG_GET_POSITION:
			{
				// Removing pending copies before re-posting keeps a single polling chain; without
				// this, each extra send would start another chain that fires every 500 ms.
				mRefreshHandler.removeMessages(MSG_GET_POSITION);
				if(m_cPlayer != null)
				{
					doUpdateUI();
					// Re-arms itself every 500 ms while a player exists. The chain stops only when
					// MSG_GET_POSITION is removed by stopPlayback, onCompletion, the back buttons
					// or onDestroy.
					mRefreshHandler.sendEmptyMessageDelayed(MSG_GET_POSITION, 500);
					
				}
				break;
			}
			case MSG_DELAYED_OPEN:
			{
				try
				{
					// Exceptions are printed and dropped, so a failed open leaves the UI as
					// openFileStr left it.
					openFileStr(url);
				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				break;
			}			
			case MSG_SHOW_PLAY_LINKING:
			{
				
				// Shows the overlay with the linking text. If nothing cancels it within another 5
				// s, MSG_SHOW_PLAY_LOADING switches it to the loading text. openFileStr posts this
				// message 2 s after it starts, so the loading text appears 7 s in.
				rlLoding.setVisibility(View.VISIBLE);
				
				m_rllogo.setVisibility(View.GONE);
				m_tvPlayMsg.setText(R.string.player_url_link_msg);
				m_img_play_big.setVisibility(View.GONE);

				mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_LOADING, 5000);
				break;
			}	
			case MSG_SHOW_PLAY_LOADING:
			{
				rlLoding.setVisibility(View.VISIBLE);
				m_tvPlayMsg.setText(R.string.player_url_loading_msg);
				m_img_play_big.setVisibility(View.GONE);
				break;
			}	
			case MSG_SHOW_BIG_PLAY:
			{
				if( m_img_play_big !=null )
				{	
					// Clears the title and cancels the pending linking and loading messages; the
					// big play image's visibility is left as it is.
					Util.resetText(m_tvTitleL, "", TITLE_MAX_L_LINE);
					mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
					mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
				}
				break;
			}
			case MSG_HIDE_BIG_PLAY:
			{
				if( m_img_play_big !=null )
				{	
					
					m_img_play_big.setVisibility(View.GONE);
				}
				break;
			}
			
			case MSG_DELAYED_ORIENTATION:
			{
				// Lifts any fixed orientation so the sensor decides again.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			}
			case MSG_DELAYED_HIDE_BAR:
			{
				switchBarDisplay(false,true);
				break;
			}
		}
		return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
		 // Android accepts a window feature request only before the content view is set, so this
		 // call must stay ahead of setContentView.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);	 
		 setContentView(R.layout.bannerplay);
		 context = this;
		 // The handler has to exist before initPlayer, which posts the first MSG_DELAYED_OPEN on
		 // it.
		 mRefreshHandler = new Handler(this);
		 
		 StatisticsTools.sendPgy(BannerPlayActivity.this);
		 
		// Order matters here. initView finds the views that initVolume and setSurfaceSize use, and
		// initPlayer attaches the surface callback and schedules the open.
		initView();
		initPlayer();	
		initVolume();
		initBrightness();
		setSurfaceSize();
		// The surface's touch listener reads this field only when a touch arrives, so creating it
		// last is enough.
		mGestureDetector = new GestureDetector(this, new PlayerGestureListener());
	}
	
	/*for control event*/
	  @Override
	    public void onClick(View v) {
	        
	        // Every click restarts the 5 s auto-hide; some cases below cancel it again to keep the
	        // bar up.
	        mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
	        mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR,
	                DELAYMILLIS_HIDE_BAR);
	        switch (v.getId()) {
	            // Stops playback, clears the controls and closes the activity.
	            case R.id.btnBackL:
	               
	                mRefreshHandler.removeMessages(MSG_GET_POSITION);
	                stopPlayback();
	                onClickStopButton();
	                finish();
	                break;
	            // Stops playback and pops the current panel instead of finishing the activity.
	            case R.id.btnBackP:
	                
	                mRefreshHandler.removeMessages(MSG_GET_POSITION);
	                stopPlayback();
	                PanelManage.getInstance().PopView(null);
	                break;
	            case R.id.btnPlayL:
	            case R.id.btnPlayP:
	            {
	                            	
	                output("btnPlayP onclick");
	                
	               
                	playOrNot();
	                break;
	            }
	            // Falls through into btnStopP after cancelling the auto-hide, so the bar stays
	            // visible after a stop.
	            case R.id.btnStopL:
	                mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
	            case R.id.btnStopP:
	                                
	                onClickStopButton();
	                break;
	            case R.id.btnMuteL:
	            
	                // Cancels the auto-hide, then flips the mute flag and applies it through
	                // setMute.
	                mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
	            	 mIsMute = !mIsMute;
	            	 setMute(mIsMute);
	                break;
	            case R.id.btnBackwardL:
	            {
	               
	                mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
	                mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR,
	                        DELAYMILLIS_HIDE_BAR);
	                if(isGestureSeek){
		               	// Works in ms relative to the left edge and clamps at 0, then seeks by the
		               	// fraction of the range. For example, with min 0, max 600000 and position
		               	// 100000, the target is 80000, the seek point is about 0.133 and the bar
		               	// shows 13.
		               	m_nCurrentTime = m_cPlayer.getCurrentPosition () - m_nMinTime;		          
		                m_nCurrentTime -= SEEK_STEP;
		                if(m_nCurrentTime < 0) m_nCurrentTime = 0;
		                long nDuration = m_nMaxTime - m_nMinTime;
		       			float seekpoint = ((float)m_nCurrentTime) / nDuration;
		       			m_cPlayer.seekTo(seekpoint);
		       			
		       			long nPos = m_nCurrentTime;
		 				if(nDuration > 0)
		 				{				
		 					// The seek bar works on a 0 to 100 scale, so progress is the percent
		 					// of the range.
		 					int progress = (int)(100*nPos/nDuration);				
		 					m_seekBarL.setProgress(progress);	

		 				}
	                }
	                break;
	            }
	            case R.id.btnForwardL:
	            {
	           
	                mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
	                mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR,
	                        DELAYMILLIS_HIDE_BAR);
	                if(isGestureSeek){
	                	// The target is the position plus 20 s, relative to the left edge. For
	                	// example, with a range of 600000 ms and position 590000, the target
	                	// 610000 is past the end, so nothing happens.
	                	m_nCurrentTime = m_cPlayer.getCurrentPosition () - m_nMinTime;
	                	m_nCurrentTime += SEEK_STEP;
	                	// A step forward that would pass the end of the range is ignored.
	                	if(m_nCurrentTime <= m_nMaxTime - m_nMinTime)
	                	{
	    	                long nDuration = m_nMaxTime - m_nMinTime;
	    	       			float seekpoint = ((float)m_nCurrentTime) / nDuration;
	    	       			m_cPlayer.seekTo(seekpoint);
							long nPos = m_nCurrentTime;
			 				if(nDuration > 0)
			 				{				
			 					int progress = (int)(100*nPos/nDuration);
			 					m_seekBarL.setProgress(progress);		
			 				}	                		
                		}
	                }
	                break;
	            }

	            case R.id.img_play_big:
	            {

	            	// Hides the big play image, then runs the same play logic as the bar button.
	            	m_img_play_big.setVisibility(View.GONE);
	            	onClickPlayButton();
	            	break;	                	
	            }
	        }
	    }
	    /**
	     * First syncs m_PlayerState with the player's real status when the local state is STARTED
	     * or PAUSED, then acts on it. IDLE opens after 200 ms, STARTED pauses, STOPPED only resets
	     * to IDLE so the next press opens, and PLAYCOMPLETED reopens.
	     */
	    private void onClickPlayButton()
	    {

	    	mRefreshHandler.sendEmptyMessage(MSG_HIDE_BIG_PLAY);

	        if (m_PlayerState == AMMF_STATE.STARTED
	                || m_PlayerState == AMMF_STATE.PAUSED) {

	            if (m_cPlayer.getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {

	                m_PlayerState = AMMF_STATE.STARTED;

	            } else if (m_cPlayer.getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED) {

	                m_PlayerState = AMMF_STATE.PAUSED;
	            }
	        }
	        output("player state = "+m_PlayerState);
	        switch (m_PlayerState) {
	            case IDLE:
	            {
	                output("onClick,but_open:begin");

	                mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN,200);
	                output("onClick,but_open:End");
	                break;
	            }
	            case STARTED:
	            {
	                if (m_cPlayer != null) {
	                    output("onClick,but_pause:begin");
	                    
	                    m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_play_selector);
	                    m_PlayerState = AMMF_STATE.PAUSED;
	                    m_cPlayer.pause();
	                    output("onClick,but_pause:end");

	                }
	                // Shows the bar without auto-hide while paused, so the controls stay on
	                // screen.
	                switchBarDisplay(true, false);
	                break;
	            }
	            case STOPPED:
	            {
	                output("onClick,but_play:begin");
	                if (m_cPlayer != null) {
	                	
						m_lDuration = 0;
	                    // Moves back to IDLE without opening; the next press takes the IDLE branch
	                    // and schedules the open.
	                    m_PlayerState = AMMF_STATE.IDLE;	
	                    output("onClick,but_play:end");
	                }
	                
	                break;
	            }
	            case PAUSED:
	            {
	                output("onClick,PAUSED:begin");

	                if (m_cPlayer != null) {	          	
	                	// Returns to STARTED with the pause icon. The bar is then shown with
	                	// auto-hide, unlike the pause branch, which keeps it up.
	                	m_PlayerState = AMMF_STATE.STARTED;
	                	m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_pause_selector);	                    
	                    m_cPlayer.pause();
	                    output("onClick,PAUSED:end");

	                }
	                switchBarDisplay(true, true);
	                break;
	            }
	            case PLAYCOMPLETED:
	            {
	            	// Clears the app-stop flag first so that playerStart, reached through
	            	// openFileStr, will actually start the player.
	            	m_isAppStop = false;
	            	mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN,200);
	            	break;
	            }
	        }
	    }
	    private void onClickStopButton()
	    {
	    	
	    	// Resets the time labels, the play icon and both seek bar progresses to zero before
	    	// stopping. It also passes false to PlayerTools.controlBackLight.
	    	m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
			
			m_tvDurationL.setText(TimeTools.stringForTime(0));		
			m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_play_selector);	
			
			m_seekBarL.setProgress(0);
			m_seekBarL.setSecondaryProgress(0);
			stopPlayback();
	        PlayerTools.controlBackLight(this, false);
	    }

	    
	    /**
	     * Public entry point that runs the same logic as the play buttons.
	     */
	    public void playOrNot()
	    {
	    	onClickPlayButton();
	    }
	    
	    @SuppressLint("DefaultLocale")
	    protected void stopPlayback() 
	    {
				m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
				
				m_tvDurationL.setText(TimeTools.stringForTime(0));
	
	        if (m_PlayerState != AMMF_STATE.IDLE) {

	            m_PlayerState = AMMF_STATE.STOPPED;

		        m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_pause_selector);

	            stopVideo();

	            output("onClick,but_stop:end");
		        PlayerTools.controlBackLight(this, false);
	            mRefreshHandler.removeMessages(MSG_GET_POSITION);
	            mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);
	        }
	    }

	    
	    
	    /**
	     * Pauses if playing, then suspends a player that has been started. m_isResume tells
	     * surfaceCreated to resume it when the surface comes back. super.onPause runs last.
	     */
	    @Override
		protected void onPause()
		{
	    	output("onPause " + m_isPlayerRun);
	    	if(m_PlayerState == AMMF_STATE.STARTED)
	    	{
	    		onPlayerStopBackground();
	    	}
			if(m_isPlayerRun)
	    	{
				VO_OSMP_RETURN_CODE ret = m_cPlayer.suspend();//call suspend
				voLog.d(TAG, "CPlayer suspend() " + ret);
				m_isResume = true;
	    	}
			super.onPause();
		}
	    
		@Override
		protected void onDestroy() 
		{
			output("Destory");
	    	// Saves the current stream level as a percent. For example, level 9 of 15 is stored as
	    	// 60, which initVolume will apply on the next launch.
	    	mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)  * 100 / mTotalVolume;
	    	
	    	output("记忆音量" +mVolume);
	    	StoragePreference.ShareInstance().put(PREF_PLAYER_VOLUME_NAME, "" + mVolume);
        	// Saves the brightness the player ended with and restores the one found on entry,
        	// before the window goes away.
        	endBrightness();
	    	if(mRefreshHandler != null)
			{
				
				// Removes every pending message so no open, poll or hide runs against a torn-down
				// player.
				mRefreshHandler.removeCallbacksAndMessages(null);
			}
			
			stopVideo();
			
			// Destroys the player only after stopVideo has stopped it and closed the downloader.
			uninitPlayer();
			if(m_HDMIStateCheck != null)	
				m_HDMIStateCheck.enableHDMIDetection(this, false);	
			super.onDestroy();			
		}

	 	/**
	 	 * Finds the control views, registers this activity as the click listener, and sets the
	 	 * starting labels and bars. The 30 set on the volume bar is always overwritten by
	 	 * initVolume.
	 	 */
	 	private void initView()
	 	{
	 		m_bottomBarL = (RelativeLayout) findViewById(R.id.rlBottomL);	 		
	 		m_rllogo = (RelativeLayout) findViewById(R.id.rlLogo);
			img_logo = (ImageView) findViewById(R.id.img_logo);
			m_rlMiddle = (RelativeLayout) findViewById(R.id.rlMiddle);
			m_imgBtnPlayPauseL = (ImageButton) findViewById(R.id.btnPlayL);
			m_imgBtnPlayPauseL.setOnClickListener(this);	
			m_llLogo = (LinearLayout) findViewById(R.id.llLogo);
			m_imgvLogo = (ImageView) findViewById(R.id.imgvLogo);			
			m_tvPlaySeekProgress = (TextView) findViewById(R.id.tvPlaySeekProgress);
			m_btnBackL = (ImageButton) findViewById(R.id.btnBackL);
			m_btnBackL.setOnClickListener(this);
			m_tvTitleL = (TextView) findViewById(R.id.tvTitleL);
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
			m_tvDurationL = (TextView) findViewById(R.id.tvDurationL);
			m_tvDurationL.setText(TimeTools.stringForTime(0));
			rlLoding = (RelativeLayout) findViewById(R.id.rlLoding);
			rlLoding.setVisibility(View.GONE);
			m_tvPlayMsg = (TextView) findViewById(R.id.tvPlayMsg);
			m_seekBarL = (SeekBar) findViewById(R.id.seekBarL);
			m_seekBarL.setOnSeekBarChangeListener(m_listenerSeekBar);
			m_seekBarL.setProgress(0);	
			m_seekBarL.setSecondaryProgress(0);
			m_volumBar = (SeekBar) findViewById(R.id.volumBar);
			m_volumBar.setOnSeekBarChangeListener(m_listenerVolumeBar);
			m_volumBar.setProgress(30);	
			m_volumBar.setSecondaryProgress(0);
		
	 	}
	 	/**
	 	 * Pauses a playing player and shows the bar without auto-hide. Does nothing unless the
	 	 * state is STARTED, and any exception is only logged.
	 	 */
	 	public void onPlayerStopBackground()
		{
	 		output("onPlayerStopBackground");
	 		if(m_cPlayer != null)
			{
	 			try
	 			{
		 			if(m_PlayerState == AMMF_STATE.STARTED)
					{
		 				m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_play_selector);
						m_PlayerState = AMMF_STATE.PAUSED;
						output("mMediaPlayer.pause()");						
						m_cPlayer.pause();
						switchBarDisplay(true, false);
					}
	 			}
	 			catch (Exception ex)
	 			{
					output("onPlayerStopBackground ex msg" + ex.getMessage());

	 			}
			}

		}
	 	/**
	 	 * Reuses the CPlayer kept by CommonFunc, or builds one from the appcfg.xml in the user
	 	 * path and stores it for later screens. The behavior delegate and UI listeners are set on
	 	 * every launch. The open is scheduled 500 ms later, once the "url" extra has been read.
	 	 */
	 	private void initPlayer()
		{
			
			createPorSurface();
			//get player object
			m_cPlayer = CommonFunc.getCPlayer();
			if(m_cPlayer == null)
			{
				AppBehaviorManager abManager = new AppBehaviorManagerImpl(this);
				String filePath = CommonFunc.getUserPath(this) + "/appcfg.xml";
				abManager.loadCfgFile(filePath);
				m_cPlayer = new CPlayer(this);
				m_cPlayer.setBehavior(abManager);	
				CommonFunc.setCPlayer(m_cPlayer);
			}
			// init parameters
			m_abManager = m_cPlayer.getBehavior();
			m_abManager.setDelegate(abManagerDelegate);	
			m_cPlayer.setUIListener(this);		
			//download
			m_cDownloader = CommonFunc.getCDownloader();
			if(m_cDownloader != null)
				m_cDownloader.setUIListener(this);
			
			Bundle bd = this.getIntent().getExtras();
			if(bd != null)
			{
				if(bd.containsKey("url"))
				{
					url = bd.getString("url");
				}
			}
			
			mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 500);
		}
		/**
		 * Posts the linking message at 2 s before validating. An invalid address, or a finishing
		 * activity, returns with that message still pending, so the linking overlay appears; a
		 * valid address cancels it. The previous video is stopped before the new URL is set, and
		 * the player is created on the first use only.
		 */
		private void openFileStr(String str) throws IllegalArgumentException,
			IllegalStateException, IOException 
		{
			
			mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
			mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
			mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_LINKING, 2000);
			boolean bValid = PlayerTools.isInputTextValid(str);
			if (!bValid||isFinishing())
			{					
				return;
			}
	        m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_pause_selector);
	        m_PlayerState = AMMF_STATE.STARTED;	        
			mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
			mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
			m_strURL = str;

			if (m_isPlayerCreated)
				stopVideo();
			
			m_cPlayer.setPlayerURL(str);//URL SOURCE 
			
			if (!m_isPlayerCreated) 
			{
				m_cPlayer.createPlayer();
				m_isPlayerCreated = 	true;
			}
			
			playerStart();
			
			// Set after playerStart returns; the open-finished event later moves the state to
			// STARTED through onPrepared.
			m_PlayerState = AMMF_STATE.PREPARING;	
	        m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
	        m_tvDurationL.setText(TimeTools.stringForTime(0));	
			m_lDuration = 0;
			
		}	
		/**
		 * Skips null text so callers can log freely.
		 */
		protected void output(String strLog)
		{
			if (strLog != null) 
			{
				MyLog.Logi(TAG, strLog);
			}
		}

		/**
		 * Sizes the middle area to the screen width, with a 16:9 height plus 44 dp. For example, a
		 * width of 1080 gives 607 plus 44 dp, which is 739 px at density 3. In landscape the
		 * height becomes the full screen height.
		 */
		private void setSurfaceSize()
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_rlMiddle.getLayoutParams();

	        int nScreenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
	        int nScreenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

				lp.height = nScreenWidth*9/16+Tools.dip2px(getBaseContext(), 44f);

			// Landscape uses the full screen height.
			if(m_iCurOrientation == Configuration.ORIENTATION_LANDSCAPE){
				lp.height = nScreenHeight;
			}
			lp.width = nScreenWidth;	
			m_rlMiddle.setLayoutParams(lp);
			MyLog.e("video width = " + lp.width + " height="+lp.height);
		}
		
		/**
		 * Applies the width and height to the surface view's layout; x and y are only logged. The
		 * small-size branch, with both sides at 1 or less, also logs the result.
		 */
		public void SetSurfaceRect(int x,int y,int w,int h)
		{

			 if(w <= 1 && h <= 1)
			 {
				 RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_svMain.getLayoutParams();
				 lp.width = w;
				 lp.height = h;

				
				 m_svMain.setLayoutParams(lp);

				 output("[0]x="+x+"y="+y+"w="+lp.width+"h="+lp.height);
			 }
			 else
			 {
				
		        RelativeLayout.LayoutParams  lp = (RelativeLayout.LayoutParams) m_svMain.getLayoutParams();
		        lp.width = w;
		        lp.height = h;
		        
		        m_svMain.setLayoutParams(lp);
				
			 }
		}
		
		
		/**
		 * Wires the surface's touches into the gesture detector. When the detector does not
		 * consume an event and that event is ACTION_UP, endGesture commits any seek and schedules
		 * the badge to hide. The holder gets this activity as its callback and an RGBA_8888
		 * format.
		 */
		public void createPorSurface()
		{
			output("createPorSurface");	
			m_svMain = (voSurfaceView) findViewById(R.id.surface1);
			m_svMain.setClickable(true);
			m_svMain.setOnTouchListener(new View.OnTouchListener() 
			{
				public boolean onTouch(View v, MotionEvent event) 
				{
					boolean retVal = mGestureDetector.onTouchEvent(event);
					if (!retVal)
					{
						switch (event.getAction() & MotionEvent.ACTION_MASK)
						{
							case MotionEvent.ACTION_UP:
								endGesture();
								break;
						}
						retVal = false;
				
					}
					return retVal;
				}
			});  			
			if(m_svMain != null)
				m_svMain.setVisibility(View.VISIBLE);
			
	        getWindow().setFormat(PixelFormat.UNKNOWN);
	        m_shMain = m_svMain.getHolder();
	        m_shMain.addCallback(this);
	        m_shMain.setFormat(PixelFormat.RGBA_8888);	

		}


		/**
		 * Tells the player the surface change has finished.
		 */
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			output("surfaceChanged");
			m_cPlayer.setSurfaceChangeFinished();
		}

		
		/**
		 * Resumes the player on the new surface only after a suspend, and only when neither
		 * stopVideo nor the behavior manager has stopped it.
		 */
		public void surfaceCreated(SurfaceHolder holder) 
		{
			output("surfaceCreated");
			
			if(!m_svMain.getHolder().getSurface().isValid())
			{
				output("surfaceCheck  surfaceCreated,Surface is invalid");
			}
			
			m_isSurfaceCreated = true;

			if(!m_isPlayerStop && !m_isAppStop && m_isResume) //call resume after call suspend
			{
				m_cPlayer.resume(m_svMain);
				m_isResume = false;	
				
			}
		}

		
		/**
		 * Detaches the play view unless a suspend is pending. While suspended, the view stays set
		 * so resume can reuse it.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) 
		{
			
			output("surfaceDestroyed");	
			
			m_isSurfaceCreated = false;	
			
			if(!m_isResume)
				m_cPlayer.setPlayView(null);	
		}
		
		/**
		 * Must run after initView, because it sets the volume bar. A stored percent is applied to
		 * the music stream; for example, 40% of a maximum of 15 gives level 6. A stored -1 instead
		 * reads the current level, which is forced to 0 when the ringer is silent or on vibrate.
		 */
		private void initVolume() 
		{     
			mAudioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);		
			
			mTotalVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			
	    	String volumeStr = StoragePreference.ShareInstance().get(PREF_PLAYER_VOLUME_NAME);
	    	if(volumeStr != null && volumeStr.length() > 0)
	    	{
	    		mVolume =Integer.parseInt(volumeStr);
	    		
	    	}
	    	else
	    	{
	    		mVolume = DEFAULT_VOLUME;
	    	}
	    	
	    	output("读取记忆音量" +mVolume);
	    	if(mVolume == -1)
	    	{
	    		mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)  * 100 / mTotalVolume;
	    		if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
	    		{
		        	
		            mVolume = 0;
		            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		            
	        	}
	    	}
	    	else
	    	{
	    		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume*mTotalVolume/100, 0); 
	    	}
	    	m_volumBar.setProgress(mVolume);

		}
		 /**
		  * Muting sets volume 0; unmuting restores the percent saved in mLastVolume.
		  */
		 public void setMute(boolean mute)
		 {
		        if (mute) 
		        { 
		        	setVolume(0);  
		        }

		        else 
		        {
		        	setVolume(mLastVolume); 
		        }
		 }

		 /**
		  * Clamps to 0 to 100 and sets the stream to that share of its maximum. It then reads the
		  * level back, so mVolume holds what the stream really took. For example, 50% of a maximum
		  * of 15 sets level 7, which reads back as 46. The mute icon follows the requested value.
		  */
		 public void setVolume(int aVolume)
		 {
		        if (aVolume <= 0) aVolume = 0;
		        if (aVolume > 100) aVolume = 100;
		        // The equality check ends a feedback loop. setProgress below fires
		        // m_listenerVolumeBar, which calls back here with the value mVolume already holds, so
		        // nothing more happens.
		        if (mVolume != aVolume)
		        {	
		            AudioManager manager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);	
		            manager.setStreamVolume(AudioManager.STREAM_MUSIC,  mTotalVolume * aVolume/100, AudioManager.FLAG_PLAY_SOUND);
		            mLastVolume = mVolume;
		            mVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC)  * 100 / mTotalVolume;
		            mIsMute = mVolume == 0;

		            if(aVolume ==  0)
		            {
		            	m_btnMuteL.setBackgroundResource(R.drawable.player_land_volume_mute);
		            }
		            else
		            {
		            	m_btnMuteL.setBackgroundResource(R.drawable.player_land_volume);
		            	mIsMute = false;
		            }
		            output("setVolume m_volumBar.setProgress" + mVolume);
		        	m_volumBar.setProgress(mVolume);
		        }
		 }
		 /**
		  * Flips on every switchBarDisplay call, whichever branch runs.
		  */
		 boolean m_bShowBottomBar = true;
		 /**
		  * Hides the bar only when the flag is set and isShow is false. Every other call shows the
		  * bar, and re-arms the 5 s hide when isAutoHide is true. Because the flag flips on each
		  * call, two show calls in a row leave it false, and a hide request after that takes the
		  * show branch.
		  */
		 public void switchBarDisplay(boolean isShow, boolean isAutoHide)
		 {

			if (m_bShowBottomBar&& !isShow ) 
			{
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				m_bottomBarL.setVisibility(View.GONE);
			}
			else 
			{
				mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
				if(isAutoHide)
		        mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR,DELAYMILLIS_HIDE_BAR);                                                    
                m_bottomBarL.setVisibility(View.VISIBLE);	
			}		
			m_bShowBottomBar = !m_bShowBottomBar;

		}

		 @Override
		 public boolean onTouchEvent(MotionEvent event) 
		 {
			 // A lift that no child consumed goes through the bar switch with auto-hide, which
			 // toggles the bar in line with the flag.
			 if (event.getAction() == MotionEvent.ACTION_UP ) 
			 {     		      	
				 switchBarDisplay(false, true);
		     }	
			 
			 return super.onTouchEvent(event);
		 }
	
		    
		
		/**
		 * 手势结束
		 */
		private void endGesture() {
		    // Clears the per-gesture volume and brightness baselines so the next swipe reads them
		    // again. If a horizontal scroll set seekvalue, it seeks by its fraction of the range;
		    // for example, 300000 of 600000 gives 0.5. The badge is hidden 500 ms later.
		    mGestureVolume = -1;
		    mBrightness = -1f;
		    if (mSeektime > 0) 
		    {

				long nDuration = m_nMaxTime - m_nMinTime;
				float seekpoint = ((float)seekvalue) / nDuration;
				m_cPlayer.seekTo(seekpoint);
		    }
		    mSeektime = 0;

		    mDismissHandler.removeMessages(0);
		    mDismissHandler.sendEmptyMessageDelayed(0, 500);
		}		
		 
		/**
		 * On the first call of a gesture, it captures the stream level and shows the volume badge.
		 * The new level is the maximum times the swipe fraction plus that baseline, clamped to the
		 * range. For example, a maximum of 15, a baseline of 6 and a fraction of 0.2 give level 9,
		 * shown as 60%.
		 */
		private void onVolumeSlide(float percent) 
		{
	        if (mGestureVolume == -1) 
	        {

	        	mGestureVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);


	            if (mGestureVolume < 0) mGestureVolume = 0;
	        	m_imgvLogo.setImageResource(R.drawable.video_volumn_bg);
		        m_llLogo.setVisibility(View.VISIBLE);
	        }
	 
	        int index = (int) (mTotalVolume * percent) + mGestureVolume;
	        if (index > mTotalVolume)
	            index = mTotalVolume;
	        else if (index < 0) 
	            index = 0;

	        // 变更声音

	        
	        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_PLAY_SOUND);

	        // 变更进度条
	        int volumePercent = index * 100 / mTotalVolume;

	        m_tvPlaySeekProgress.setText(volumePercent + "%");
	        // Passes the same percent to setVolume, which stores it, updates the mute icon and
	        // moves the volume bar.
	        setVolume(volumePercent);
		}
		
		/**
		 * On the first call, it reads the window brightness. The window's default of -1, or any
		 * other value at or below 0, becomes 0.5. The swipe fraction is added to that baseline and
		 * clamped by setBrightness; for example, 0.5 plus 0.2 shows 70%.
		 */
		private void onBrightnessSlide(float percent) {
		    if (mBrightness < 0) 
		    {
		        mBrightness = getWindow().getAttributes().screenBrightness;
		        if (mBrightness <= 0.00f)
		            mBrightness = 0.50f;
		        if (mBrightness < 0.01f)
		            mBrightness = 0.01f;	        
		    	m_imgvLogo.setImageResource(R.drawable.player_brightness_bg);
				m_llLogo.setVisibility(View.VISIBLE);
		        
		    }
	 
		    mBrightness = setBrightness(mBrightness + percent);
		    
		    int brightnessPercent = (int)(mBrightness * 100);
		    m_tvPlaySeekProgress.setText(brightnessPercent + "%");
		}
	 
		/**
		 * Records the window brightness found on entry under the system key, then applies the
		 * stored player brightness if it is above 0.
		 */
		private void initBrightness()
		{
			WindowManager.LayoutParams lpa = getWindow().getAttributes();
		    StoragePreference.ShareInstance().put(PREF_SYSTEM_BRIGHTNESS_NAME,lpa.screenBrightness);

			float brightness = 0;
			String brightStr = StoragePreference.ShareInstance().get(PREF_PLAYER_BRIGHTNESS_NAME);
	    	if(brightStr != null && brightStr.length() > 0)
	    	{
	    		brightness =Float.parseFloat(brightStr);
	    		
	    	}

	    	if(brightness > 0)
	    	{
			    setBrightness(brightness);
			    
	    	}
		}
		/**
		 * Saves the current window brightness as the player's brightness, then restores the value
		 * recorded on entry. If that value is not above 0, as with the window's default of -1, the
		 * current setting stays.
		 */
		private void endBrightness()
		{
			float brightness = getWindow().getAttributes().screenBrightness;
	    	StoragePreference.ShareInstance().put(PREF_PLAYER_BRIGHTNESS_NAME, "" + brightness);

			brightness = 0;
			String brightStr = StoragePreference.ShareInstance().get(PREF_SYSTEM_BRIGHTNESS_NAME);
	    	if(brightStr != null && brightStr.length() > 0)
	    	{
	    		brightness =Float.parseFloat(brightStr);
	    		
	    	}	    	
	    	if(brightness > 0)
	    	{
			    setBrightness(brightness);
			    
	    	}
		}
		
		/**
		 * Clamps to the range 0.01 to 1.0, applies the value to this window only and returns the
		 * clamped value, so callers keep the same number as the window.
		 */
		private float setBrightness(float brightness) 
		{	
		    WindowManager.LayoutParams lpa = getWindow().getAttributes();
		
		    if (brightness > 1.0f)
		    	brightness = 1.0f;
		    else if (brightness < 0.01f)
		        brightness = 0.01f;
		    lpa.screenBrightness = brightness;
		    getWindow().setAttributes(lpa);		
		    MyLog.e("1setBrightness: " + brightness);

		    return brightness;
		}	
		/**
		 * Download mode is on only when the download option's selection is exactly 1.
		 */
		private boolean isDownloadEnable()
		{
			return m_abManager.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOWNLOAD_ID.getValue()).getSelect() == 1;
		}
		/**
		 * Does nothing while the behavior manager has stopped playback. In download mode only the
		 * downloader is opened, and the player starts later on the manifest event. A return-code
		 * result of 1 returns early and leaves m_isPlayerRun as it was.
		 */
		private void playerStart()
		{	
			if(!m_isAppStop)
			{
				
				m_cPlayer.setPlayView(m_svMain);
				VO_OSMP_RETURN_CODE nRet;
				if(isDownloadEnable())
				{
					nRet = m_cDownloader.open(m_cPlayer.getPlayerURL(), 0, "/sdcard/SamplePlayer/Downloader");
					if(m_abManager.processReturnCode("Download open", nRet.getValue()) == 1)
						return;	
					MyLog.Logv(TAG, "Downloader is opened.");
				}
				else
				{	
					nRet = m_cPlayer.start();
					if(m_abManager.processReturnCode("CPlayer start", nRet.getValue()) == 1)
						return;	
					syncOpenPreparation();
				}		
				m_isPlayerRun = true;
			}

		}
		/**
		 * For sources that open synchronously, the open is already done when start returns. The
		 * stop flag is cleared and the asset is set here, instead of waiting for the open-finished
		 * event.
		 */
		private void syncOpenPreparation()
		{
			if(m_cPlayer.getPlayerSourceFlag() == VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC)
			{
				m_isPlayerStop = false;
				m_asset = m_cPlayer;
			}
		}

		/**
		 * Raises the stop flag first so the polling stops touching the player. It then stops the
		 * player, stops and closes any downloader, and clears the cached range and video size.
		 */
		private void stopVideo()
		{
			m_isPlayerStop = true;
			if(m_cPlayer != null)
				m_cPlayer.stop();
			if(m_cDownloader != null)
			{
				m_cDownloader.stop();
				m_cDownloader.close();
			}
			playerReset();
		}
		
		/**
		 * Destroys the player and the downloader; stopVideo is called before it everywhere in this
		 * class.
		 */
		private void uninitPlayer()
		{
			if(m_cPlayer != null)
			{
				m_cPlayer.destroyPlayer();//call PlayerDestroy
			}
			if(m_cDownloader != null)
				m_cDownloader.destroy();
		}
		
		/**
		 * Zeroes the cached video size and range so that button seeks and gestures do not use
		 * values from the previous stream.
		 */
		private void playerReset()
		{
			m_asset = null;
			m_nVideoWidth = 0;
			m_nVideoHeight = 0;
			m_nMaxTime = 0;
			m_nCurrentTime = 0;
			m_nMinTime = 0;
			m_nAspectRatio = VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;
			m_svMain.setVisibility(View.INVISIBLE);
			m_svMain.setVisibility(View.VISIBLE);
		}		
		/**
		 * Refreshes the range and position from the player, then sets the bar to the percent of
		 * the range. For example, min 0, max 600000 and position 150000 give 25. A range of zero
		 * or less only bumps mLiveTime. Negative values are negated before the labels show the
		 * position and right edge as times in seconds.
		 */
		private void doUpdateUI()
		{
	    	if(m_isSurfaceCreated && !m_isPlayerStop)
	    	{
				m_nCurrentTime = m_cPlayer.getCurrentPosition ();
				m_nMaxTime = m_cPlayer.getRightPosition();
				m_nMinTime = m_cPlayer.getLeftPosition();

				long nDuration = m_nMaxTime - m_nMinTime;
				
				long nPos = m_nCurrentTime - m_nMinTime;
				if(nDuration > 0)
				{				
					int progress = (int)(100*nPos/nDuration);
					
					m_seekBarL.setProgress(progress);
				}else
				{
					mLiveTime++;
				}	

				if(m_nMinTime < 0 || m_nCurrentTime < 0)
				{

					m_nMinTime = -m_nMinTime;
					
					
					m_nCurrentTime = -m_nCurrentTime;
		
				}
	
		        m_tvCurrentTimeL.setText(CommonFunc.formatTime(m_nCurrentTime / 1000));		
		        m_tvDurationL.setText(CommonFunc.formatTime(m_nMaxTime / 1000));	               				
	    	}	
	       	
		}

		
		
		/**
		 * Receives the behavior manager's events and always returns VO_OSMP_ERR_NONE. STOP_PLAY
		 * sets the app-stop flag, which blocks playerStart and surface resume until CONTINUE_PLAY
		 * or PAUSE_PLAY clears it. SWITCH_ENGINE stops and destroys the player.
		 */
		private AppBehaviorManagerDelegate abManagerDelegate = new AppBehaviorManagerDelegate() 
		{			
			@Override
			public VO_OSMP_RETURN_CODE handleBehaviorEvent( 
					AppBehaviorManager.APP_BEHAVIOR_EVENT_ID nID, String str) 
			{

				MyLog.e("handleBehaviorEvent nID"+nID+"   str="+str);
				switch (nID) {
				case APP_BEHAVIOR_FAST_FORWARD_SECONDS: {
					// Fast-forwards 5 s, but only when the target is still before the right edge.
					long targetPos = m_cPlayer.getCurrentPosition () + 5 * 1000l;

					if (targetPos < m_cPlayer.getRightPosition()) {//need seek && ability to seek

						voLog.d(TAG, "Seek to "+ targetPos);
						MyLog.i("Try to fast forward 5 seconds");
						m_cPlayer.seekTo(targetPos);
					}
				}
					break;
				case APP_BEHAVIOR_STOP_PLAY:

					m_isAppStop = true;
					stopVideo();

					break;
				case APP_BEHAVIOR_CONTINUE_PLAY:

					m_isAppStop = false;
					break;
				case APP_BEHAVIOR_PAUSE_PLAY:

					
					m_isAppStop = false;
					
					m_cPlayer.pause();
					break;
				case APP_BEHAVIOR_SWITCH_ENGINE:

					stopVideo();
					uninitPlayer();
					
					break;
				default:

					break;
				}
				return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
			}
		};

		
		/**
		 * After the downloader opens, an expired or failed DRM key is handled by routing a stop
		 * through the behavior delegate; otherwise the downloader becomes the asset. When the
		 * manifest is ready, obj is the address the player plays from. The player is started and
		 * syncOpenPreparation runs, whatever processReturnCode makes of the start result.
		 */
		@Override
		public VO_OSMP_RETURN_CODE onDownloadEvent(APP_UI_EVENT_ID event, int arg1, int arg2,
				Object obj) {
			
			MyLog.e("onDownloadEvent event"+event);
			switch (event) {
			case APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE: {
				VO_OSMP_DRM_KEY_EXPIRED_STATUS expiredStatus = m_cDownloader
						.getDRMKeyExpiredStatus();
				if (expiredStatus == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_YES || expiredStatus == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_ERROR) {
					abManagerDelegate
							.handleBehaviorEvent(
									AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_STOP_PLAY,
									"DRM key expired");
				} else {
					m_asset = m_cDownloader;
				}
				break;
			}
			case APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK: {
				m_cPlayer.setPlayerURL((String) obj);

				VO_OSMP_RETURN_CODE nRet = m_cPlayer.start();
				m_abManager.processReturnCode("CPlayer start", nRet.getValue());

				syncOpenPreparation();
				break;
			}
			}
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
	
		/**
		 * Maps player events onto the UI and the local state, and forwards most of them to the
		 * behavior manager first. It returns VO_OSMP_ERR_NONE for every event.
		 */
		@Override
		public VO_OSMP_RETURN_CODE onEvent(APP_UI_EVENT_ID event, int nParam1,
				int nParam2, Object obj) {

			switch (event) {

			case APP_UI_EVENT_PLAY_COMPLETE:
				
				m_PlayerState = AMMF_STATE.PLAYCOMPLETED;

				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                mRefreshHandler.sendEmptyMessage(MSG_PLAYCOMPLETE);
				// onCompletion runs before the queued MSG_PLAYCOMPLETE, which later applies the
				// loop option and shows the bar.
				onCompletion();
				break;
			
			case APP_UI_EVENT_VIDEO_ASPECT_RATIO: {
				m_abManager.processEvent(event.getValue(), nParam1, nParam2,
						null);
				// nParam1 carries the ratio code for this event.
				m_nAspectRatio = VO_OSMP_ASPECT_RATIO.valueOf(nParam1);
				break;
			}
			case APP_UI_EVENT_VIDEO_SIZE_CHANGED: {
			
				m_nVideoWidth = nParam1;
				m_nVideoHeight = nParam2;
				m_abManager.processEvent(event.getValue(), nParam1, nParam2,
						null);
				if (m_cSpecialPlayer != null) {
					m_cSpecialPlayer.setVideoWidth(m_nVideoWidth);
					m_cSpecialPlayer.setVideoHeight(m_nVideoHeight);
				}
				setSurfaceSize();
				break;
			}
			// buffer check
			case APP_UI_EVENT_VIDEO_STOP_BUFFER:
			// Buffering ended: hides the overlay, re-enables bar and gesture seeking, and marks
			// the state STARTED with the pause icon.
			case APP_UI_EVENT_AUDIO_STOP_BUFFER: {

				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
				rlLoding.setVisibility(View.GONE);
		        m_seekBarL.setEnabled(true);
		        isGestureSeek = true;
				mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);		
				m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_pause_selector);	
				m_PlayerState = AMMF_STATE.STARTED;
				break;
			}
			case APP_UI_EVENT_VIDEO_START_BUFFER:
			// Buffering began. Cancelling the linking and loading messages keeps their later text
			// changes from firing; the overlay shows and seeking is disabled until the matching
			// stop event.
			case APP_UI_EVENT_AUDIO_START_BUFFER: {	
			
				m_abManager.processEvent(event.getValue(), nParam1, nParam2,
						null);

		        mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
		        mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
		        rlLoding.setVisibility(View.VISIBLE);
		        m_seekBarL.setEnabled(false);
		        isGestureSeek = false;
				break;
			}
			case APP_UI_EVENT_PD_DOWNLOAD_POSITION: {
				
				m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
			
				// A download position of 99 or more is shown as fully downloaded on the secondary
				// bar.
				if(nParam1 >= 99)
				{
					m_seekBarL.setSecondaryProgress(100); 
				}
				else
				{
					m_seekBarL.setSecondaryProgress(nParam1); 
				}

				break;
			}
			case APP_UI_EVENT_PD_BUFFERING_PERCENT: {
				
				m_abManager.processEvent(event.getValue(), nParam1, nParam2,
						null);
				onBufferingUpdate(nParam1);
				break;
			}
			case APP_UI_EVENT_OPEN_FINISHED: {
				
				// Clears the stop flag first so the polling started by onPrepared and by the next
				// send actually reads the player. The handler's own removeMessages folds the two
				// sends into one polling chain.
				m_isPlayerStop = false;
				onPrepared();
				
				mRefreshHandler.sendEmptyMessage(MSG_GET_POSITION);
				
				m_asset = m_cPlayer;
				
				mRefreshHandler.sendEmptyMessageDelayed(TYPE_SET_COUNT, 10000);
				break;
			}
			case APP_UI_EVENT_PROGRAM_CHANGED:
			case APP_UI_EVENT_PROGRAM_RESET: {
				m_abManager.processEvent(event.getValue(), nParam1, nParam2,
						null);
				break;
			}
			}
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
		
		/**
		 * Records the duration as the right edge minus the left. The back and forward buttons are
		 * enabled only when it is positive, so they stay off when there is no range. The bars and
		 * labels are reset, polling starts, the state becomes STARTED and the bar is shown with
		 * auto-hide.
		 */
		public void onPrepared() 
		{
			output("onPrepared called");

			m_PlayerState = AMMF_STATE.PREPARED;
	        
	        m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
			
			long nDuration = m_cPlayer.getRightPosition() - m_cPlayer.getLeftPosition();

			if (nDuration > 0) 
			{
			

				if(m_btnBackwardL != null && m_btnForwardL != null)
				{
					m_btnBackwardL.setEnabled(true);
					m_btnForwardL.setEnabled(true);
				}
			} 
			else 
			{
				

				if(m_btnBackwardL != null && m_btnForwardL != null)
				{
					m_btnBackwardL.setEnabled(false);
					m_btnForwardL.setEnabled(false);
				}
			}		
			m_rllogo.setVisibility(View.GONE);

			m_lDuration = nDuration;
			
	        m_seekBarL.setProgress(0);	
	        m_seekBarL.setSecondaryProgress(0);	        
	        m_tvDurationL.setText(TimeTools.stringForTime(nDuration));

			mRefreshHandler.sendEmptyMessage(MSG_GET_POSITION);

			m_PlayerState = AMMF_STATE.STARTED;
			switchBarDisplay(true, true);
		}
		
		/**
		 * Shows the overlay and disables seeking if the overlay is hidden. The percent is clamped
		 * to 0 to 100 for the text and the secondary bar; DLDPercent, the same share of
		 * m_lDuration, is only logged.
		 */
		public void onBufferingUpdate(int percent) 
		{
			
			output("onBufferingUpdate percent: " + percent);
	        if(!rlLoding.isShown())
	        {
	            rlLoding.setVisibility(View.VISIBLE);
	            m_seekBarL.setEnabled(false);
	            isGestureSeek = false;
	        }

	        if(percent > 100)
	        	percent = 100;
	        if(percent < 0)
	        	percent = 0;

	        String strText = String.format("缓冲中... %d%%", percent);
	        m_tvPlayMsg.setText(strText);
	        int DLDPercent = (int) ((m_lDuration * percent) / 100);
	        output("onBufferingUpdate" + DLDPercent);
	        
	        // The bar runs from 0 to 100: its secondary progress is the percent itself.
	        m_seekBarL.setSecondaryProgress(percent);
		}
		
		/**
		 * Resets the labels, icon and bars, and stops the position and buffering polling. The
		 * player itself is left as it is; MSG_PLAYCOMPLETE decides whether to stop it.
		 */
		public void onCompletion() 
		{
			output("onCompletion called");
			
			m_PlayerState = AMMF_STATE.PLAYCOMPLETED;

	        m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));

			m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_play_selector);

	        m_seekBarL.setProgress(0);
	        m_seekBarL.setSecondaryProgress(0);	        
	        mRefreshHandler.removeMessages(MSG_GET_POSITION);
	        mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);
	        PlayerTools.controlBackLight(this, false);
		}
		/**
		 * Seeks only when the user lets go of the bar, by the fraction progress over max; for
		 * example, 30 of 100 seeks to 0.3. With a zero cached range, the bar snaps back to 0
		 * instead.
		 */
		private SeekBar.OnSeekBarChangeListener m_listenerSeekBar = new SeekBar.OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				if(seekBar == m_seekBarL)
					m_seekBarL.setProgress(seekBar.getProgress());
				
		        if((m_nMaxTime - m_nMinTime) == 0)
		        {
			        m_seekBarL.setProgress(0);
		        	
		        }
		        else
		        {
			        float nCurrent = seekBar.getProgress ();
			        float nMax = seekBar.getMax ();
			        float seekPoint = nCurrent/nMax;
			        m_cPlayer.seekTo(seekPoint);
		        }
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		};
		
		/**
		 * Applies volume only for user drags; progress set from code, as setVolume does, is
		 * ignored here.
		 */
		private SeekBar.OnSeekBarChangeListener m_listenerVolumeBar = new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
	
			}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
	
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				// The bar's progress is used directly as the volume percent.
				if (fromUser)
		        setVolume(progress);
				
			}
			
		};
		/**
		 * Seek target computed by onScroll in ms from the left edge, clamped to the range;
		 * endGesture converts it to a fraction.
		 */
		private long seekvalue = 0;
		private GestureDetector mGestureDetector;
		

		/**
		 * Any message hides the volume, brightness and seek badge; endGesture posts it 500 ms
		 * after a gesture ends.
		 */
		private Handler mDismissHandler = new Handler() 
		{
	        @Override
	        public void handleMessage(Message msg) {
	        	m_llLogo.setVisibility(View.GONE);
	        }
		};
		
	    /**
	     * Turns taps on the surface into bar toggles, and scrolls into volume, brightness or seek
	     * changes.
	     */
	    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
	        @Override
	        public boolean onSingleTapUp(MotionEvent e) 
	        {
				// A tap goes through the bar switch with auto-hide, which toggles the bar in line
				// with its flag.
				switchBarDisplay(false, true);
	            return super.onSingleTapUp(e);
	        }
	        @Override
	        public boolean onScroll(MotionEvent e1, MotionEvent e2,

	                float distanceX, float distanceY) 
	        {
	            // e1 is the gesture's first down event and e2 the current one, so every delta is
	            // measured from where the finger first landed.
	            float downX = e1.getRawX(), downY = e1.getRawY();
	            int y = (int) e2.getRawY();
	            int x = (int) e2.getRawX();
                Display disp = getWindowManager().getDefaultDisplay();
                
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int windowWidth = dm.widthPixels;
                int windowHeight = dm.heightPixels;
                
                // In portrait, the swipe height is the video area: width times the video width
                // over its height, or width times 9/16 without a size. For example, 1080 wide with
                // no size gives 607.
                if(m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT)
                {
                	if(m_nVideoWidth > 0 && m_nVideoHeight > 0)
                	{
                		windowHeight =  windowWidth * m_nVideoWidth /m_nVideoHeight  ;
                		
                	}
                	else
                	{
                		windowHeight = windowWidth*9/16 ;
                	}
                }

                // Positive when the finger has moved up from where it started.
                float deltaY = downY - y;
                output("windowWidth"+windowWidth+"windowHeight"+windowHeight+"disp.getHeight()"+disp.getHeight()+"mOldY - y"+deltaY+"mOldY"+downY+"y"+y );
	            // Vertical moves over 30 px in the right fifth of the width change volume, and in
	            // the left fifth change brightness. The amount is the travel divided by the
	            // height; for example, 300 px up over 1500 gives 0.2.
	            if (downX > windowWidth * 4.0 / 5 && Math.abs(downY - y) > 30)//声音调节标识  
	            	onVolumeSlide((downY - y) / windowHeight);
	            else if (downX < windowWidth / 5.0&& Math.abs(downY - y) > 30)
	                onBrightnessSlide((downY - y) / windowHeight);

	            
	            // Seeks only while playing and not buffering, and only for moves that are mostly
	            // horizontal and longer than 50 px.
	            if (m_PlayerState == AMMF_STATE.STARTED&& isGestureSeek&&Math.abs(x - downX)>Math.abs(y - downY)&&Math.abs(x - downX)>50) {
	            	m_nCurrentTime = m_cPlayer.getCurrentPosition ();
	            	
            		m_nMaxTime = m_cPlayer.getRightPosition();
            		m_nMinTime = m_cPlayer.getLeftPosition();
		           
				    long nDuration = m_nMaxTime - m_nMinTime; 			

					long nPos = m_nCurrentTime - m_nMinTime;

					if(nDuration > 0){				
						int progress = (int)(100*nPos/nDuration);
					  m_seekBarL.setProgress(progress);
					}

					// The offset is the horizontal travel over the width, times the duration. For
					// example, 270 px of 1080 over a 600000 ms range gives 150000, so a position
					// of 100000 becomes 250000 after clamping to the range.
					long seekOffset = (int) ((x - downX) / windowWidth * nDuration);
	            	seekvalue = nPos+seekOffset;
	            	seekvalue = seekvalue>nDuration?nDuration:seekvalue;
	        		seekvalue = seekvalue<0?0:seekvalue;

	        		if(seekOffset>0){
	        			m_imgvLogo.setImageResource(R.drawable.player_gesture_forward);
	        		}else{
	        			m_imgvLogo.setImageResource(R.drawable.player_gesture_rewind);
	        		}
	    	        m_llLogo.setVisibility(View.VISIBLE);	   
	    	        String playDuration = m_tvDurationL.getText().toString();
	    	        String playCurrent = TimeTools.stringForTime(seekvalue);		       
	    	        m_tvPlaySeekProgress.setText(playCurrent+"/"+playDuration);	
	    	        if(nDuration > 0)
				{				
					int progress = (int)(100*seekvalue/nDuration);
					
					m_seekBarL.setProgress(progress);
				}		    	           
	    	        m_tvCurrentTimeL.setText(playCurrent);	  	    	  
	    	        
	        		// Marks that this gesture set a seek target, so endGesture will perform the
	        		// seek.
	        		mSeektime++;

	            }
	            return super.onScroll(e1, e2, distanceX, distanceY);
	        }
	    }

		/**
		 * Reports every key as not handled through this panel hook.
		 */
		@Override
		protected boolean onPanelKeyDown(int keyCode, KeyEvent event)
		{
			
			
			return false;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			return super.onKeyDown(keyCode, event);
		}

		/**
		 * Identifies this screen to the panel system as the banner play panel.
		 */
		@Override
		public int getPanelID()
		{
			return PanelInfo.ID_BANNER_PLAY;
		}

}
