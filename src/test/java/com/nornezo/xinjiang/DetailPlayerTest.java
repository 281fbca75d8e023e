/*
 * Opens WasuDetailPlayerActivity under Robolectric with the category and content extras the lists
 * send, against the local server. It checks which detail fragment fills frameDetail, what the
 * shared player from CommonFunc plays, and what ends up in the database and preferences. Streams
 * are registered with media(url, length in ms) before a page opens. setUp prepares the player
 * config, a logged-in user, Wi-Fi and an unpaid order state, and tearDown clears server overrides
 * and ends any open activity. Waits run the main looper with the clock moving for up to 30 s, so
 * timed steps happen inside a test: the 10 s count report, an episode's end, or seconds of
 * playback.
 */
package com.nornezo.xinjiang;

import static com.nornezo.xinjiang.AppTestSupport.content;
import static com.nornezo.xinjiang.AppTestSupport.idle;
import static com.nornezo.xinjiang.AppTestSupport.media;
import static com.nornezo.xinjiang.AppTestSupport.surfaceReady;
import static com.nornezo.xinjiang.AppTestSupport.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.FragmentLifecycleCallbacks;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.SeriesItem;
import com.nornezo.xinjiang.adapter.EpisodeAdapter;
import com.nornezo.xinjiang.dlna.tool.DeviceManage;
import com.nornezo.xinjiang.fragment.FilmDetailFragment;
import com.nornezo.xinjiang.fragment.InfoDetailFragment;
import com.nornezo.xinjiang.fragment.LiveDetailFragment;
import com.nornezo.xinjiang.fragment.TvDetailFragment;
import com.nornezo.xinjiang.fragment.VarieyDetailFragment;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.model.CollectDO;
import com.nornezo.xinjiang.model.DownloadingDO;
import com.nornezo.xinjiang.model.PlayHistoryDO;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.DataBaseHelper;
import com.nornezo.xinjiang.utils.StoragePreference;
import com.unicom.idiandian.R;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.LocalServer;
import stubserver.Renderer;

/**
 * The detail page and its player (panel 25) and the banner player (36) against the local server,
 * opened with the extras the lists put in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.ShadowVideoSurface.class)
public class DetailPlayerTest {

	/**
	 * Base of the VOD URLs: each title plays VOD + code + "/index.m3u8", and a test must register
	 * that URL with media() first.
	 */
	private static final String VOD = "http://203.0.113.16/vod/";
	/**
	 * Path whose posted request bodies the posted() condition searches.
	 */
	private static final String CATALOG = "/wasu_catalog/catalog";

	/**
	 * Set by open() and set to null by tests that end the activity themselves, so tearDown never
	 * destroys it twice.
	 */
	private ActivityController<WasuDetailPlayerActivity> controller;
	private WasuDetailPlayerActivity player;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		Context app = RuntimeEnvironment.getApplication();
		// TabActivity copies the player configuration before any screen plays
		CommonFunc.copyfile(app, "appcfg.xml", "appcfg.xml");
		// A non-empty UserInfo counts as logged in; the logged-out tests overwrite it with an
		// empty string.
		StoragePreference.ShareInstance().put("UserInfo", "{\"phone\":\"13800000001\"}");
		// Wi-Fi is on by default, so the mobile-data order prompt only appears in the test that
		// turns it off.
		wifi(true);
		// billing answers unpaid: a paid order left by an earlier test must not carry over
		Constants.isOrder = false;
		AppTestSupport.freshDb();
	}

	@After
	public void tearDown() {
		LocalServer.clearOverrides();
		if (controller != null) {
			// Ends the activity in lifecycle order, which is also when the page saves history and
			// player settings.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void filmShowsDetailPlaysAndReportsScoreCountAndRelated() throws Exception {
		// A 60 s film. open() builds the detail intent and starts the activity through
		// AppTestSupport.
		media(VOD + "2001001/index.m3u8", 60000);
		open(category("电影", "1000654", "dy"), content("2001001", "电影"), null);
		waitFor(fragmentShows(FilmDetailFragment.class, "天山雪莲"));
		waitFor(playing());
		// Two seconds of idle clock must move the position forward, so playback really advances.
		long pos = cplayer().getCurrentPosition();
		idle(2000);
		assertTrue(cplayer().getCurrentPosition() > pos);
		assertEquals("天山雪莲", text(R.id.tvTitleP));
		// the play count is reported 10 s after the open, a score when the user rates
		idle(10000);
		// Matches both action and code, so only this film's count request passes.
		waitFor(posted("SET_COUNT", "2001001"));
		RatingBar score = (RatingBar) player.findViewById(R.id.detail_score);
		// Calls the listener directly with fromUser true, as a user's rating would; the 4 must
		// show up in the score request.
		score.getOnRatingBarChangeListener().onRatingChanged(score, 4, true);
		waitFor(posted("SET_SCORE", "2001001", "score=\"4\""));
		// a related item opens its own detail on the same page
		GridView related = (GridView) player.findViewById(R.id.detail_related);
		waitFor(adapterFilled(related));
		// The first related item's stream is registered before the click, because the page starts
		// playing it at once.
		final Content other = (Content) related.getAdapter().getItem(0);
		media(VOD + other.getCode() + "/index.m3u8", 60000);
		related.performItemClick(null, 0, 0);
		// Title, URL and playing status must all switch to the other item on the same page.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return other.getName().equals(text(R.id.tvTitleP))
						&& (VOD + other.getCode() + "/index.m3u8").equals(cplayer().getPlayerURL())
						&& cplayer().getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
			}
		});
	}

	@Test
	public void seriesPlaysTheChosenEpisodeAndThenTheNext() throws Exception {
		for (int i = 1; i <= 4; i++) {
			// Four 5 s episodes: short enough to see one end and the next begin.
			media(VOD + "2002001_" + i + "/index.m3u8", 5000);
		}
		open(category("电视剧", "1000655", "dsj"), content("2002001", "电视剧"), null);
		waitFor(fragmentShows(TvDetailFragment.class, "丝路传奇"));
		waitFor(playingUrl(VOD + "2002001_1/index.m3u8"));
		GridView episodes = (GridView) player.findViewById(R.id.detail_episodes);
		assertEquals(12, episodes.getAdapter().getCount());
		// Position 2 is the third episode, as its _3 URL shows.
		episodes.performItemClick(null, 2, 2);
		waitFor(playingUrl(VOD + "2002001_3/index.m3u8"));
		// episode 3 ends: episode 4 follows
		idle(6000);
		waitFor(playingUrl(VOD + "2002001_4/index.m3u8"));
	}

	@Test
	public void seriesWithoutEpisodesOpensAndKeepsHistory() throws Exception {
		// a 综艺 and a 电视剧 entry whose details have no episodes (yet)
		open(category("综艺", "1000687", "zy"), content("2001011", "综艺"), null);
		waitFor(fragmentShows(VarieyDetailFragment.class, "丛林秘境"));
		// Ends the first page before opening the second, so only one detail activity runs at a
		// time.
		controller.pause().stop().destroy();
		open(category("电视剧", "1000681", "dsj"), content("2001012", "电视剧"), null);
		waitFor(fragmentShows(TvDetailFragment.class, "长城守望"));
		// Leaving by the back button saves history even for an entry with no episodes; it is found
		// by its cid.
		player.findViewById(R.id.btnBackP).performClick();
		DbUtils db = DataBaseHelper.getInstance(player);
		assertNotNull(db.findFirst(Selector.from(PlayHistoryDO.class).where("cid", "=", "2001012")));
	}

	@Test
	public void aClosedDetailPageNoLongerToastsNetworkChanges() throws Exception {
		open(category("电影", "1000654", "dy"), content("2001001", "电影"), null);
		waitFor(fragmentShows(FilmDetailFragment.class, "天山雪莲"));
		controller.pause().stop().destroy();
		controller = null;
		// Counts toasts after the page is gone. A no-network broadcast then must not add one, so
		// the page's receiver went away with it.
		int toasts = ShadowToast.shownToastCount();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void resumeOfAnEpisodeTheSeriesNoLongerHasPlaysTheChosenOne() throws Exception {
		// The saved history names pid _1 with episode 9, and the detail has no episode 9.
		// Accepting the resume must still play the _1 stream.
		PlayHistoryDO last = new PlayHistoryDO();
		last.cid = "2002002";
		last.pid = "2002002_1";
		last.episode = "9";
		last.current_time = 5000;
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).save(last);
		media(VOD + "2002002_1/index.m3u8", 60000);
		open(category("电视剧", "1000681", "dsj"), content("2002002", "电视剧"), null);
		waitFor(resumeAsked());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(playingUrl(VOD + "2002002_1/index.m3u8"));
	}

	@Test
	public void episodeOfTheNextPageIsNotMarkedOnTheFirst() {
		List<SeriesItem> items = new ArrayList<SeriesItem>();
		// 21 items indexed 1 to 21. Selecting position 20, the 21st, must leave position 0 drawn
		// in the plain R.color.background.
		for (int i = 1; i <= 21; i++) {
			SeriesItem item = new SeriesItem();
			item.setIndex(String.valueOf(i));
			items.add(item);
		}
		Context app = RuntimeEnvironment.getApplication();
		EpisodeAdapter adapter = new EpisodeAdapter(LayoutInflater.from(app), items);
		adapter.setSelected(20);
		TextView first = (TextView) adapter.getView(0, null, null).findViewById(R.id.episode_num);
		assertEquals(app.getResources().getColor(R.color.background), ((ColorDrawable) first.getBackground()).getColor());
	}

	@Test
	public void varietyShowsItsItemsAndPlayTime() throws Exception {
		media(VOD + "2003001_1/index.m3u8", 60000);
		open(category("综艺", "1000658", "zy"), content("2003001", "电视剧专栏档"), null);
		waitFor(fragmentShows(VarieyDetailFragment.class, "欢乐大舞台"));
		waitFor(playingUrl(VOD + "2003001_1/index.m3u8"));
		// The play time label fills only after the detail reply, so it is polled until it ends
		// with 1:0:0.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.detail_play_time) != null && text(R.id.detail_play_time).endsWith("1:0:0");
			}
		});
		GridView items = (GridView) player.findViewById(R.id.detail_episodes);
		// Fifteen items for this variety entry.
		assertEquals(15, items.getAdapter().getCount());
		// a favourite item still shows as one when it is picked from the list
		player.findViewById(R.id.btnFavP).performClick();
		items.performItemClick(null, 0, 0);
		ImageButton fav = (ImageButton) player.findViewById(R.id.btnFavP);
		// getCreatedFromResId tells which drawable the button shows; the pressed favourite icon
		// means the item still counts as a favourite.
		assertEquals(R.drawable.player_topp_btn_fav_p, shadowOf(fav.getDrawable()).getCreatedFromResId());

		// the next variety page does not show this one's length before its own arrives
		controller.pause().stop().destroy();
		// Built without setup(), so the lifecycle callback below is registered before the
		// fragment's view is created.
		controller = Robolectric.buildActivity(WasuDetailPlayerActivity.class,
				AppTestSupport.detailIntent(category("综艺", "1000658", "zy"), content("2003002", "综艺"), null));
		player = controller.get();
		final List<String> shown = new ArrayList<String>();
		player.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle saved) {
				if (f instanceof VarieyDetailFragment) {
					// Records the label's text when the view is made, before any reply, so the
					// first entry is what the user saw first.
					shown.add(((TextView) v.findViewById(R.id.detail_play_time)).getText().toString());
				}
			}
		}, false);
		controller.setup();
		waitFor(fragmentShows(VarieyDetailFragment.class, "明星厨房"));
		// The first text must not be the previous page's length.
		assertFalse(shown.get(0).endsWith("1:0:0"));
	}

	@Test
	public void newsVideoShowsInfoDetail() throws Exception {
		media(VOD + "2008001/index.m3u8", 60000);
		Intent extras = new Intent();
		// The two extras a news search adds. With them a news item opens InfoDetailFragment and
		// plays its video.
		extras.putExtra("SEARCH_FOLDER", "1000670");
		extras.putExtra("NEWS_WITH_VIDEO", true);
		open(category("资讯", "1000670", "dy"), content("2008001", "新闻/资讯"), extras);
		waitFor(fragmentShows(InfoDetailFragment.class, "新疆棉花丰收"));
		waitFor(playingUrl(VOD + "2008001/index.m3u8"));
	}

	@Test
	public void otherCategoryShowsInfoDetailWithRelated() throws Exception {
		media(VOD + "2008003/index.m3u8", 60000);
		open(category("国内", "1000670", "国内"), content("2008003", "新闻/资讯"), null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GridView related = (GridView) player.findViewById(R.id.detail_related);
				// The related grid can be missing or empty at first, so each part is checked
				// before the count.
				return player.getSupportFragmentManager().findFragmentById(R.id.frameDetail) instanceof InfoDetailFragment
						&& related != null && related.getAdapter() != null && related.getAdapter().getCount() > 0;
			}
		});
		assertEquals("高铁新线开通", text(R.id.tvTitleP));
	}

	@Test
	public void liveChannelShowsScheduleAndPlays() throws Exception {
		media("http://203.0.113.16/live/cctv1.m3u8", 3600000);
		open(category("直播", "1000664", "zb"), content("2010001", "直播"), null);
		waitFor(playingUrl("http://203.0.113.16/live/cctv1.m3u8"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = player.getSupportFragmentManager().findFragmentById(R.id.frameDetail);
				// The live fragment's view is itself a ListView; four schedule rows are expected
				// once the schedule loads.
				return f instanceof LiveDetailFragment && f.getView() != null
						&& ((android.widget.ListView) f.getView()).getAdapter().getCount() == 4;
			}
		});
		assertEquals("CCTV-1 综合", text(R.id.tvTitleP));
		// Live channels hide the favourite button.
		assertEquals(View.GONE, player.findViewById(R.id.btnFavP).getVisibility());
	}

	@Test
	public void loggedOutShowsLoginAndDoesNotPlay() throws Exception {
		StoragePreference.ShareInstance().put("UserInfo", "");
		media(VOD + "2001002/index.m3u8", 60000);
		open(category("电影", "1000654", "dy"), content("2001002", "电影"), null);
		waitFor(fragmentShows(FilmDetailFragment.class, "沙漠追击"));
		// Gives the page three seconds in which it could start playback, to show that it does not.
		idle(3000);
		assertEquals(View.VISIBLE, player.findViewById(R.id.login_layout).getVisibility());
		assertFalse(cplayer().getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING);
		player.findViewById(R.id.login_btn).performClick();
		// getNextStartedActivity reads the started intent without running that activity.
		assertEquals(Login2Activity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggingInFromTheOverlayPlaysOnTheVideoSurface() throws Exception {
		StoragePreference.ShareInstance().put("UserInfo", "");
		media(VOD + "2001009/index.m3u8", 600000);
		open(category("电影", "1000654", "dy"), content("2001009", "电影"), null);
		waitFor(fragmentShows(FilmDetailFragment.class, "时间旅人"));
		player.findViewById(R.id.login_btn).performClick();
		// Pause, the login run on the started intent, then resume follows the order of returning
		// from the login screen. The overlay must be gone afterwards.
		controller.pause();
		AppTestSupport.login(shadowOf(player).getNextStartedActivity());
		controller.resume();
		assertEquals(View.GONE, player.findViewById(R.id.login_layout).getVisibility());
		// Gives the SurfaceView a surface; play starts only once it has one.
		surfaceReady((SurfaceView) player.findViewById(R.id.svVideo));
		player.findViewById(R.id.btnPlayP).performClick();
		waitFor(playing());
		idle(2000);
		assertFalse("00:00".equals(text(R.id.tvCurrentTimeP)));
		SeekBar bar = (SeekBar) player.findViewById(R.id.seekBarP);
		// Progress 50 of 100 with the drag ended seeks half of the 600 s stream, so the position
		// must be at least 300000 ms.
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle(1000);
		assertTrue(cplayer().getCurrentPosition() >= 300000);
		assertTrue(bar.getProgress() >= 50);
	}

	@Test
	public void notOrderedOnMobileAsksToSubscribe() throws Exception {
		// Mobile data while Constants.isOrder is false: the page must ask before playing.
		wifi(false);
		media(VOD + "2001003/index.m3u8", 60000);
		open(category("电影", "1000654", "dy"), content("2001003", "电影"), null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.not_order_not_wifi), shadowOf(dialog).getMessage().toString());
		assertFalse(cplayer().getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING);
		// The positive button starts OrderActivity; idle(10) runs the work the click posted.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(OrderActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		// "继续观看" plays anyway
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(playingUrl(VOD + "2001003/index.m3u8"));
	}

	@Test
	public void controlsPauseSeekGesturesMuteFullScreenAndLock() throws Exception {
		media(VOD + "2001004/index.m3u8", 600000);
		open(category("电影", "1000654", "dy"), content("2001004", "电影"), null);
		waitFor(playing());
		idle(1000);
		View play = player.findViewById(R.id.btnPlayP);
		play.performClick();
		assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED, cplayer().getPlayerStatus());
		play.performClick();
		assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING, cplayer().getPlayerStatus());
		// seek by the bar: half way
		SeekBar bar = (SeekBar) player.findViewById(R.id.seekBarP);
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle(300);
		// 50% of 600000 ms is 300000. The 2 s margin allows for playback moving during idle.
		assertTrue(Math.abs(cplayer().getCurrentPosition() - 300000) < 2000);
		// seek by a drag to the right over the video: further on
		View video = player.findViewById(R.id.svVideo);
		// An 80 px drag across the centre with 2 px of vertical drift counts as horizontal, so it
		// seeks forward past 320000 ms.
		int w = video.getWidth();
		drag(video, w / 2 - 40, 100, w / 2 + 40, 102);
		idle(300);
		assertTrue(cplayer().getCurrentPosition() > 320000);
		// vertical drags: left fifth brightness, right fifth volume; both are kept for next time
		drag(video, 5, 150, 5, 20);
		drag(video, w - 5, 150, w - 5, 20);
		View mute = player.findViewById(R.id.btnMuteL);
		// Mute sets the music stream to 0; a second press restores a volume above 0.
		mute.performClick();
		android.media.AudioManager am = (android.media.AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(0, am.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
		mute.performClick();
		assertTrue(am.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) > 0);
		// Read now, they are what destroy must store. Volume is a percent of the stream maximum by
		// integer division, e.g. 10 of 15 gives 66.
		float brightness = player.getWindow().getAttributes().screenBrightness;
		int volume = am.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) * 100
				/ am.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
		// full screen and lock
		player.findViewById(R.id.btnFullP).performClick();
		// btnFullP only requests landscape. The test then delivers the landscape configuration
		// itself before pressing back.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		// the back key in landscape leaves full screen without touching the lock
		Configuration land = new Configuration(player.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
		player.findViewById(R.id.btnLockScreen).performClick();
		// After one press the lock button's top compound drawable shows the locked icon.
		Button lock = (Button) player.findViewById(R.id.btnLockScreen);
		assertEquals(R.drawable.player_screen_lock, shadowOf(lock.getCompoundDrawables()[1]).getCreatedFromResId());
		controller.pause().stop().destroy();
		controller = null;
		// Ending the activity wrote both values; they must equal the ones read before full screen.
		assertEquals(String.valueOf(volume), StoragePreference.ShareInstance().get("PLAYER_VOLUME"));
		assertEquals(brightness, Float.parseFloat(StoragePreference.ShareInstance().get("PLAYER_BRIGHTNESS")), 0.001f);
	}

	@Test
	public void favouriteToggleAndDownload() throws Exception {
		media(VOD + "2001005/index.m3u8", 60000);
		open(category("电影", "1000654", "dy"), content("2001005", "电影"), null);
		waitFor(playing());
		final DbUtils db = DataBaseHelper.getInstance(player);
		// a film kept as a favourite earlier stays one
		CollectDO earlier = new CollectDO();
		earlier.cid = "2001001";
		db.save(earlier);
		// The first press adds this film and the second removes it. The earlier row must survive,
		// so removal deletes only this cid.
		player.findViewById(R.id.btnFavP).performClick();
		assertEquals("2001005", ((CollectDO) db.findFirst(Selector.from(CollectDO.class).where("cid", "=", "2001005"))).cid);
		player.findViewById(R.id.btnFavP).performClick();
		assertNull(db.findFirst(Selector.from(CollectDO.class).where("cid", "=", "2001005")));
		assertNotNull(db.findFirst(Selector.from(CollectDO.class).where("cid", "=", "2001001")));
		player.findViewById(R.id.btnDownP).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The DownloadingDO table may not exist until the first download, so it is checked
				// before the query. The segment file 2.ts is expected under Constants.baseUrl plus
				// the code.
				return db.tableIsExist(DownloadingDO.class)
						&& db.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", "2001005")) != null
						&& new File(Constants.baseUrl + "2001005", "2.ts").exists();
			}
		});
	}

	@Test
	public void leavingSavesHistoryAndReopeningOffersResume() throws Exception {
		media(VOD + "2001006/index.m3u8", 600000);
		open(category("电影", "1000654", "dy"), content("2001006", "电影"), null);
		waitFor(playing());
		// Five seconds of play before leaving. The saved current_time must be at least 4000 ms,
		// allowing for the delay before playback begins.
		idle(5000);
		player.findViewById(R.id.btnBackP).performClick();
		controller.pause().stop().destroy();
		controller = null;
		DbUtils db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
		final PlayHistoryDO saved = (PlayHistoryDO) db.findFirst(Selector.from(PlayHistoryDO.class).where("cid", "=", "2001006"));
		assertNotNull(saved);
		assertTrue(saved.current_time >= 4000);
		// Reopening the same film finds its history and asks to resume. Accepting must play from
		// the saved position or later.
		open(category("电影", "1000654", "dy"), content("2001006", "电影"), null);
		waitFor(resumeAsked());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cplayer().getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING
						&& cplayer().getCurrentPosition() >= saved.current_time;
			}
		});
	}

	@Test
	public void savedPositionsKeepTheirSlotsAfterARestart() throws Exception {
		// Two films are played and left one after the other. Each must keep its own key, program0
		// and program1, in the player_program_cache preferences.
		String[] films = { "2001013", "2001014" };
		for (String code : films) {
			media(VOD + code + "/index.m3u8", 600000);
			open(category("电影", "1000654", "dy"), content(code, "电影"), null);
			waitFor(playing());
			idle(2000);
			player.findViewById(R.id.btnBackP).performClick();
			// a new screen, as after a restart of the app
			controller.pause().stop().destroy();
			controller = null;
		}
		SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences("player_program_cache",
				Context.MODE_PRIVATE);
		assertTrue(cache.contains("program0"));
		assertTrue(cache.contains("program1"));
	}

	@Test
	public void castsToTheRendererTheSettingLists() throws Exception {
		// Renderer answers as a DLNA device under /dlna/. Its actions list records each control
		// action the app sends, as name and body.
		Renderer tv = new Renderer("/dlna/", "客厅电视");
		LocalServer.override("/dlna/", tv);
		// The setting holds renderer description URLs; the page reads it when the cast button is
		// pressed.
		StoragePreference.ShareInstance().put(DeviceManage.KEY_RENDERERS, "http://tv.example/dlna/renderer.xml");
		media(VOD + "2001007/index.m3u8", 60000);
		open(category("电影", "1000654", "dy"), content("2001007", "电影"), null);
		waitFor(playing());
		player.findViewById(R.id.btnLinkL).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final LinearLayout items = (LinearLayout) menu.getContentView();
		// The menu's items are TextViews with ids from 0, one per renderer; item 0 is the only one
		// here.
		assertEquals("客厅电视", ((TextView) items.findViewById(0)).getText().toString());
		items.findViewById(0).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tv.actions.size() == 2;
			}
		});
		// SetAVTransportURI comes first, with the stream URL plus download=1 and DIDL-Lite
		// metadata, then Play.
		assertEquals("SetAVTransportURI", tv.actions.get(0)[0]);
		assertTrue(tv.actions.get(0)[1].contains("<CurrentURI>" + VOD + "2001007/index.m3u8?download=1</CurrentURI>"));
		assertTrue(tv.actions.get(0)[1].contains("DIDL-Lite"));
		assertEquals("Play", tv.actions.get(1)[0]);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bannerPageLinkPlaysInTheBannerPlayer() throws Exception {
		String page = "http://act.example/winter.html";
		Intent open = new Intent(RuntimeEnvironment.getApplication(), BannerWebActivity.class).putExtra("url", page);
		BannerWebActivity web = Robolectric.buildActivity(BannerWebActivity.class, open).setup().get();
		// the link on the page, followed as the WebView would: its client decides
		String html = new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next();
		// The greedy leading .* makes this keep the last href on the page, not the first.
		String url = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
		assertTrue(url.startsWith(VOD));
		WebView view = (WebView) web.findViewById(R.id.webv);
		// Calls the client the activity installed, as the WebView would for a click. It must start
		// BannerPlayActivity for the VOD link.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		Intent intent = shadowOf(web).getNextStartedActivity();
		assertEquals(BannerPlayActivity.class.getName(), intent.getComponent().getClassName());
		media(url, 60000);
		ActivityController<BannerPlayActivity> banner = Robolectric.buildActivity(BannerPlayActivity.class, intent).setup();
		// The banner player draws on surface1 and needs a surface before it plays.
		surfaceReady((SurfaceView) banner.get().findViewById(R.id.surface1));
		try {
			waitFor(playingUrl(url));
			// in portrait the seek bar has room between the two times
			View seek = banner.get().findViewById(R.id.seekBarL);
			// In portrait the three sit left to right without overlap: current time, seek bar,
			// duration.
			assertTrue(seek.getWidth() > 0);
			assertTrue(banner.get().findViewById(R.id.tvCurrentTimeL).getRight() <= seek.getLeft());
			assertTrue(seek.getRight() <= banner.get().findViewById(R.id.tvDurationL).getLeft());
			banner.get().findViewById(R.id.btnPlayL).performClick();
			// The banner player uses the same CommonFunc player, so cplayer() reports its pause.
			assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED, cplayer().getPlayerStatus());
		} finally {
			// The banner activity is not in the controller field, so tearDown would not end it;
			// finally does, even when a wait fails.
			banner.pause().stop().destroy();
		}
	}

	private void open(CategoryDO category, Content detail, Intent extras) {
		// Keeps the controller for tearDown and the activity for view lookups.
		controller = AppTestSupport.openDetail(category, detail, extras);
		player = controller.get();
	}

	private static CPlayer cplayer() {
		return CommonFunc.getCPlayer();
	}

	private String text(int id) {
		TextView tv = (TextView) player.findViewById(id);
		// Returns null when the id is not in the current layout, so conditions can poll before the
		// view exists.
		return tv == null ? null : tv.getText().toString();
	}

	private Callable<Boolean> fragmentShows(final Class<?> type, final String name) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Both the fragment type and its detail_name must match, so a page still showing
				// an earlier title does not pass.
				return type.isInstance(player.getSupportFragmentManager().findFragmentById(R.id.frameDetail))
						&& name.equals(text(R.id.detail_name));
			}
		};
	}

	private static Callable<Boolean> playing() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return cplayer() != null && cplayer().getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
			}
		};
	}

	private static Callable<Boolean> playingUrl(final String url) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// URL and status are checked together, so an earlier stream still playing does not
				// satisfy a wait for the next.
				return cplayer() != null && url.equals(cplayer().getPlayerURL())
						&& cplayer().getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
			}
		};
	}

	private Callable<Boolean> resumeAsked() {
		return new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Matched on the message text, so other dialogs, such as the order prompt, do not
				// count.
				return d != null && d.isShowing()
						&& player.getString(R.string.play_from_breakpoint).equals(shadowOf(d).getMessage().toString());
			}
		};
	}

	private static Callable<Boolean> adapterFilled(final GridView grid) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		};
	}

	/** A catalog request of this action whose body holds every part. */
	private static Callable<Boolean> posted(final String action, final String code, final String... parts) {
		return new Callable<Boolean>() {
			public Boolean call() {
				List<String> bodies = LocalServer.posted(CATALOG);
				// Null until the server has received a post on this path.
				if (bodies == null)
					return false;
				// Iterates over an array copy, so a body added meanwhile does not disturb the
				// loop.
				for (String b : bodies.toArray(new String[0])) {
					// Action and code must appear quoted, e.g. "SET_COUNT", so a code that is part
					// of a longer one does not match.
					boolean all = b.contains("\"" + action + "\"") && b.contains("\"" + code + "\"");
					for (String p : parts) {
						all &= b.contains(p);
					}
					if (all)
						return true;
				}
				return false;
			}
		};
	}

	/** Runs the main looper with the clock moving until cond holds; server replies come in real time. */
	private static void waitFor(Callable<Boolean> cond) {
		// Fails with "timed out" once 30 s of looper time pass without the condition holding.
		assertTrue("timed out", AppTestSupport.idleUntil(cond, 30000));
	}

	private static void drag(View v, float x1, float y1, float x2, float y2) {
		// Sends a down, five evenly spaced moves 20 ms apart, then an up at 120 ms. From x 140 to
		// 220, for example, each move adds 16 px.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private static CategoryDO category(String name, String cid, String type) {
		// Sets name, cid and type_name only; every other field keeps its default.
		CategoryDO c = new CategoryDO();
		c.name = name;
		c.cid = cid;
		c.type_name = type;
		return c;
	}

}
