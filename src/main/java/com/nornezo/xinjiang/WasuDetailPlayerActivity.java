/*
 * Plays one catalog item in a CPlayer on a voSurfaceView and shows a detail fragment under the
 * video, loading both through chained network requests. initData reads the Intent extras and, by
 * mCategoryType.type_name and folder name, starts getContentDetailTask POSTs; their XML replies
 * come back as Messages on mRefreshHandler with the request's code in what. handleMessage parses
 * each reply, sets the shared fields mRDJJObj, mContentDetail, mCurrentItem, mId and mContentCode,
 * picks or feeds a fragment, and posts message 104 once mRealPlayUrl is known. Message 104 opens
 * that URL through openFileStr and playerStart; the player then reports back through onEvent, and
 * message 101 refreshes times and seek bars every 500 ms. Watch history and favorites are kept in
 * DbUtils tables keyed by cid or pid, resume slots in SharedPreferences, and touches, keys and
 * buttons drive seeking, volume, brightness, orientation and TV projection.
 */
package com.nornezo.xinjiang;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.buriedpoint.api.MobclickAgent;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.unicom.idiandian.R;
import com.visualon.OSMPPlayer.VOCommonPlayerHDMI;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.ContentPlayUrl;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.PlayUrl;
import com.nornezo.sdk.models.item.Schedule;
import com.nornezo.sdk.models.item.SeriesItem;
import com.nornezo.xinjiang.bean.AsyncTaskUtil;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.components.MyProgressDialog;
import com.nornezo.xinjiang.dlna.tool.TVProjectionPlayer;
import com.nornezo.xinjiang.fragment.VarieyDetailFragment;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.model.DownloadingDO;
import com.nornezo.xinjiang.model.LauncherDO;
import com.nornezo.xinjiang.model.LiveDetailDO;
import com.nornezo.xinjiang.model.SonListDO;
import com.nornezo.xinjiang.model.VarietyDO;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.xinjiang.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.xinjiang.request.Request;
import com.nornezo.xinjiang.request.builder.RDJJBuild;
import com.nornezo.xinjiang.request.builder.RelatedBuild;
import com.nornezo.xinjiang.request.builder.SonListBuild;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.ShowMessage;
import com.nornezo.xinjiang.utils.TimeTools;
import com.nornezo.xinjiang.utils.Tools;
import com.nornezo.xinjiang.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.sdk.models.item.ImageFile;
import com.nornezo.xinjiang.dlna.tool.DeviceItem;
import com.nornezo.xinjiang.dlna.tool.DeviceManage;
import com.nornezo.xinjiang.dlna.tool.profile;
import com.nornezo.xinjiang.dlna.tool.tvPopupMenu;
import com.nornezo.xinjiang.fragment.BaseFragment;
import com.nornezo.xinjiang.fragment.EmptyFragment;
import com.nornezo.xinjiang.fragment.FilmDetailFragment;
import com.nornezo.xinjiang.fragment.InfoDetailFragment;
import com.nornezo.xinjiang.fragment.LiveDetailFragment;
import com.nornezo.xinjiang.fragment.TvDetailFragment;
import com.nornezo.xinjiang.model.CollectDO;
import com.nornezo.xinjiang.model.PlayHistoryDO;
import com.nornezo.xinjiang.model.RDJJDO;
import com.nornezo.xinjiang.model.RelatedListDO;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.APPCommonPlayerAssetSelection;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CDownloader;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.xinjiang.player.PlayerCommonFeatures.voLog;
import com.nornezo.xinjiang.player.PlayerSpecialFeatures.CSpecialFeatures;
import com.nornezo.xinjiang.utils.DataBaseHelper;
import com.nornezo.xinjiang.utils.Download;
import com.nornezo.xinjiang.utils.NetWork;
import com.nornezo.xinjiang.utils.PlayerTools;
import com.nornezo.xinjiang.utils.StatisticsTools;
import com.nornezo.xinjiang.utils.StoragePreference;
import com.nornezo.xinjiang.utils.TANetChangeObserver;
import com.nornezo.xinjiang.utils.TANetWorkUtil;
import com.nornezo.xinjiang.utils.TANetworkStateReceiver;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerHDMIImpl;
import com.visualon.OSMPUtils.voSurfaceView;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import org.apache.http.entity.StringEntity;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;
import com.nornezo.xinjiang.player.PlayerBehavior.AppBehaviorManagerDelegate;

/**
 * One object is the surface callback, click listener, projection callback, player UI listener,
 * HDMI listener and Handler.Callback at once. onCreate builds mRefreshHandler on this object with
 * the main looper, so every network reply and every delayed UI step below is handled in
 * handleMessage on the main thread, one at a time.
 */
public class WasuDetailPlayerActivity extends RootFragmentActivity implements SurfaceHolder.Callback,
		View.OnClickListener, TVProjectionPlayer.TVProjectionPlayerCallBack, CPlayer.APPUIEventListener,
		VOCommonPlayerHDMI.onHDMIConnectionChangeListener, Handler.Callback {

	/**
	 * Set to this in onCreate; used for dialogs, toasts and the MobclickAgent calls, including
	 * those made from the network observer and dialog callbacks.
	 */
	private Context context;
	/**
	 * Refreshed from the stored "UserInfo" value by getUserInfo in onCreate and on every onResume.
	 * Message 104 opens nothing while it is false, and createPorSurface skips the touch and holder
	 * setup.
	 */
	private boolean m_isLogin = false;
	RelativeLayout m_rllogo = null;
	Button m_btnFullL = null;
	TextView m_tvTitleP = null;
	TextView m_tvTitleL = null;
	Button m_btnLockScreen = null;
	Button m_btnRightDown = null;
	ImageButton m_btnDownP = null;

	ImageView m_img_play_big = null;
	TextView m_tvPlayMsg = null;
	SeekBar m_seekBarP = null;
	/**
	 * Starts true and is checked before addHistory when details arrive. setRelatedDetail sets it
	 * to false for type "zy", and nothing shown sets it back, so later details of that screen add
	 * no history from the handlers.
	 */
	private boolean isAddHistory = true;

	/**
	 * Read only by message 103, which passes it to openUri.
	 */
	private Uri m_uri = null;

	// used for player
	private CPlayer m_cPlayer = null;
	/**
	 * Taken from the shared player's behavior in initPlayer; message 2005 reads its loop option
	 * and isDownloadEnable reads its download option.
	 */
	private AppBehaviorManager m_abManager = null;
	/**
	 * Set in onCreate before initData, so every handler and button that queries PlayHistoryDO,
	 * CollectDO or DownloadingDO can rely on it.
	 */
	private DbUtils dbUtils = null;

	// Data接口使用***************************************

	private ContentDetail mRDJJObj = null;
	/**
	 * mRDJJObj, just above, holds the detail currently shown and played; this field keeps the
	 * first detail of the screen. Handlers 8/9 and 56/57 fill it only while it is null, 52/53 and
	 * 207 overwrite it, and setRelatedDetail clears it. addFav does nothing while it is null and
	 * takes the favorite image from its first image file.
	 */
	private ContentDetail mDetailRDJJObj = null;
	/**
	 * Parsed by handlers 52/53 and 207. The fragments built by showVarieyDetailFragment and
	 * showTvDetailFragment receive it, and message 104 reads its code and name when mIsLikeTv is
	 * true.
	 */
	private ContentDetail mContentDetail;
	/**
	 * Deserialized from the "DATA" extra. initData, showDetailFragment and most handlers read
	 * type_name and cid from it without a null check, so the extra has to be present.
	 */
	private CategoryDO mCategoryType = null;
	/**
	 * The "DETAIL" extra, later replaced by the Content picked in setRelatedDetail. Its code is
	 * the first query key, and setScore and setCount report against it.
	 */
	private Content mDetailData = null;
	/**
	 * The "SERIES_ITEM" extra. When mFrom is 6, handlers 52/53 and 207 use its index to pick the
	 * episode to play.
	 */
	private SeriesItem mSeriesItem = null;
	/**
	 * The "FOLDER" extra. A bundle without it gets an empty Folder. Its name chooses the request
	 * chain for some types and the fragment class, and its code can replace mCid.
	 */
	private Folder mFolder = null;
	/**
	 * Index string of the episode now selected. It is compared with SeriesItem.getIndex() when
	 * looking up history, favorites and the next episode.
	 */
	private String mId = "";
	/**
	 * Folder code used for related queries and stored as folder_code in history and favorites. It
	 * starts as the category cid; "SEARCH_FOLDER" or mFolder's code can replace it.
	 */
	private String mCid = "";
	/**
	 * Key that groups the history rows of one series. getPosition and addHistory set it to the
	 * code of the first episode, and addFav sets it to the chosen episode's code.
	 */
	private String mPid = "";
	/**
	 * Checked by handler 54/55: when it is non-empty, the sonlist entry with this id is played
	 * instead of the first one, and the field is then cleared so the match is used once.
	 */
	private String mSelectId = "";
	private String mTitleName, mChooseName, mTypeName, mParentFolderCode, mFolderCode;
	/**
	 * mRealPlayUrl is the address that message 104 opens and that downloads parse. mPlayUrl keeps
	 * a second address and is what playDlna sends to a TV. mContentCode keys the DownloadingDO
	 * lookups and the per-episode queries.
	 */
	private String mPlayUrl, mRealPlayUrl, mContentCode;
	/**
	 * From the "mFrom" extra. Handlers 52/53 and 207 pick the episode from mSeriesItem when it is
	 * 6 and take the first episode when it is 0. With 7, initData goes straight to local playback
	 * in landscape.
	 */
	private int mFrom = 0;
	// 是否是视频新闻ID，视频新闻时，详情页不显示相关
	private boolean mVideoNews = false;
	// 判断是否播放本地视频
	private boolean isLocal = false;
	// 记录播放内容是否在wifi下播放
	private boolean isWifi = false;
	/**
	 * Position in ms to resume from. getPosition loads it from history, the resume dialog seeks to
	 * it, and an episode switch or a related item resets it to 0.
	 */
	private long mCurProgramPausePos = 0;
	/**
	 * Name of the current series item, set by handler 52/53. When it is non-null, addDownload
	 * stores this name instead of the content name.
	 */
	private String mItemName;

	// 综艺分集列表
	private List<List<SonListDO>> mVarieyList;
	/**
	 * The episode being played; set by handlers 52/53 and 207, by setEpisode and setVariety, and
	 * read by the resume dialog, addDownload and the statistics in message 104.
	 */
	private SeriesItem mCurrentItem;
	/**
	 * Read from MobclickAgent.getTicketId in onCreate and passed to each onContentPlay call.
	 */
	private String mTicket;
	/**
	 * Set by initData and the related-item switches for series-like content. It decides whether
	 * the statistics in message 104 carry the content and episode, and whether addDownload records
	 * an episode index.
	 */
	private boolean mIsLikeTv;

	/**
	 * Every message first closes the progress dialog, so any reply or timer tick, including the
	 * 500 ms refresh 101, ends a loading dialog shown earlier. Network replies come in with the
	 * what value that their getContentDetailTask or request builder was given. Returning false
	 * lets the Handler fall through to its own empty handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		MyProgressDialog.closeDialog();
		switch (msg.what)
		{
			// Reply to a detail query. The XML is parsed into a new ContentDetail that becomes
			// mRDJJObj. The fragment gets mode 3 for type "zy" and mode 1 otherwise. Related items
			// are requested unless mVideoNews is set, and getPosition runs after mRDJJObj is set
			// because it looks history up by its code. Types other than "zb" then add history and
			// refresh the favorite icon.
			case 8:
			case 9:
			case 16:
			case 17:
				if (null != msg.obj)
				{
					ContentDetail rdjj = new ContentDetail();
					RequestAndParserXml.parserContentDetailXml(msg.obj.toString(), rdjj);
					MyLog.e("热门推荐:" + rdjj);
					mRDJJObj = rdjj;
					// For these fixed cid values mCid becomes the folder code, so the related
					// query and the stored folder_code use the folder. mFolder is read without a
					// null check here.
					if (mCid.equals("1000657") || mCid.equals("1000661")
							|| mCid.equals("1000694") || mCid.equals("1000652")
							|| mCid.equals("1000592"))
					{
						mCid = mFolder.getCode();
					}
					if ("zy".equals(mCategoryType.type_name))
					{
						showDetailFragment(mRDJJObj, mCid, 3);
					}
					else
					{
						showDetailFragment(mRDJJObj, mCid, 1);
					}
					if (!mVideoNews)
					{
						getRelativeData(mCid, "1");
					}
					if (mDetailRDJJObj == null)
					{
						mDetailRDJJObj = mRDJJObj;
					}
					// Both the portrait and landscape titles are written, because only one bar is
					// visible at a time and either can be switched to.
					m_tvTitleP.setText(Util.getContent(rdjj.getName()));
					m_tvTitleL.setText(Util.getContent(rdjj.getName()));
					getPosition();
					// 直播节目，不添加收藏和历史
					if (!"zb".equals(mCategoryType.type_name))
					{
						if (isAddHistory)
						{
							addHistory();
						}
						favor(mId);
					}
					else
					{
						// 直播时底部进度条不能拖动
						m_seekBarL.setEnabled(false);
						m_seekBarP.setEnabled(false);
					}
				}
				else
				{
					MyLog.Loge("wasu 电影 fail", "获取电影数据为空");
				}
				break;
			// Reply carrying a LiveDetailDO; it is only used when arg1 is 10001 and obj is
			// non-null. mPlayUrl takes the raw url, and Tools.getPlayUrl builds the address to
			// open from it, the timestamp, mCid and mId. The open is posted 200 ms later as
			// message 104.
			case 4:
			case 5:
				MyLog.e("直播数据:" + msg.what);
				if (msg.arg1 == 10001 && null != msg.obj)
				{
					LiveDetailDO lido = (LiveDetailDO) msg.obj;
					mPlayUrl = lido.url;
					mRealPlayUrl = Tools.getPlayUrl(getApplicationContext(),
							lido.url, lido.timestamp, true, mCid, mId);
					mRefreshHandler.sendEmptyMessageDelayed(104, 200);
					m_tvTitleP.setText(Util.getContent(lido.name));
					m_tvTitleL.setText(Util.getContent(lido.name));
					MyLog.Loge("wasu URL_LIVE_DETAIL success", "获取直播详情数据成功" + mPlayUrl);
				}
				else
				{
					MyLog.Loge("wasu URL_LIVE_DETAIL fail", "获取直播详情数据为空");
				}
				break;
			// Same as 4/5, except that an mPlayUrl set earlier is kept and lido.url is only a
			// fallback for an empty one; the new timestamp is still applied.
			case 48:
			case 49:
				MyLog.e("直播详细数据:" + msg.what);
				if (msg.arg1 == 10001 && null != msg.obj)
				{
					LiveDetailDO lido = (LiveDetailDO) msg.obj;
					if (TextUtils.isEmpty(mPlayUrl))
					{
						mPlayUrl = lido.url;
					}
					mRealPlayUrl = Tools.getPlayUrl(getApplicationContext(),
							mPlayUrl, lido.timestamp, true, mCid, mId);
					mRefreshHandler.sendEmptyMessageDelayed(104, 200);
					m_tvTitleP.setText(Util.getContent(lido.name));
					m_tvTitleL.setText(Util.getContent(lido.name));
					MyLog.Loge("wasu livedetail2 success", "获取直播详情数据成功" + mPlayUrl);
				}
				else
				{
					MyLog.Loge("wasu livedetail2 fail", "获取直播详情数据为空");
				}
				break;
			// A related list arriving here goes to showDetailFragment as mode 2, with mCid as the
			// append type, when arg1 is 10001.
			case 50:
			case 51:
				MyLog.e("相关推荐:" + msg.what);
				MyLog.e(String.valueOf(msg.obj));
				if (msg.arg1 == 10001 && msg.obj != null)
				{
					showDetailFragment(msg.obj, mCid, 2);
					MyLog.Loge("wasu 相关 success", "获取相关数据成功");
				}
				else
				{
					MyLog.Loge("wasu 相关 fail", "获取相关数据为空");
				}
				break;
			// Detail reply for series-like content. It becomes mContentDetail, mRDJJObj and
			// mDetailRDJJObj at once. When mFrom is 6 or 0 and a series list exists, the chosen
			// episode's play address is requested as 203 and its favorite state refreshed. A
			// CONTENT_QUERY for mContentCode is always sent as 211.
			case 52:
			case 53:
				if (msg.obj != null)
				{
					mContentDetail = new ContentDetail();
					RequestAndParserXml.parserContentDetailXml(msg.obj.toString(),
							mContentDetail);
					MyLog.i("result: mContentDetail " + mContentDetail.toString());

					mRDJJObj = mContentDetail;
					mDetailRDJJObj = mContentDetail;

					if (mFrom == 6 && mContentDetail.getSeriesItems() != null)
					{
						// getIndex() is 1-based, so index "3" selects list element 2. For other
						// mFrom values, or without a series list, neither branch runs, and
						// mContentCode keeps its earlier value for the CONTENT_QUERY below.
						mCurrentItem = mContentDetail.getSeriesItems().get(
								(Integer.valueOf(mSeriesItem.getIndex()) - 1));
						mContentCode = mCurrentItem.getCode();
						mItemName = mCurrentItem.getItem_name();
						mId = mCurrentItem.getIndex();
						String requestUrl = RequestAndParserXml.requestFactory(
								"CONTENT_URL_QUERY", mContentCode, "wasu",
								mCategoryType.cid, null, null, null, "-1");
						AsyncTaskUtil
								.startTaskWithString(new getContentDetailTask(requestUrl,
										203));
						favor(mCurrentItem.getCode());
					}
					else if (mFrom == 0 && mContentDetail.getSeriesItems() != null)
					{
						mCurrentItem = mContentDetail.getSeriesItems().get(0);
						mContentCode = mCurrentItem.getCode();
						mItemName = mCurrentItem.getItem_name();
						mId = mCurrentItem.getIndex();
						String requestUrl = RequestAndParserXml.requestFactory(
								"CONTENT_URL_QUERY", mContentCode, "wasu",
								mCategoryType.cid, null, null, null, "-1");
						AsyncTaskUtil
								.startTaskWithString(new getContentDetailTask(requestUrl,
										203));
						favor(mContentDetail.getSeriesItems().get(0).getCode());
					}
					// 查询当前内容详情，用于显示播放时长
					String requestUrl = RequestAndParserXml.requestFactory(
							"CONTENT_QUERY", mContentCode, "wasu",
							mCategoryType.cid, null, null, null, null);
					AsyncTaskUtil.startTaskWithString(new getContentDetailTask(requestUrl,
							211));
					m_tvTitleP.setText(Util.getContent(mContentDetail.getName()));
					m_tvTitleL.setText(Util.getContent(mContentDetail.getName()));
					showVarieyDetailFragment(mContentDetail);
					// mCid switches to the folder code for one fixed cid value and for three fixed
					// folder names, the same rules the resume dialog applies, so getRelativeData
					// then queries that folder.
					if (mCid.equals("1000657"))
					{
						mCid = mFolder.getCode();
					}
					if ((mFolder != null) && "主题歌单".equals(mFolder.getName()))
					{
						mCid = mFolder.getCode();
					}
					if ((mFolder != null) && "娱乐".equals(mFolder.getName()))
					{
						mCid = mFolder.getCode();
					}
					if ((mFolder != null) && "纪实".equals(mFolder.getName()))
					{
						mCid = mFolder.getCode();
					}
					getRelativeData(mCid, "1");
					getPosition();
					// No history is added here when mFrom is 6.
					if (isAddHistory && mFrom != 6)
					{
						addHistory();
					}
				}
				break;
			// Episode list reply, used when arg1 is 10001. It is cast to a list of groups of
			// SonListDO, and the play address is the info of the chosen entry. That address feeds
			// both the RDJJBuild request and, through its last path segment, the related request,
			// and a progress dialog is shown until a reply arrives.
			case 54:
			case 55:
				if ((msg.arg1 == 10001) && (msg.obj != null))
				{
					MyLog.e("===================" + msg.obj);
					mVarieyList = (List<List<SonListDO>>) msg.obj;
					// Default choice: the info of the first entry of the first group; the
					// mSelectId search below can replace it.
					String playurl = mVarieyList.get(0).get(0).info;
					if ((mSelectId != null) && (mSelectId.length() > 0))
					{
						if ((mVarieyList != null) && (mVarieyList.size() > 0))
						{
							for (int i = 0; i < mVarieyList.size(); i++)
							{
								if ((mVarieyList.get(i) != null)
										&& (mVarieyList.get(i).size() > 0))
								{
									for (int j = 0; j < mVarieyList.get(i).size(); j++)
									{
										if (mSelectId.equals(mVarieyList.get(i).get(j).id))
										{
											playurl = mVarieyList.get(i).get(j).info;
											// This break leaves only the inner loop, so the search
											// goes on through later groups and a match in a later
											// group replaces an earlier one.
											break;
										}
									}
								}
							}
						}
						mSelectId = "";
					}
					// RDJJBuild and RelatedBuild get mRefreshHandler, so their results come back
					// to this method as messages.
					RDJJBuild rdjj = new RDJJBuild(mRefreshHandler);
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("url", playurl);
					Request.getInstance().reuqstData(param, 0, null, rdjj);
					MyProgressDialog.display(getActivity());
					// 相关推荐 - 综艺
					String relatedId = playurl.substring(playurl.lastIndexOf("/") + 1);
					RelatedBuild related = new RelatedBuild(mRefreshHandler);
					HashMap<String, Object> relatedParam = new HashMap<String, Object>();
					relatedParam.put("id", relatedId);
					Request.getInstance().reuqstData(relatedParam, 0, null, related);
					MyLog.Loge("wasu sonlist success", "获取sonlist数据成功");
				}
				else
				{
					MyLog.Loge("wasu sonlist fail", "获取sonlist数据为空");
				}
				break;
			// Builder reply that is already a ContentDetail, so no XML parsing is needed. Like
			// 8/9, mDetailRDJJObj only takes it while still null, and both titles are updated.
			case 56:
			case 57:
				if ((msg.arg1 == 10001) && (msg.obj != null))
				{
					mRDJJObj = (ContentDetail) msg.obj;
					if (mDetailRDJJObj == null)
					{
						mDetailRDJJObj = mRDJJObj;
					}
					m_tvTitleL.setText(Util.getContent(mRDJJObj.getName()));
					m_tvTitleP.setText(Util.getContent(mRDJJObj.getName()));
				}
				else
				{
					MyLog.Loge("wasu 播放地址 fail", "获取播放地址数据为空");
				}
				break;
			// Reply with a VarietyDO. Only when its sonlist address is non-empty is the episode
			// list requested through SonListBuild, whose result comes back here; a progress dialog
			// is shown meanwhile.
			case 82:
			case 83:
				if ((msg.arg1 == 10001) && (null != msg.obj))
				{
					VarietyDO variety = (VarietyDO) msg.obj;
					String url = variety.sonlist;
					if (url != null && !"".equals(url))
					{
						SonListBuild sonlist = new SonListBuild(mRefreshHandler);
						HashMap<String, Object> param = new HashMap<String, Object>();
						param.put("url", url);
						Request.getInstance().reuqstData(param, 0, null, sonlist);
						MyProgressDialog.display(this);
					}
					MyLog.Loge("wasu 综艺 success", "获取综艺数据成功");
				}
				else
				{
					MyLog.Loge("wasu 综艺 fail", "获取综艺数据为空");
				}
				break;
			// Reply for a recommendation request; only the outcome is logged.
			case 72:
			case 73:
				MyLog.e("推荐位:" + msg.what);
				if ((msg.arg1 == 10001) && (msg.obj != null))
				{
					MyLog.Loge("CODE_BANNER1_SUCCESS", "CODE_BANNER1_SUCCESS");
				}
				else
				{
					MyLog.Loge("CODE_BANNER1_FAILED", "CODE_BANNER1_FAILED");
				}
				break;

			// Reply with a LauncherDO. On success its timestamp, on failure null, goes to
			// Tools.getPlayUrl, but only when mPlayUrl is non-empty; otherwise mRealPlayUrl keeps
			// its earlier value. Message 104 is posted after 500 ms in every case.
			case 68:
			case 69:
				MyLog.e("LAUNCHER载入:" + msg.what);
				if ((msg.arg1 == 10001) && (null != msg.obj))
				{
					LauncherDO lau = (LauncherDO) msg.obj;
					if ((mPlayUrl != null) && (!mPlayUrl.equals("")))
					{
						mRealPlayUrl = Tools.getPlayUrl(
								getApplicationContext(), mPlayUrl, lau.timestamp, true,
								mCid, mId);
					}
				}
				else
				{
					if ((mPlayUrl != null) && (!mPlayUrl.equals("")))
					{
						mRealPlayUrl = Tools.getPlayUrl(
								getApplicationContext(), mPlayUrl, null, true, mCid, mId);
					}
				}
				mRefreshHandler.sendEmptyMessageDelayed(104, 500);
				break;
			// Play address reply. Tools.getPlayUrl picks one PlayUrl from the parsed
			// ContentPlayUrl; its url is opened and its download url is kept in mPlayUrl. Nothing
			// is opened when no PlayUrl is chosen.
			case 203:
				MyLog.i("result: " + msg.obj);
				if (msg.obj != null)
				{
					ContentPlayUrl contentPlayUrl = new ContentPlayUrl();
					RequestAndParserXml.parserContentPlayUrl(msg.obj.toString(),
							contentPlayUrl);
					PlayUrl playUrl = Tools.getPlayUrl(contentPlayUrl);
					if (playUrl != null)
					{
						mRealPlayUrl = playUrl.getUrl();
						mPlayUrl = playUrl.getDownurl();
						MyLog.i("result mRealPlayUrl: " + mRealPlayUrl);
						mRefreshHandler.sendEmptyMessageDelayed(104, 500);
					}
				}
				break;
			// Detail reply for type "zb". The play address is the first channel's play_url, used
			// as both mRealPlayUrl and mPlayUrl, and is opened after 500 ms. The date number from
			// TimeTools plus 6 is then sent with the detail's tags as a schedule query answered by
			// 205.
			case 206:
				if (msg.obj != null)
				{
					ContentDetail contentDetail = new ContentDetail();
					RequestAndParserXml.parserContentDetailXml(msg.obj.toString(),
							contentDetail);
					MyLog.i("result: contentDetail " + msg.obj.toString());
					mRDJJObj = contentDetail;
					mRealPlayUrl = contentDetail.getChannels().get(0).getPlay_url();
					mPlayUrl = mRealPlayUrl;
					m_tvTitleP.setText(Util.getContent(contentDetail.getName()));
					m_tvTitleL.setText(Util.getContent(contentDetail.getName()));
					mRefreshHandler.sendEmptyMessageDelayed(104, 500);
					long time = Integer.parseInt(TimeTools.getDateLong(System
							.currentTimeMillis())) + 6;
					String requestUrl = RequestAndParserXml.requestFactory(
							"CHANNEL_SCHEDULE_QUERY",
							contentDetail.getTags(), null, null, time + "", null, null,
							null);
					AsyncTaskUtil.startTaskWithString(new getContentDetailTask(requestUrl,
							205));
				}
				break;
			// Schedule reply: the parsed schedules go to a LiveDetailFragment with mode 2, which
			// also hides the favorite and download buttons.
			case 205:
				if (msg.obj != null)
				{
					ArrayList<Schedule> schedules = new ArrayList<Schedule>();
					RequestAndParserXml.parserSchedualXml(msg.obj.toString(), schedules);

					showLiveDetailFragment(schedules, "", 2);
					MyLog.i("result: schedules " + schedules.toString());
				}
				break;
			// Detail reply for "dsj", the "剧集" folder and some "jlp" content. It becomes
			// mContentDetail, mRDJJObj and mDetailRDJJObj, and the chosen episode's play address
			// is requested as 203. The TvDetailFragment gets mSeriesItem, so a passed-in episode
			// is marked there.
			case 207:
				if (msg.obj != null)
				{
					mContentDetail = new ContentDetail();
					RequestAndParserXml.parserContentDetailXml(msg.obj.toString(),
							mContentDetail);
					MyLog.i("result: mContentDetail " + mContentDetail.toString());

					mRDJJObj = mContentDetail;
					mDetailRDJJObj = mContentDetail;

					// As in 52/53, this case checks for a series list first. mId here comes from
					// mSeriesItem, not from mCurrentItem.
					if (mFrom == 6
							&& mContentDetail.getSeriesItems() != null)
					{
						mCurrentItem = mContentDetail.getSeriesItems().get(
								(Integer.valueOf(mSeriesItem.getIndex()) - 1));
						mContentCode = mCurrentItem.getCode();
						mId = mSeriesItem.getIndex();
						String requestUrl = RequestAndParserXml.requestFactory(
								"CONTENT_URL_QUERY", mContentCode, "wasu",
								mCategoryType.cid, null, null, null, "-1");
						AsyncTaskUtil
								.startTaskWithString(new getContentDetailTask(requestUrl,
										203));
						favor(mCurrentItem.getCode());
					}
					else if (mFrom == 0
							&& mContentDetail.getSeriesItems() != null)
					{
						mCurrentItem = mContentDetail.getSeriesItems().get(0);
						mContentCode = mCurrentItem.getCode();
						mId = mContentDetail.getSeriesItems().get(0).getIndex();
						String requestUrl = RequestAndParserXml.requestFactory(
								"CONTENT_URL_QUERY", mContentCode, "wasu",
								mCategoryType.cid, null, null, null, "-1");
						AsyncTaskUtil
								.startTaskWithString(new getContentDetailTask(requestUrl,
										203));
						favor(mContentDetail.getSeriesItems().get(0).getCode());
					}
					m_tvTitleP.setText(Util.getContent(mContentDetail.getName()));
					m_tvTitleL.setText(Util.getContent(mContentDetail.getName()));
					showTvDetailFragment(mContentDetail, mSeriesItem);
					// One fixed cid value is replaced by the folder code before related items are
					// requested.
					if (mCid.equals("1000684"))
					{
						mCid = mFolder.getCode();
					}
					getRelativeData(mCid, "1");
					getPosition();
					// History is only written here for content with a series list that was not
					// opened with mFrom 6.
					if (isAddHistory && mFrom != 6
							&& mContentDetail.getSeriesItems() != null)
					{
						addHistory();
					}
				}
				break;
			// Reply to the CONTENT_QUERY that handler 52/53 sends. The first media file's
			// play_length is taken as seconds and split into hours, minutes and seconds without
			// zero padding: 3725 gives "1:2:5", and 125 gives "2:5".
			case 211:
				if (msg.obj != null)
				{
					ContentDetail detail = new ContentDetail();
					RequestAndParserXml.parserContentDetailXml(msg.obj.toString(), detail);
					if (detail.getMediaFiles() != null
							&& detail.getMediaFiles().size() > 0)
					{

						long time = Long.parseLong(detail.getMediaFiles().get(0)
								.getPlay_length());

						int hour = (int) time / (3600);
						int min = (int) (time - hour * 3600) / 60;
						int s = (int) (time - (hour * 3600 + min * 60));

						if (hour > 0)
						{
							VarieyDetailFragment.setPlayTime(hour + ":" + min + ":" + s);
						}
						else
						{
							VarieyDetailFragment.setPlayTime(min + ":" + s);
						}
					}
				}
				break;
			// Reply to getRelativeData. Entries whose name equals mRDJJObj's name are removed, and
			// when more than 12 remain, the one at position 12 is removed too. The rest is shown
			// as related items with mode 2. mRDJJObj must be non-null when this arrives.
			case 208:
				if (msg.obj != null)
				{
					String result = msg.obj.toString();

					ContentListBean contentList = new ContentListBean();
					RequestAndParserXml.parserContentXml(result, contentList);
					List<Content> contents = contentList.getContentList();
					// 移除当前正在播放的录像的查询结果
					for (int i = 0; i < contents.size(); i++)
					{
						if (mRDJJObj.getName().equals(contents.get(i).getName()))
						{
							contents.remove(i);
						}
					}
					if (contents.size() > 12)
					{
						contents.remove(12);
					}
					showDetailFragment(contents, mCid, 2);

				}
				break;
			case 209:
				if (msg.obj != null)
				{
					String result = msg.obj.toString();
				}
				break;
			// Posted 10 s after the player reports that the open finished; setCount then sends a
			// count request for mDetailData.
			case 210:
				setCount();
				break;
			// Auto-hide timer: after 5 s without touches the bars hide; clicks and
			// switchBarDisplay restart or cancel it.
			case 105:
				switchBarDisplay(false, true);
				break;
			// Puts mTitleName back into both titles and cancels the pending loading messages 200
			// and 201.
			case 107:
				if (m_img_play_big != null)
				{
					Util.resetText(m_tvTitleP, Util.getContent(mTitleName), 1015);
					Util.resetText(m_tvTitleL, Util.getContent(mTitleName), 1014);
					mRefreshHandler.removeMessages(200);
					mRefreshHandler.removeMessages(201);
				}
				break;
			case 109:
				if (m_img_play_big != null)
				{
					m_img_play_big.setVisibility(View.GONE);
				}
				break;
			// Posted by onEvent when playback completes. When the loop option is 0 the video is
			// stopped. The series list then decides whether the next episode is started, and the
			// bars are shown without auto-hide either way.
			case 2005:
			{
				if (m_abManager.getOptionItemByID(
						AppBehaviorManagerImpl.OPTION_ID.OPTION_LOOP_ID.getValue())
						.getSelect() == 0)
				{
					stopVideo();
				}

				boolean isSeries = false;

				// Only a series list gives a next episode, whatever the category or folder.
				if ((mRDJJObj != null) && (mId != null) && (mRDJJObj.getSeriesItems() != null))
				{
					// Only positions before the last one are checked. When mId matches position i,
					// mId becomes i + 2, which treats each index as its 1-based list position:
					// with indexes "1","2","3" and mId "2", mId becomes "3" and mPid the code at
					// position 2. If nothing matches, mId stays the same.
					for (int i = 0; i < mRDJJObj.getSeriesItems().size(); i++)
					{
						if (i == mRDJJObj.getSeriesItems().size() - 1)
						{
							break;
						}
						else
						{
							if (mRDJJObj.getSeriesItems().get(i).getIndex().equals(mId))
							{
								mCurProgramPausePos = 0;
								mId = String.valueOf(i + 2);
								mPid = mRDJJObj.getSeriesItems().get(Integer.valueOf(mId) - 1)
										.getCode();
								break;
							}
						}
					}
					isSeries = true;
				}

				if (isSeries)
				{
					if ("zy".equals(mCategoryType.type_name))
					{
						showDetailFragment(mRDJJObj, mCid, 3);
					}
					else
					{
						showDetailFragment(mRDJJObj, mCid, 1);
					}

					// setEpisode with true stores history for the finished episode, then requests
					// the address for the episode at mId.
					setEpisode(mRDJJObj.getSeriesItems().get(Integer.valueOf(mId) - 1), true);
				}
				else
				{
					// Without a series list the auto-hide is cancelled and the logo layer is shown
					// over the ended video.
					mRefreshHandler.removeMessages(105);
					m_rllogo.setVisibility(View.VISIBLE);
				}

				// 显示底部
				switchBarDisplay(true, false);
				break;
			}
			// Posted 5 s after delayCleanScreenOrientation while system auto-rotate is on, so the
			// forced orientation gives way to the sensor again.
			case 106:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			// Progress tick. Removing pending 101 first keeps one chain even when onPrepared and
			// onEvent both post it; the chain ends once m_cPlayer is null or the message is
			// removed on stop or completion.
			case 101:
				mRefreshHandler.removeMessages(101);
				if (m_cPlayer != null)
				{
					doUpdateUI();
					mRefreshHandler.sendEmptyMessageDelayed(101, 500);
				}
				break;
			// Only clears any pending 102.
			case 102:
				mRefreshHandler.removeMessages(102);
				break;
			// Delayed open of mRealPlayUrl, posted by handlers, play clicks and local playback.
			// Nothing happens unless the user is logged in. Playback starts at once when
			// Constants.isOrder or isWifi is true; otherwise a dialog offers ordering or watching
			// anyway. A play event is reported to MobclickAgent each time playback is opened.
			case 104:
				output("openFileStr MSG_DELAYED_OPEN");
				output(mRealPlayUrl);
				try
				{
					if (m_isLogin)
					{
						if (Constants.isOrder || isWifi)
						{
							openFileStr(mRealPlayUrl);
							// This branch reads mContentDetail, mCurrentItem and mCategoryType, so they
							// must be set when mIsLikeTv is true.
							if (mIsLikeTv)
							{
								MobclickAgent.onFolderContentClick(
										context,
										mFolderCode,
										mContentDetail.getCode(),
										mContentDetail.getName(),
										mContentCode,
										mContentDetail.getName() + "_" + mCurrentItem.getIndex(),
										mCategoryType.name);
								// 播放时添加统计和记录
								MobclickAgent.onContentPlay(context, null, mTypeName, null,
										mChooseName, mParentFolderCode, mFolderCode,
										mContentDetail.getCode(), mContentDetail.getName(),
										mContentCode,
										mContentDetail.getName() + "_" + mCurrentItem.getIndex(),
										null, mTicket);
							}
							else
							{
								// Without series data the statistics use the landscape title,
								// which the handlers set to the content name.
								MobclickAgent.onFolderContentClick(context, mFolderCode,
										null, null, mContentCode, m_tvTitleL.getText()
												.toString(), null);
								MobclickAgent.onContentPlay(context, null, mTypeName, null,
										mChooseName, mParentFolderCode, mFolderCode, null,
										null, mContentCode, m_tvTitleL.getText().toString(),
										null, mTicket);
							}
						}
						else
						{
							// The positive button pushes panel 34 with the stored user phone; the
							// negative one opens the URL anyway and reports the same statistics as
							// the direct path.
							AlertDialog.Builder ad = new AlertDialog.Builder(context,
									AlertDialog.THEME_HOLO_LIGHT);
							ad.setMessage(R.string.not_order_not_wifi);
							ad.setPositiveButton("我要订购", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int i)
								{
									Bundle bundle = new Bundle();
									bundle.putString("PHONE", Constants.userPhone);
									PanelManage.getInstance().PushView(34, bundle);
								}
							});
							ad.setNegativeButton("继续观看", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									try
									{
										openFileStr(mRealPlayUrl);
									}
									catch (IOException e)
									{
										e.printStackTrace();
									}
									if (mIsLikeTv)
									{
										MobclickAgent.onFolderContentClick(
												context,
												mFolderCode,
												mContentDetail.getCode(),
												mContentDetail.getName(),
												mContentCode,
												mContentDetail.getName() + "_"
														+ mCurrentItem.getIndex(),
												mCategoryType.name);
										// 播放时添加统计和记录
										MobclickAgent.onContentPlay(context, null,
												mTypeName, null, mChooseName,
												mParentFolderCode, mFolderCode,
												mContentDetail.getCode(), mContentDetail
														.getName(), mContentCode,
												mContentDetail.getName() + "_"
														+ mCurrentItem.getIndex(), null, mTicket);
									}
									else
									{
										MobclickAgent.onFolderContentClick(context,
												mFolderCode, null, null, mContentCode,
												m_tvTitleL.getText().toString(), null);
										MobclickAgent.onContentPlay(context, null,
												mTypeName, null, mChooseName,
												mParentFolderCode, mFolderCode, null, null,
												mContentCode, m_tvTitleL.getText()
														.toString(), null, mTicket);
									}
								}
							});
							ad.show();
						}
					}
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
			// Opens m_uri through openUri, with the same three exceptions logged as in 104.
			case 103:
				try
				{
					openUri(m_uri);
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
			// Posted 2 s after every openFileStr: shows the loading layer with the link message
			// and, 5 s later, message 201 switches to the loading message. Buffering events and
			// the next open cancel both.
			case 200:
				rlLoding.setVisibility(View.VISIBLE);
				m_rllogo.setVisibility(View.GONE);
				m_tvPlayMsg.setText(R.string.player_url_link_msg);
				m_img_play_big.setVisibility(View.GONE);
				mRefreshHandler.sendEmptyMessageDelayed(201, 5000);
				break;
			case 201:
				rlLoding.setVisibility(View.VISIBLE);
				m_tvPlayMsg.setText(R.string.player_url_loading_msg);
				m_img_play_big.setVisibility(View.GONE);
				break;
			// Reply from Download.parseStringFromUrl, which onClick gives mRefreshHandler. Only
			// String elements are kept; a non-empty list starts addDownload, and an empty one
			// shows a message that the video cannot be downloaded.
			case 2004:
				/*********************** 下载功能 *************************/
				if (msg.obj != null)
				{
					List<?> tempStrings = (List<?>) msg.obj;
					List<String> m3u8List = new ArrayList<String>();
					for (Object o : tempStrings)
						if (o instanceof String)
							m3u8List.add((String) o);
					if (m3u8List.size() > 0)
					{
						addDownload(m3u8List);
					}
					else
					{
						ShowMessage.TostMsg("该视频无法下载");
					}
				}
				break;
			// Shows the lock and landscape favorite buttons and hides the landscape download
			// button.
			case 1017:
				m_btnLockScreen.setVisibility(View.VISIBLE);
				m_btnRightFav.setVisibility(View.VISIBLE);
				m_btnRightDown.setVisibility(View.GONE);
				break;
			case 1010:
				m_btnLockScreen.setVisibility(View.VISIBLE);
				break;
			// Sent by initData when mFrom is 7. All favorite, download, lock and full-screen
			// buttons are hidden. When a DownloadingDO row exists for mContentCode, its localUrl
			// plus ".m3u8" is opened as local playback after 200 ms: "/d/abc" becomes
			// "/d/abc.m3u8". The title comes from mDetailData, so the "DETAIL" extra is needed.
			case 300:
			{
				m_btnFavP.setVisibility(View.GONE);
				m_btnDownP.setVisibility(View.GONE);
				m_btnLockScreen.setVisibility(View.GONE);
				m_btnRightFav.setVisibility(View.GONE);
				m_btnRightDown.setVisibility(View.GONE);
				m_btnFullL.setVisibility(View.INVISIBLE);
				DownloadingDO download = null;
				try
				{
					download = dbUtils.findFirst(Selector.from(DownloadingDO.class).where(
							"cid", "=", mContentCode));
				}
				catch (DbException e)
				{
					e.printStackTrace();
				}
				if (download != null)
				{
					mRealPlayUrl = download.localUrl + ".m3u8";
					isLocal = true;
					MyLog.e("本地播放地址" + mRealPlayUrl);
					mRefreshHandler.sendEmptyMessageDelayed(104, 200);
				}
				m_tvTitleL.setText(mDetailData.getName());
			}
				break;
			default:
				break;
		}

		return false;
	}

    /**
     * Detection is switched off in onDestroy only when this static holds an instance.
     */
    private static VOCommonPlayerHDMIImpl m_HDMIStateCheck = null;

    /**
     * Playback state as this screen tracks it. onClickPlayButton first aligns STARTED and PAUSED
     * with what the player reports, and the seek gesture works only in STARTED.
     */
    AMMF_STATE m_PlayerState = AMMF_STATE.IDLE;
    /**
     * Length in ms from onPrepared, reset to 0 by every openFileStr; it is stored as duration in
     * history and scales the logged buffering amount.
     */
    long m_lDuration = 0;

    private int m_iCurOrientation = 0;

    ImageButton m_imgBtnPlayPauseL = null;
    ImageButton m_imgBtnPlayPauseP = null;

    RelativeLayout m_login_layout;
    /**
     * Whether a DownloadingDO row exists for mContentCode. isDownloaded() refreshes it, episode
     * switches clear it before that refresh, and addDownload sets it so a second tap only shows a
     * message.
     */
    boolean isDownloaded = false;
    private AudioManager mAudioManager;
    private GestureDetector mGestureDetector;
    private Toast mPlayerErrorToast;
    /**
     * Maximum index of the music stream. All conversions between that index and the 0–100 scale of
     * m_volumBar divide or multiply by it.
     */
    private int mTotalVolume;

    /**
     * Set by getPosition when a history row was found; doHistory acts only then.
     */
    private boolean isHistory = false;
    private boolean isLockScreen = false;
    private voSurfaceView m_svMain = null;
    /**
     * True when the player was suspended and still has to be resumed. onResume resumes at once if
     * the surface exists; otherwise surfaceCreated does it and clears the flag.
     */
    private boolean m_isResume = false;
    private boolean m_isSurfaceCreated = false;
    private boolean m_isPlayerRun = false;
    /**
     * Last position read from the player in ms. addHistory stores it and playerReset zeroes it;
     * the forward and backward buttons reuse it as a position relative to m_nMinTime.
     */
    private long m_nCurrentTime = 0;

    DeviceManage mDeviceMgr = null;
    AlertDialog mLastTimeProgramDialog;
    /**
     * Both come from the "fromPlayRecord" extra. When the first is false, the resume dialog is
     * skipped and playback starts directly, seeking to the saved position unless the second is
     * true.
     */
    private boolean mShowLastTimeProgramDailog = true;
    private boolean mStartFromBeginning = false;

    /**
     * The order of calls matters. mRefreshHandler is built before initView, which already posts a
     * message. getUserInfo runs before initView and initPlayer, which read m_isLogin. dbUtils and
     * the slot count are loaded before initData, whose requests lead to database work. initVolume
     * runs after initView because it writes m_volumBar.
     */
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

        // The extra must hold at least two values: position 0 is read as whether to show the
        // resume dialog and position 1 as whether to start from the beginning.
        boolean[] shows = getIntent().getBooleanArrayExtra("fromPlayRecord");
        if (shows != null) {
            mShowLastTimeProgramDailog = shows[0];
            mStartFromBeginning = shows[1];
            output(mShowLastTimeProgramDailog + "########" + mStartFromBeginning);
        }
        setContentView(R.layout.activity_wasu_detail_player);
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
        // The value read from the configuration is overwritten with portrait at once, which
        // matches the portrait request above, so later orientation changes are compared with
        // portrait.
        m_iCurOrientation = this.getResources().getConfiguration().orientation;
        m_iCurOrientation = Configuration.ORIENTATION_PORTRAIT;
        isLockScreen = false;
        dbUtils = DataBaseHelper.getInstance(this);
        // Saved positions keep their slots across restarts: the counter goes on from its saved total.
        history_pause_total = getProgramCount(this, "history_pause_total");
        initData(getIntent());
        initVolume();
        initBrightness();
        // Sizes the video area for portrait: a 16:9 box plus the 44 dp bar.
        setSurfaceSize();
        // 手势操作监听
        mGestureDetector = new GestureDetector(this, new PlayerGestureListener());
        // Sets the download icons for the mContentCode that initData found in the "DETAIL" extra.
        isDownloaded();
    }

    @Override
    protected void onResume() {
        // With a surface already present the player resumes here; without one, m_isResume stays
        // true and surfaceCreated resumes it instead.
        output("onResume");
        super.onResume();
        if (m_isPlayerRun)
            m_isResume = true;
        if (m_isSurfaceCreated && m_isPlayerRun) {
            m_cPlayer.resume(m_svMain);
            m_isResume = false;
        }
        
        getUserInfo();
        if (m_isLogin) { // 登陆后
            m_login_layout.setVisibility(View.GONE);
            // A login made from the overlay sets up the surface that onCreate left out.
            if (m_shMain == null)
                createPorSurface();
        } else {
            m_login_layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only a new Intent with "fromLocal" equal to 1 reloads the screen. mPlayUrl is cleared first
     * so that handlers 48/49 take the new item's address instead of keeping the old one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bd = intent.getExtras();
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
        // The device manager is set up and this screen's observer registered on every start, so
        // device list changes can rebuild an open projection menu.
        mDeviceMgr = profile.getInstance().getDeviceManage();
        mDeviceMgr.init(new Handler(), this.getApplicationContext());
        mDeviceMgr.registerObserver(mScanTVStatusChangeObserver);
    }

    /**
     * A playing video is paused through onPlayerStopBackground, which also updates icons and
     * state. The player is then suspended and m_isResume set, so onResume or surfaceCreated brings
     * it back.
     */
    @Override
    protected void onPause() {
        output("onPause " + m_isPlayerRun);
        if (m_PlayerState == AMMF_STATE.STARTED) {
            onPlayerStopBackground();
        }
        if (m_isPlayerRun) // 仅仅播放器运行时可以暂停
        {
            VOOSMPType.VO_OSMP_RETURN_CODE code = m_cPlayer.suspend();
            voLog.d("Player", "CPlayer suspend() " + code);
            m_isResume = true;
        }
        super.onPause();
    }

    /**
     * The current volume is saved as a percentage first: stream index 9 of 15 is stored as 60,
     * which initVolume restores next time. Pending messages are cleared before the player is
     * stopped and destroyed, so no delayed open or refresh runs on a released player.
     */
    @Override
    protected void onDestroy() {
        MyProgressDialog.closeDialog();
        output("Destory");
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / mTotalVolume;
        output("记忆音量" + mVolume);
        StoragePreference.ShareInstance().put("PLAYER_VOLUME", "" + mVolume);
        // 还原亮度
        endBrightness();
        if (mPlayerErrorToast != null) {
            mPlayerErrorToast.cancel();
        }
        if (mRefreshHandler != null) {
            mRefreshHandler.removeCallbacksAndMessages(null);
        }
        stopVideo();
        uninitPlayer();
        if (m_HDMIStateCheck != null) {
            m_HDMIStateCheck.enableHDMIDetection(this, false);
        }
        TANetworkStateReceiver.removeObserver(netObserver);
        super.onDestroy();
    }

    /**
     * Looks up where to resume the current content and sets isHistory, mCurProgramPausePos and the
     * state. Content with a series list is looked up by mPid, all of the series' rows sorted by
     * episode; other content by the cid of mRDJJObj. A found row sets the state to PAUSED and
     * leads to the resume dialog.
     */
    private void getPosition() {
        mCurProgramPausePos = 0;
        output("getPosition");
        boolean isSeries = false;
        // Content counts as a series when it has a series list, whatever its category or folder.
        // All episodes then share the code of the first episode as pid, so a whole series keys its
        // history under one pid.
        if (mRDJJObj != null && mId != null && mRDJJObj.getSeriesItems() != null) {
            // 剧集以第一集的编码作为pid
            if (mRDJJObj.getSeriesItems().size() > 0) {
                mPid = mRDJJObj.getSeriesItems().get(0).getCode();
            }
            isSeries = true;
        }
        if (isSeries) {
            try {
                List<PlayHistoryDO> series = dbUtils.findAll(Selector.from(PlayHistoryDO.class).where("pid", "=", mPid)
                        .orderBy("episode"));
                if (series != null && series.size() != 0) {
                    isHistory = true;
                    m_PlayerState = AMMF_STATE.PAUSED;
                    // The position comes from the last row in episode order, and the dialog gets
                    // the whole list so it can restore that row's episode.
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
     * Writes or updates a PlayHistoryDO for the current item. A series row is matched by its
     * episode under mPid and gets new time, duration and position; other content is matched by
     * cid. New rows are saved once space is made. mFolder and mCategoryType are read without null
     * checks.
     */
    public void addHistory() {
        if (mRDJJObj != null && mId != null) {
            boolean isSeries = false;
            PlayHistoryDO ph = new PlayHistoryDO();
            ph.name = mRDJJObj.getName();
            if (mRDJJObj.getSeriesItems() != null) {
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
            ph.date_time = TimeTools.getDateLong(System.currentTimeMillis());
            ph.time = System.currentTimeMillis();
            ph.pid = mPid;
            ph.duration = m_lDuration;
            // The position comes from m_nCurrentTime. stopPlayback calls this method before
            // stopVideo, whose playerReset sets that field to 0, so the position is saved before
            // it is cleared.
            ph.current_time = m_nCurrentTime;
            List<PlayHistoryDO> series = null;
            try {

                if (isSeries) {
                    series = dbUtils.findAll(Selector.from(PlayHistoryDO.class).where("pid", "=", mPid)
                            .orderBy("episode"));
                    if (series != null && series.size() != 0) {
                        boolean isCon = false;
                        for (int i = 0; i < series.size(); i++) {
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
                            // Before each insert, a table of 50 or more rows loses the row that
                            // findFirst returns, so this path adds no row beyond 50.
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
     * Asks whether to continue from the saved point, or acts directly when
     * mShowLastTimeProgramDailog is false. The dialog cannot be cancelled and swallows all keys,
     * so one of its two buttons must be pressed. A new dialog is only built while none is showing.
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
                        // SeriesItem.getIndex(); mPid then becomes that episode's code. A stored
                        // episode the list no longer has leaves the episode already chosen.
                        mId = series.get(series.size() - 1).episode;
                        // A stored episode that the list no longer has leaves the episode already
                        // chosen in mCurrentItem.
                        SeriesItem seriesItem = mCurrentItem;
                        for (SeriesItem item : mRDJJObj.getSeriesItems()) {
                            if (mId.equals(item.getIndex())) {
                                seriesItem = item;
                                break;
                            }
                        }
                        mPid = seriesItem.getCode();
                        // Type "zy" redraws the variety fragment and switches through setVariety,
                        // applying the same mCid rules as handler 52/53; other series go through
                        // setEpisode and a TvDetailFragment. Passing false stores no history for
                        // the episode being left.
                        if ("zy".equals(mCategoryType.type_name)) {
                            showVarieyDetailFragment(mContentDetail);
                            setVariety(seriesItem,false);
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
                        // For non-series content the player starts and then seeks to the saved
                        // position, but only if the player is already running; otherwise
                        // onPrepared's doHistory seeks later.
                        m_PlayerState = AMMF_STATE.STARTED;
                        if (m_cPlayer != null && m_isPlayerRun) {
                            m_cPlayer.start();
                            m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_pause_selector);
                            m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_pause_selector);
                            m_cPlayer.seekTo(mCurProgramPausePos);
                        }

                    }

                }
            });

            builder.setNegativeButton(getString(R.string.player_btn_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The cancel button resets the position to 0, so the seek below goes to the
                    // start.
                    mCurProgramPausePos = 0;
                    output("mCurProgramPausePos=0");
                    m_PlayerState = AMMF_STATE.STARTED;
                    if (m_cPlayer != null && m_isPlayerRun) {
                        m_cPlayer.start();
                        m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_pause_selector);
                        m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_pause_selector);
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
            if (mLastTimeProgramDialog == null || !mLastTimeProgramDialog.isShowing()) {
                mLastTimeProgramDialog = builder.show();
            }
        } else {

            // Without a dialog the player starts at once, using the saved position unless
            // mStartFromBeginning is set.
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
     * Called from onPrepared. When the resume dialog exists and has been closed, the player seeks
     * to the saved position. When it is still showing, or none was built, the player is paused and
     * the play icon shown, so the dialog's buttons or the user start playback.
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
        // Any non-empty stored "UserInfo" counts as logged in; its content is not checked.
        String userString = StoragePreference.ShareInstance().get("UserInfo");
        if (userString != null && userString.length() > 0) {
            m_isLogin = true;
        } else {
            m_isLogin = false;
        }
    }
	
	ImageView m_imgvLogo;
	LinearLayout m_llLogo;

	RelativeLayout m_bottomBarL = null;
	RelativeLayout m_topBarP = null;
	RelativeLayout m_topBarL = null;
	RelativeLayout m_bottomBarP = null;
	RelativeLayout m_rlMiddle = null;
	
	LinearLayout m_layoutRightTools = null;
	Button m_btnFullP = null;

	
	ImageButton m_btnBackP = null;
	ImageButton m_btnBackL = null;

	Button m_btnSelectionsL = null;
	Button m_btnDefinitionL = null;
	ImageButton m_btnLinkL = null;
    ImageButton m_btnMuteL = null;
    ImageButton m_btnBackwardL = null;
    ImageButton m_btnForwardL = null;

	//右侧的收藏和下载按钮
	Button m_btnRightFav = null;

	
	//竖版的收藏和下载按钮
	ImageButton m_btnFavP = null;
   
	ImageView img_logo = null;

	TextView m_tvDurationL = null;
	TextView m_tvDurationP = null;
	TextView m_tvCurrentTimeL = null;
	TextView m_tvCurrentTimeP = null;

	TextView m_tvPlaySeekProgress = null;
	SeekBar m_volumBar = null;

	Button m_login_btn;
	private CDownloader m_cDownloader = null;
	private String mSearchFolder;
	BaseFragment mDetailFrag;
	FrameLayout mFrameDetail;
	FragmentManager mFragmentManager;
	FragmentTransaction mFragmentTransaction;
	/**
	 * Looks up every view and sets this activity as the click listener. mRefreshHandler must exist
	 * before this runs. The login overlay is hidden here when logged in, and onResume sets it
	 * again each time.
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
		 
		// The loading layer starts hidden; messages 200 and 201, buffering events and
		// onBufferingUpdate show it.
		rlLoding = (RelativeLayout) findViewById(R.id.rlLoding);
		rlLoding.setVisibility(View.GONE);
		m_tvPlayMsg = (TextView) findViewById(R.id.tvPlayMsg);

		// Both seek bars share m_listenerSeekBar, so releasing either one also moves the other to
		// the same progress.
		m_seekBarL = (SeekBar) findViewById(R.id.seekBarL);
		m_seekBarL.setOnSeekBarChangeListener(m_listenerSeekBar);
		m_seekBarL.setProgress(0);
		m_seekBarL.setSecondaryProgress(0);
		
		m_seekBarP = (SeekBar) findViewById(R.id.seekBarP);
		m_seekBarP.setOnSeekBarChangeListener(m_listenerSeekBar);
		m_seekBarP.setProgress(0);
		m_seekBarP.setSecondaryProgress(0);
		
		m_volumBar = (SeekBar) findViewById(R.id.volumBar);
		m_volumBar.setOnSeekBarChangeListener(m_listenerVolumeBar);
		// The volume bar starts at 30 out of its max, not at zero. m_listenerVolumeBar gets this first
		// change only if setProgress reports it to the listener.
		m_volumBar.setProgress(30);
		m_volumBar.setSecondaryProgress(0);
		
	}

	
	/**
	 * Reuses the CPlayer held by CommonFunc when one exists; otherwise it builds one with behavior
	 * settings from appcfg.xml in the user path and stores it there for later screens. The
	 * delegate and UI listener are set on every call, so events from the shared player reach this
	 * screen. createPorSurface runs first so m_svMain exists for playerStart.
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
		m_abManager = m_cPlayer.getBehavior();
		m_abManager.setDelegate(abManagerDelegate);
		m_cPlayer.setUIListener(this);
		
		// The downloader is optional; its events only arrive when CommonFunc already holds one.
		m_cDownloader = CommonFunc.getCDownloader();
		if (m_cDownloader!=null) {
			m_cDownloader.setUIListener(this);
		}
	}

	/**
	 * Handles player behavior events. Fast forward moves 5 s only when the target is before the
	 * right edge: at 100000 with edge 103000 the target 105000 is refused. Stop sets m_isAppStop,
	 * which makes playerStart do nothing until a completed video is clicked again. Every event
	 * returns no error.
	 */
	private AppBehaviorManagerDelegate abManagerDelegate = new AppBehaviorManagerDelegate() {
		@Override
		public VOOSMPType.VO_OSMP_RETURN_CODE handleBehaviorEvent(
				AppBehaviorManager.APP_BEHAVIOR_EVENT_ID nID, String str) {
			MyLog.e("handleBehaviorEvent nID" + nID + "   str=" + str);
			switch (nID) {
			case APP_BEHAVIOR_FAST_FORWARD_SECONDS: {
				long targetPos = m_cPlayer.getCurrentPosition() + 5 * 1000l;
				if (targetPos < m_cPlayer.getRightPosition()) {
					voLog.d("Player", "Seek to " + targetPos);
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
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
	};

	/**
	 * On release the position becomes a fraction of the bar: progress 25 of max 100 seeks to 0.25.
	 * When the range m_nMaxTime − m_nMinTime is 0, nothing is seeked and both bars go back to 0.
	 */
	private SeekBar.OnSeekBarChangeListener m_listenerSeekBar = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 松开时跳转，横竖屏两个进度条保持一致
			m_seekBarL.setProgress(seekBar.getProgress());
			m_seekBarP.setProgress(seekBar.getProgress());
			if ((m_nMaxTime - m_nMinTime) == 0) {
				m_seekBarL.setProgress(0);
				m_seekBarP.setProgress(0);
			} else {
				float nCurrent = seekBar.getProgress();
				float nMax = seekBar.getMax();
				float seekPoint = nCurrent / nMax;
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
	 * Only drags by the user change the volume, so the setProgress calls in setVolume and
	 * initVolume do not feed back into setVolume.
	 */
	private SeekBar.OnSeekBarChangeListener m_listenerVolumeBar = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser)
				setVolume(progress);
		}
	};

	/**
	 * 电视设备状态：0 没有连接wifi，1 设备列表有变化
	 */
	private DeviceManage.ScanTVStatusChangeObserver mScanTVStatusChangeObserver = new DeviceManage.ScanTVStatusChangeObserver() {
		// Status 0 shows a message that there is no Wi-Fi; any other status rebuilds the
		// projection menu, but only while it is open.
		@Override
		public void notify(int status, Object data) {
			if (status == 0) {
				profile.getInstance().showStatusInfo(getString(R.string.dlna_no_wifi), WasuDetailPlayerActivity.this);
			} else if (mRemoteMenu != null && mRemoteMenu.isShowing()) {
				showRemoteMenu(WasuDetailPlayerActivity.this);
			}
		}
	};

	/**
	 * 菜单项 id 为设备序号，1000 为扫描
	 */
	private tvPopupMenu.OnMenuItemClickListener connection_menuitemClick = new tvPopupMenu.OnMenuItemClickListener() {
		// Item 1000 starts a device scan, and items 0 and up project to the device at that
		// position; the caption's -1 does nothing.
		@Override
		public void onMenuItemClick(int id) {
			closeCurrentMenu();
			if (id == 1000) {
				profile.getInstance().getDeviceManage().scan();
			} else if (id >= 0) {
				playDlna(id);
			}
		}
	};

	/**
	 * Reads the Intent extras, sends the first requests for the category type, and installs an
	 * EmptyFragment. That fragment makes showDetailFragment build a fitting fragment when the
	 * first data arrives. With mFrom 7 the method returns before any request or fragment work, and
	 * message 300 plays the local copy instead.
	 */
	private void initData(Intent intent) {
		
		output("onResume initData");
		isLocal = false;
		Bundle bd = intent.getExtras();
		if (bd != null) {
			// mFolderCode starts as the category cid and is replaced below when a "FOLDER" extra
			// is present.
			if(bd.containsKey("DATA")){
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
				mFolderCode = mFolder.getCode();
			}else{
				mFolder = new Folder();
			}
			if (bd.containsKey("DETAIL")) {
				mDetailData = (Content) bd.getSerializable("DETAIL");
				mContentCode = mDetailData.getCode();
			}
			if (bd.containsKey("SERIES_ITEM")) {
				mSeriesItem = (SeriesItem) bd.getSerializable("SERIES_ITEM");
				mId = mSeriesItem.getIndex();
			}
			// A search folder overrides the category cid as mCid, and showDetailFragment then
			// gives film fragments a fixed category name.
			if (bd.containsKey("SEARCH_FOLDER")) {
				mSearchFolder = bd.getString("SEARCH_FOLDER");
				mCid=mSearchFolder;
			}
			if (bd.containsKey("mFrom")) {
				mFrom = bd.getInt("mFrom");
				if (mFrom == 7) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					mRefreshHandler.sendEmptyMessage(300);
					setLockButton(true);
					LockTheScreen(true, 0);
					return;
				}
			}
		}

		// Type "zb" sends a channel query answered by 206. mCategoryType and mDetailData are read
		// without checks, so "DATA" and "DETAIL" are required on this path. No request is sent for
		// an empty code.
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
			if ("电影".equals(folder_name)||"资讯".equals(folder_name)) {
				if (code != null && code.length() > 0) {
					String requestDetail = RequestAndParserXml
							.requestFactory("CONTENT_QUERY", code,
									"wasu", mFolder.getCode(),
									null, null, null, null);
					AsyncTaskUtil.startTaskWithString(new getContentDetailTask(
							requestDetail, 8));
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
			// For "yy", the "主题歌单" folder goes the series way through 52; other folders send
			// detail and address queries at once.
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
			// For "jlp", the content type string decides between the series path 52 and the film
			// path.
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
			// All other types send a detail query keyed by mCid and a play address query keyed by
			// the category cid; both replies arrive separately, so the address may be opened
			// before the detail is shown.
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
		// The fragment manager is only set here, so the show* methods that use it work only after
		// initData has got this far.
		mFragmentManager = getSupportFragmentManager();
		mDetailFrag = EmptyFragment.newInstance();
		mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
        mFragmentTransaction.commitAllowingStateLoss();
	}
	/**
	 * Requests the first page of the given folder with a size argument of "13" and index as the
	 * page; the reply arrives as 208.
	 */
	private void getRelativeData(String folder_code,String index) {
		String requestXml = RequestAndParserXml.requestFiler(
				folder_code, "", "", "", 0, index, "13");
		getContentDetailTask urlTask = new getContentDetailTask(requestXml,
				208);
		AsyncTaskUtil.startTaskWithString(urlTask);
	}
	/**
	 * Schedules are shown through a new LiveDetailFragment, and the favorite and download buttons
	 * are hidden for it.
	 */
	private void showLiveDetailFragment(ArrayList<Schedule> obj,String cid,int numSchedule){
		mDetailFrag = LiveDetailFragment.newInstance(obj,cid,numSchedule);
		m_btnFavP.setVisibility(View.GONE);
		m_btnRightFav.setVisibility(View.GONE);
		m_btnDownP.setVisibility(View.GONE);
		m_btnRightDown.setVisibility(View.GONE);
		// commitAllowingStateLoss lets the replace go through even when replies arrive after the
		// activity state was saved.
		mFragmentTransaction = mFragmentManager.beginTransaction();	
        mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
        mFragmentTransaction.commitAllowingStateLoss();
	}
	/**
	 * Always builds a new VarieyDetailFragment for the category and detail and replaces the shown
	 * one.
	 */
	private void showVarieyDetailFragment(ContentDetail obj){
		mDetailFrag = VarieyDetailFragment.newInstance(mCategoryType, obj);
		mFragmentTransaction = mFragmentManager.beginTransaction();	
        mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
        mFragmentTransaction.commitAllowingStateLoss();
	}
	/**
	 * Always builds a new TvDetailFragment; the series item, when given, is passed on with the
	 * detail.
	 */
	private void showTvDetailFragment(ContentDetail obj,SeriesItem seriesItem){
		mDetailFrag = TvDetailFragment.newInstance(mCategoryType, obj,seriesItem);
		mFragmentTransaction = mFragmentManager.beginTransaction();	
        mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
        mFragmentTransaction.commitAllowingStateLoss();
	}

    /**
     * Counts progress ticks while no duration is known or the content is live. Ticks come every
     * 500 ms, so half the count is shown as seconds: 120 ticks show as 60.
     */
    private long mLiveTime = 0;
    /**
     * System auto-rotate setting as read by getSystemRotationStatus; 1 means on.
     */
    private int m_systemRotationStatus = 0;

    // Util
    Handler mRefreshHandler;
    private APPCommonPlayerAssetSelection m_asset = null;
    /**
     * Set by the behavior stop event. While true, playerStart does nothing and surfaceCreated does
     * not resume.
     */
    private boolean m_isAppStop = false;
    /**
     * True from stopVideo until the open finishes or syncOpenPreparation clears it; doUpdateUI
     * reads no positions meanwhile.
     */
    private boolean m_isPlayerStop = false;

    // Video Info
    private VOOSMPType.VO_OSMP_ASPECT_RATIO m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;
    private int m_nVideoWidth = 0;
    private int m_nVideoHeight = 0;
    /**
     * Edges of the playable range in ms from getRightPosition and getLeftPosition; their
     * difference is the duration used by all seek math.
     */
    private long m_nMaxTime = 0;
    private long m_nMinTime = 0;

    /**
     * Gives data to the detail area. When the current fragment already has the class that the
     * type, folder and video-news flag call for, it gets the data through setData. Otherwise a new
     * fragment of that class is built from obj and replaces it. The callers pass mode 1 or 3 with
     * a ContentDetail and mode 2 with a related list.
     */
    private void showDetailFragment(Object obj, String appendType, int requestType) {

        boolean isSetData = false;
        // An EmptyFragment never counts as fitting, so the first data always builds a real
        // fragment.
        if (!(mDetailFrag instanceof EmptyFragment)) {

            if (mVideoNews) {
                if (mDetailFrag instanceof InfoDetailFragment && requestType == 1) {
                    isSetData = true;
                }
            } else {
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
        // A fitting fragment with null data is left as it is, and no replace is made.
        if (isSetData) {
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
                    mDetailFrag = new LiveDetailFragment();
                    // 直播屏蔽收藏，下载
                    m_btnFavP.setVisibility(View.GONE);
                    m_btnRightFav.setVisibility(View.GONE);
                    m_btnDownP.setVisibility(View.GONE);
                    m_btnRightDown.setVisibility(View.GONE);

                } else if ("dsj".equals(mCategoryType.type_name) || "剧集".equals(mFolder.getName())) {
                    if (obj instanceof ContentDetail) {
                        // For this branch the fragment is built from mContentDetail whatever obj
                        // is; a series item is only passed when obj is not a ContentDetail.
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
                    // Film-like types build a FilmDetailFragment from a ContentDetail, or from a
                    // RelatedListDO wrapping a list, with the caller's append type and mode.
                    if (obj instanceof ContentDetail) {
                        if (mSearchFolder != null) {
                            // When a search folder is set, the category name is overwritten with a
                            // fixed name before the fragment gets it.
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

                } else if ("zy".equals(mCategoryType.type_name) || "主题歌单".equals(mFolder.getName())) {
                    mDetailFrag = VarieyDetailFragment.newInstance(mCategoryType, null);

                } else if ("jlp".equals(mCategoryType.type_name)) {
                    // "jlp" content of the series type gets an empty variety fragment, other "jlp"
                    // content a film fragment.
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

                } else if (obj instanceof ContentDetail) {
                    mDetailFrag = InfoDetailFragment
                            .newInstance(mCategoryType, (ContentDetail) obj, null, appendType, requestType);
                } else {
                    MyLog.e("InfoDetail relatedList");
                    RelatedListDO relatedList = null;
                    if (obj != null) {
                        relatedList = new RelatedListDO();
                        relatedList.datas = (List) obj;
                    }
                    mDetailFrag = InfoDetailFragment.newInstance(mCategoryType, null, relatedList, appendType,
                            requestType);
                }

            }
        }
        if (getActivity() != null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
            mFragmentTransaction.commitAllowingStateLoss();
        }

    }

    /**
     * Switches to a related item picked in a fragment, keeping the requestType the caller passes
     * for the series path. A null or series type string marks mDetailData as series content, which
     * showDetailFragment reads for "jlp"; other types clear it and take the film path of detail 8
     * plus address 203.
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
     * Switches to a related item. History for the item being left is saved first, while mRDJJObj
     * still points at it. Playback fields are then cleared, so the detail reply sets mRDJJObj and
     * mDetailRDJJObj afresh, and a progress dialog shows until the first reply.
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
        // After a switch in type "zy", isAddHistory stays false for the rest of the screen.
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

        MyProgressDialog.display(this);// 显示加载进入条

    }

    /**
     * Switches to another episode. When isRefreshFist is true, addHistory runs twice: first with
     * the old episode still set, then after mCurrentItem, mId and mContentCode point at the new one.
     */
    public void setEpisode(SeriesItem obj, boolean isRefreshFist) {

        // The first addHistory stores the old episode with its last position. mContentCode and mId
        // then move to the new episode, isDownloaded refreshes the icons for it, and its address
        // is requested as 203, whose reply opens it. The favorite icon is refreshed for the new
        // code.
        if (isRefreshFist) {
            // 添加历史
            output("setEpisode");
            mCurProgramPausePos = 0;
            output("setEpisode :mCurProgramPausePos=0");
            addHistory();
        }

        isDownloaded = false;
        mCurrentItem = obj;

        mId = mCurrentItem.getIndex();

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

    /**
     * Sends a score for mDetailData with the given value; the reply comes back as 209.
     */
    public void setScore(int code) {
        String urlRequest = RequestAndParserXml.requestSetScore(mDetailData.getCode(), mCategoryType.cid, code + "");
        getContentDetailTask setTask = new getContentDetailTask(urlRequest, 209);
        AsyncTaskUtil.startTaskWithString(setTask);
    }

    /**
     * Sends a count for mDetailData; message 210 calls this 10 s after each open finishes.
     */
    public void setCount() {
        String urlRequest = RequestAndParserXml.requestSetCount(mDetailData.getCode(), "0", mCategoryType.cid, "");
        getContentDetailTask setTask = new getContentDetailTask(urlRequest, 209);
        AsyncTaskUtil.startTaskWithString(setTask);
    }

    /**
     * Same steps as setEpisode, used for "zy" content: history for the old item, new current item,
     * address query 203 and favorite refresh.
     */
    public void setVariety(SeriesItem obj, boolean isRefreshFist) {
        if (isRefreshFist) {
            // 添加历史
            output("setEpisode");
            mCurProgramPausePos = 0;
            output("setEpisode :mCurProgramPausePos=0");
            addHistory();
        }
        mCurrentItem = obj;

        isDownloaded = false;

        mPlayUrl = "";
        isLocal = false;
        mContentCode = obj.getCode();
        mId = mCurrentItem.getIndex();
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

    /**
     * 一段时间后自动旋转暂停
     */
    private void delayCleanScreenOrientation() {
        // Only while system auto-rotate is on: message 106 releases the forced orientation 5 s
        // later. Removing the earlier 106 makes each call restart the delay.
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
        // Returns false for every key, so no panel key is handled here.
        return false;
    }

    /**
     * Does nothing while m_isAppStop is set. With the download option selected, the downloader
     * opens the player's URL into a fixed folder, and onDownloadEvent starts playback once the
     * manifest is ready. Otherwise the player starts here. A return code that processReturnCode
     * maps to 1 aborts, and m_isPlayerRun then stays unchanged.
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

    private void syncOpenPreparation() {
        // Only sources opened synchronously are marked ready here; asynchronous opens are marked
        // by the open-finished event in onEvent.
        if (m_cPlayer.getPlayerSourceFlag() == VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC) {
            m_isPlayerStop = false;
            m_asset = m_cPlayer;
        }
    }

    /**
     * Marks the player stopped so doUpdateUI stops reading positions, stops the player and any
     * downloader, and clears cached video data through playerReset. The player itself is not
     * destroyed, so openFileStr can reuse it.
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
     * Releases the player and downloader; stopVideo runs before this wherever it is called.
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
     * Zeroes the cached positions and sizes and sets the aspect ratio back to automatic. The
     * surface view is set invisible and then visible again in one step.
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
     * Runs on each 101 tick while the surface exists and the player is not stopped. With min 0,
     * max 600000 and current 150000, the bars show 25. Live content or an unknown duration only
     * counts mLiveTime.
     */
    private void doUpdateUI() {
        if (m_isSurfaceCreated && !m_isPlayerStop) {
            m_nCurrentTime = m_cPlayer.getCurrentPosition();
            m_nMaxTime = m_cPlayer.getRightPosition();
            m_nMinTime = m_cPlayer.getLeftPosition();

            long nDuration = m_nMaxTime - m_nMinTime;
            long nPos = m_nCurrentTime - m_nMinTime;

            if (0 < nDuration && !mParameter.isLive) {
                int progress = (int) (nPos * 100 / nDuration);

                m_seekBarP.setProgress(progress);
                m_seekBarL.setProgress(progress);
            } else {
                mLiveTime++;
            }

            if (!mParameter.isLive) {
                // A negative edge or position is turned positive before the time text is
                // formatted.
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

            m_tvDurationL.setText(CommonFunc.formatTime((m_nMaxTime / 1000)));
            m_tvDurationP.setText(CommonFunc.formatTime((m_nMaxTime / 1000)));
        }
    }

    private boolean isDownloadEnable() {
        // True when the download option of the behavior settings is selected as 1; playerStart
        // then opens through the downloader.
        return (1 == m_abManager
                .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOWNLOAD_ID.getValue()).getSelect());
    }

    /**
     * Flipped by every switchBarDisplay call, whether that call shows or hides.
     */
    boolean m_bShowBottomBar = true;
    boolean m_bBuffering = false;
    /**
     * Only the value 1 is checked, in onClickStopButton and onCompletion, which then close the
     * panel.
     */
    private int m_lLoadType = 0;
    private SurfaceHolder m_shMain = null;
    private CSpecialFeatures m_cSpecialPlayer = null;
    /**
     * Cleared while buffering and set again when buffering stops; the forward and backward buttons
     * and the swipe seek do nothing while it is false.
     */
    private boolean isGestureSeek = true;

    /**
     * Player UI events. Open finished starts the UI through onPrepared and the 101 ticks, and
     * schedules the count report 210 after 10 s. Size changes resize the surface. Buffering start
     * shows the loader and blocks seeking; buffering stop reverses that. Completion posts 2005 for
     * the next episode. The return is always no error.
     */
    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE onEvent(CPlayer.APP_UI_EVENT_ID event, int nParam1, int nParam2, Object obj) {
        VOOSMPType.VO_OSMP_RETURN_CODE ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        switch (event) {
            case APP_UI_EVENT_OPEN_FINISHED:
                 m_isPlayerStop = false;

                onPrepared();
                 mRefreshHandler.sendEmptyMessage(101);
                 m_asset = m_cPlayer;

                 // The count is only reported when the screen still exists 10 s after the open;
                 // onDestroy removes the pending message.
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
                // For type "zb" the seek bars stay disabled after buffering, as handler 8/9 set
                // them.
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
                m_PlayerState = AMMF_STATE.STARTED;
                break;
            case APP_UI_EVENT_AUDIO_START_BUFFER:
            case APP_UI_EVENT_VIDEO_START_BUFFER:
                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                // Buffering cancels the link and loading messages 200 and 201, so the buffering
                // layer is not overwritten.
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
                // Download positions of 99 or more are shown as 100, filling the secondary bar.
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
        // Downloader events. When the open completes, an expired or failed DRM key stops playback
        // through the behavior delegate; otherwise the downloader becomes m_asset. When the
        // manifest is ready, its local URL becomes the player's URL and playback starts.
        MyLog.e("onDownloadEvent event" + event);
        switch (event) {
            case APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE:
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
                m_cPlayer.setPlayerURL((String) obj);
                VOOSMPType.VO_OSMP_RETURN_CODE nRet = m_cPlayer.start();
                m_abManager.processReturnCode("CPlayer start", nRet.getValue());

                syncOpenPreparation();
                break;

            default:
                break;
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * This receives the "hdmi status change" event from VOCommonPlayer
     */
    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE onHDMIStateChangeEvent(VOCommonPlayerHDMI.VO_OSMP_HDMI_CONNECTION_STATUS status) {
        // HDMI changes are only logged.
        MyLog.e("onHDMIStateChangeEvent status" + status);

        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Acts only while STARTED: shows the play icon, pauses the player and shows the bars without
     * auto-hide, so the controls stay visible while paused.
     */
    public void onPlayerStopBackground() {
        output("onPlayerStopBackground");
        if (m_cPlayer != null) {
            try {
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
     * Null messages are dropped; everything else goes to the "Player" log tag.
     */
    protected void output(String strLog) {
        if (strLog != null) {
            MyLog.Logi("Player", strLog);
        }
    }

    /**
     * Portrait height is a 16:9 box for the screen width plus the 44 dp bar: a 1080 px wide screen
     * gives 9720 / 16 = 607 px plus the bar. Landscape takes the full screen height.
     */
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

    /**
     * Both branches set the surface view to the given width and height; x and y are only logged,
     * and only for sizes of 1 or less.
     */
    public void SetSurfaceRect(int x, int y, int w, int h) {
        if (w <= 1 && h <= 1) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_svMain
                    .getLayoutParams();
            lp.width = w;
            lp.height = h;

            m_svMain.setLayoutParams(lp);
            output("[0]x=" + x + "y=" + y + "w=" + lp.width + "h=" + lp.height);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_svMain
                    .getLayoutParams();
            lp.width = w;
            lp.height = h;

            m_svMain.setLayoutParams(lp);
        }
    }

    /**
     * Binds the video surface. Touches go to mGestureDetector first; a touch it does not consume
     * and that is an ACTION_UP ends the gesture, applying any swipe seek. mGestureDetector is
     * built in onCreate after this runs, and the listener only reads it when a touch arrives.
     */
    public void createPorSurface() {
        output("createPorSurface");
        m_svMain = (voSurfaceView) findViewById(R.id.svVideo);
        // Touch handling and the holder callback are only set up when m_isLogin is true. Otherwise
        // m_shMain stays null until onResume calls this again after a login.
        if (m_isLogin) {
            m_svMain.setClickable(true);
            m_svMain.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = true;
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
            // The window format and the holder's RGBA_8888 format are set before the callback sees
            // a surface.
            getWindow().setFormat(PixelFormat.UNKNOWN);
            m_shMain = m_svMain.getHolder();
            m_shMain.addCallback(this);
            m_shMain.setFormat(PixelFormat.RGBA_8888);
        }
    }

    /**
     * Tells the player the surface size change is done; m_cPlayer must exist, which initPlayer
     * ensures before any surface callback.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        output("surfaceChanged");
        m_cPlayer.setSurfaceChangeFinished();
    }

    /**
     * Records that the surface exists and, unless playback was stopped by the app or player,
     * resumes a suspended player on it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        output("surfaceCreated");

        Surface sf = m_svMain.getHolder().getSurface();

        m_iCurOrientation = getResources().getConfiguration().orientation;

        if (!sf.isValid()) {
            output("surfaceCheck  surfaceCreated,Surface is invalid");
        }
        m_isSurfaceCreated = true;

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

        // The play view is detached only when no resume is pending; a suspended player keeps it
        // for surfaceCreated.
        m_isSurfaceCreated = false;
        if (!m_isResume)
            m_cPlayer.setPlayView(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configurationChanged(newConfig.orientation);
    }

    /**
     * Only a real change of orientation is handled. Portrait leaves full screen and shows the
     * portrait bars; landscape goes full screen, fills the screen with the video area and hides
     * the bars after 5 s. The aspect ratio then goes back to the original so the player fits the
     * new area.
     */
    private void configurationChanged(int orientation) {
        if (orientation != m_iCurOrientation) {
            m_iCurOrientation = orientation;
            if (m_bShowBottomBar) {
                m_bottomBarP.setVisibility(View.VISIBLE);
                m_bottomBarL.setVisibility(View.VISIBLE);
            }
            if (m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setFullScreen(false);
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
            m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_ORIGINAL;
            m_cPlayer.updateToDefaultVideoSize(m_nAspectRatio);
        }
    }

    /**
     * Full screen adds the fullscreen and no-limits window flags; leaving it removes both.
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

    /**
     * Play/pause button logic. Message 109 first hides the big play image. IDLE and PLAYCOMPLETED
     * reopen the address after 200 ms; STARTED pauses and shows the bars without auto-hide;
     * STOPPED only goes back to IDLE, so the next click opens; PAUSED shows the pause icon and the
     * bars with auto-hide.
     */
    private void onClickPlayButton() {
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
     * Clears the times, icons and both bar progresses before stopPlayback saves history and stops
     * the player, then turns the backlight control off.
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
	/**
	 * The one open episode or quality popup; touching its content dismisses it and clears the
	 * field.
	 */
	PopupWindow mPopupWindow = null;
	// 加载提示
	RelativeLayout rlLoding = null;
	// 水平滚动条
	SeekBar m_seekBarL = null;

	/**
	 * Whether the current item is a favorite; favor reads it from the database and addFav toggles
	 * it.
	 */
	private Boolean isFavor = false;

	boolean m_bVideoSizeChanged = false;

	private boolean mIsMute = false;

	/**
	 * Every click restarts the 5 s auto-hide. btnStopL falls through to the btnStopP case, so both
	 * stop playback.
	 */
	@Override
	public void onClick(View v) {
		mRefreshHandler.removeMessages(105);
		mRefreshHandler.sendEmptyMessageDelayed(105, 5 * 1000);
		switch (v.getId()) {
		// Back in portrait stops updates and playback, saving history, and pops the player panel.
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
			mRefreshHandler.removeMessages(105);
		case R.id.btnStopP:
			onClickStopButton();
			break;

		// Tapping the big play image shows or skips the resume dialog and then runs the play
		// button logic.
		case R.id.img_play_big:
			m_img_play_big.setVisibility(View.GONE);
			showLastTimeProgramDialog(null);
			onClickPlayButton();
			break;
		case R.id.btnRightFav:
		case R.id.btnFavP:
			// The favorite can only be toggled once the player has run.
			if (m_isPlayerRun) {
				addFav();
			}
			break;
		case R.id.btnRightDown:
		case R.id.btnDownP:
			// An existing download row only brings a message. Otherwise the playlist at
			// mRealPlayUrl is parsed with mRefreshHandler, and the segment list returns as message
			// 2004.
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
			// The episode popup is filled with 99 entries numbered 0 through 98.
			for (int i = 0; i < 99; i++) {
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("TITLE", i + "");
				contentsep.add(map1);
			}
			SimpleAdapter adapter1 = new SimpleAdapter(this, contentsep, R.layout.pop_episode_item,
					new String[] { "TITLE" }, new int[] { R.id.pop_epi_itemname });
			gvSelection.setAdapter(adapter1);

			// The popup is 200 px wide, full height and focusable, shown below the tapped button.
			mPopupWindow = new PopupWindow(popupWindowSelections, 200, ViewGroup.LayoutParams.MATCH_PARENT, true);
			mPopupWindow.setAnimationStyle(R.style.AnimationFade);
			mPopupWindow.showAsDropDown(v);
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

			// The quality popup lists three fixed names; no item listener is set on the list.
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
			// For a local download (mFrom 7) back stops and closes the screen; otherwise it
			// returns to portrait, clears the lock and restarts the auto-rotate delay.
			if (mFrom == 7) {
				mRefreshHandler.removeMessages(101);
				onClickStopButton();
				finish();
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (isLockScreen) {
					isLockScreen = !isLockScreen;
					setLockButton(isLockScreen);
				}
				delayCleanScreenOrientation();
			}
			break;
		case R.id.login_btn:
			PanelManage.getInstance().PushView(PanelInfo.ID_LOGIN, null);
			break;
		case R.id.btnLockScreen:
			// The lock state flips and is applied for the orientation the device reports now.
			isLockScreen = !isLockScreen;
			setLockButton(isLockScreen);
			m_iCurOrientation = getResources().getConfiguration().orientation;
			LockTheScreen(isLockScreen, m_iCurOrientation);
			break;
		case R.id.btnForwardL:
			mRefreshHandler.removeMessages(105);
			mRefreshHandler.sendEmptyMessageDelayed(105, 5 * 1000);
			if (isGestureSeek) {
				// The position is made relative to m_nMinTime, then moved 20 s ahead. For example,
				// with min 0, max 600000 and position 590000, the result is 610000, which is past
				// the range, so nothing is seeked.
				m_nCurrentTime = m_cPlayer.getCurrentPosition() - m_nMinTime;
				m_nCurrentTime += 20 * 1000;

				if (m_nCurrentTime > m_nMaxTime - m_nMinTime)
					return;
				long nDuration = m_nMaxTime - m_nMinTime;
				float seekpoint = (float) m_nCurrentTime / (float) nDuration;
				m_cPlayer.seekTo(seekpoint);
				long nPos = m_nCurrentTime;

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
				// Moves 20 s back, clamped at the start: with min 0 and position 15000 the target
				// is −5000, which becomes 0, so the player seeks to 0.0.
				m_nCurrentTime = m_cPlayer.getCurrentPosition() - m_nMinTime;
				m_nCurrentTime -= 20 * 1000;
				if (m_nCurrentTime < 0) {
					m_nCurrentTime = 0;
				}
				long nDuration = m_nMaxTime - m_nMinTime;
				float seekpoint = (float) m_nCurrentTime / (float) nDuration;
				m_cPlayer.seekTo(seekpoint);
				long nPos = m_nCurrentTime;

				if (nDuration > 0) {
					int progress = (int) (nPos * 100 / nDuration);
					m_seekBarP.setProgress(progress);
					m_seekBarL.setProgress(progress);
				}
			}
			break;
		case R.id.btnFullP:
			// Full screen in portrait asks for landscape and clears any lock so the new
			// orientation can take effect.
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
	 * When locking in a non-portrait state, rotation 90 maps to SCREEN_ORIENTATION_LANDSCAPE and
	 * 270 to REVERSE_LANDSCAPE. Both, like any other rotation, differ from ORIENTATION_PORTRAIT,
	 * so every non-portrait lock requests SCREEN_ORIENTATION_LANDSCAPE. The pending 106 is removed
	 * so the delayed release does not undo the lock; unlocking gives the orientation back to the
	 * sensor.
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
			mRefreshHandler.removeMessages(106);
		} else {// 屏幕方向 恢复自动，
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * With a non-empty mId the favorite is looked up by pid equal to the given code; otherwise by
	 * cid equal to mRDJJObj's code, so mRDJJObj must be set then. A database error leaves isFavor
	 * as it was, and the icons are updated either way.
	 */
	private void favor(String pid) {
		MyLog.e("favor id =" + pid);
		String lookupId = pid;
		try {
			CollectDO cdo;
			if (mId != null && !mId.equals("")) {
				cdo = dbUtils.findFirst(Selector.from(CollectDO.class).where("pid", "=", pid));
			} else {
				lookupId = mRDJJObj.getCode();
				cdo = dbUtils.findFirst(Selector.from(CollectDO.class).where("cid", "=", lookupId));
			}

			if (cdo != null) {
				isFavor = true;
			} else {
				isFavor = false;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		MyLog.e("favor id =" + lookupId + "  isFavor=" + isFavor);
		setFavButton(isFavor);
	}

	/**
	 * Toggles the favorite. Adding needs mDetailRDJJObj and mId. A series row stores the episode
	 * and the chosen episode's code as pid, keyed by the content code; other content uses mId.
	 * Existing rows found by the lookups below are deleted, then the new row is saved.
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
			if (mRDJJObj.getSeriesItems() != null) {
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
			// The favorite image is the first image of mDetailRDJJObj, so that detail needs at
			// least one image file.
			coll.pic = mDetailRDJJObj.getImageFiles().get(0).getUrl();

			try {
				CollectDO c = dbUtils.findFirst(Selector.from(CollectDO.class).where("cid", "=", id));
				if (c != null && !isSeries) {
					MyLog.Loge("------", "" + c.id);
					dbUtils.deleteById(CollectDO.class, c.id);
				} else {
					CollectDO existing = dbUtils
							.findFirst(Selector.from(CollectDO.class).where("pid", "=", coll.pid).and("cid", "=", id));
					if (existing != null) {
						dbUtils.delete(CollectDO.class, WhereBuilder.b("pid", "==", existing.pid));
					}

					// For series content, once 50 or more favorites exist, the row findFirst
					// returns is deleted before the new one is saved.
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
			// Removing looks up by cid equal to mId; since isSeries is still false here, a found
			// row is deleted by id, and otherwise a row matching mPid and the content code is
			// deleted.
			isFavor = false;
			try {
				CollectDO c = dbUtils.findFirst(Selector.from(CollectDO.class).where("cid", "=", mId));
				if (c != null && !isSeries) {
					dbUtils.deleteById(CollectDO.class, c.id);
				} else {
					CollectDO existing = dbUtils.findFirst(Selector.from(CollectDO.class).where("pid", "=", mPid)
							.and("cid", "=", mRDJJObj.getCode()));
					if (existing != null) {
						dbUtils.delete(existing);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			ShowMessage.TostMsg("取消收藏");
		}
		setFavButton(isFavor);
	}

	private void addDownload(List<String> tsUrls) {
		// Downloads need Wi-Fi unless Constants.isSwitchOn is set. A download is queued once per
		// item: isDownloaded is set and the icon changed before queuing. The entry gets the base
		// URL plus the content code, the playlist address, the segment list, the name, the first
		// image and the episode.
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
					episode = mCurrentItem.getIndex();
				}
				// When mItemName is non-null, it replaces the name and clears the episode.
				if (mItemName != null) {
					name = mItemName;
					episode = "";
				}

				String pic = mRDJJObj.getImageFiles().get(0).getUrl();

				// Without a play address only a message is shown, yet the item stays marked as
				// downloaded until isDownloaded() runs again.
				if (mRealPlayUrl != null && !"".equals(mRealPlayUrl)) {
					ShowMessage.TostMsg("已开始下载，请在“我的下载”里查看");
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
	 * Sets isDownloaded and both download icons from whether a DownloadingDO row exists for
	 * mContentCode; a database error leaves them as they were.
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
	 * History is saved first, before stopVideo resets the position. Only a player that left IDLE
	 * is stopped: its position is written to a resume slot, playback stops and the refresh
	 * messages are removed.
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

			saveProgramPostion(); // 保持播放位置
			stopVideo();
			output("onClick,but_stop:end");
			PlayerTools.controlBackLight(this, false);

			mRefreshHandler.removeMessages(101);
			mRefreshHandler.removeMessages(102);
		}
	}

	/**
	 * Shows the loading layer and blocks seeking the first time the layer is not visible, then
	 * shows the percent clamped to 0–100 in the message and in both secondary bars.
	 */
	public void onBufferingUpdate(int percent) {
		output("onBufferingUpdate percent: " + percent);
		if (!rlLoding.isShown()) {// 未出现就出现
			rlLoding.setVisibility(View.VISIBLE);
			m_seekBarL.setEnabled(false);
			m_seekBarP.setEnabled(false);

			isGestureSeek = false;
		}
		if (percent > 100)
			percent = 100;
		if (percent < 0)
			percent = 0;
		String strText = String.format("缓冲中... " + "%d%%", percent);
		m_tvPlayMsg.setText(strText);

		// The logged amount is percent of m_lDuration. For example, 40 of 600000 gives 240000.
		// The bars run from 0 to 100, so their secondary progress is the percent itself.
		int DLDPercent = (int) (percent * m_lDuration / 100);
		output("onBufferingUpdate" + DLDPercent);
		m_seekBarL.setSecondaryProgress(percent);
		m_seekBarP.setSecondaryProgress(percent);
	}

	/**
	 * Puts the UI back to its start state, stops the 101 and 102 messages, and returns to
	 * portrait, with the auto-rotate delay started again. Playing the next episode is left to
	 * message 2005, which onEvent posted just before this call.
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

		if (m_lLoadType == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			PanelManage.getInstance().PopView(null);
		}
		PlayerTools.controlBackLight(this, false);

		// 屏幕方向切换
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		delayCleanScreenOrientation();
	}

	/**
	 * Address of the last opened stream, set by openFileStr.
	 */
	public String m_strURL;
	/**
	 * Swipe seek target in ms relative to m_nMinTime, set by onScroll and applied by endGesture.
	 */
	private long seekvalue = 0;
	boolean m_bShowTopBar = false;
	boolean m_bSeekBarTouch = false;

	int m_frameWidth = 0;
	int m_frameHeight = 0;
	private boolean m_isPlayerCreated = false;
	private boolean mKeyHolding = false;
	private tvPopupMenu mRemoteMenu = null;
	/**
	 * Number of scroll events that computed a seek; endGesture seeks only when it is above 0, then
	 * resets it.
	 */
	private int mSeektime = 0;
	/**
	 * −1 means no brightness swipe is in progress; onBrightnessSlide then starts from the window
	 * brightness.
	 */
	private float mBrightness = -1f; // 记录滑动时刻的亮度

	private int mKeyHoldCount = 0;
	/**
	 * Current volume on the 0–100 scale; −1 is kept only until initVolume runs.
	 */
	private int mVolume = -1;
	
	/**
	 * Records the new frame size and marks a size change while playing. The frame size is then
	 * zeroed, so the surface is always set to the full screen size through SetSurfaceRect.
	 */
	public void onVideoSizeChanged(int width, int height) {
		output("onVideoSizeChanged called: " + width + "x" + height);
		m_frameWidth = width;
		m_frameHeight = height;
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
	 * Hides the gesture overlay; endGesture posts to it 500 ms after each gesture.
	 */
	private Handler mDismissHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			m_llLogo.setVisibility(View.GONE);

		}

	};

	/**
	 * Called when the open finishes. A duration of 0 or less, or type "zb", counts as live: the
	 * ±20 s buttons are disabled, and doUpdateUI shows elapsed ticks instead of a position. The
	 * state ends as STARTED, the bars show with auto-hide, and doHistory seeks or pauses for a
	 * saved position.
	 */
	public void onPrepared() {
		output("onPrepared called");
		m_PlayerState = AMMF_STATE.PREPARED;
		m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
		m_tvCurrentTimeP.setText(TimeTools.stringForTime(0));

		long nDuration = m_cPlayer.getRightPosition()
				- m_cPlayer.getLeftPosition();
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
		// m_lDuration is stored as the range from the left to the right edge, the same duration
		// that addHistory saves.
		m_lDuration = nDuration;
		m_seekBarL.setProgress(0);
		m_seekBarL.setSecondaryProgress(0);
		m_seekBarP.setProgress(0);
		m_seekBarP.setSecondaryProgress(0);

		m_tvDurationL.setText(TimeTools.stringForTime(nDuration));
		m_tvDurationP.setText(TimeTools.stringForTime(nDuration));

		mRefreshHandler.sendEmptyMessage(101);

		m_PlayerState = AMMF_STATE.STARTED;
		switchBarDisplay(true, true);
		doHistory();

	}

	/**
	 * D-pad up toggles the bars, down stops playback, and center acts as the play button. Left and
	 * right move only m_seekBarL by its key step; setProgress does not call onStopTrackingTouch,
	 * so these keys change the bar without seeking. Other keys go to the superclass.
	 */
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

	/**
	 * Back in portrait, or for a local download, stops playback with history and closes the
	 * screen. In landscape it only returns to portrait, clears the lock and consumes the key. Held
	 * left and right keys move m_seekBarL while its max is not 0 and count the repeats.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		output("onKeyDown in");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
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
					// As btnBackL does: leaving full screen clears the lock.
					if (isLockScreen) {
						isLockScreen = !isLockScreen;
						setLockButton(isLockScreen);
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
		// The panel id this screen reports to the panel manager.
		return PanelInfo.ID_Player;
	}

	

	/**
	 * Shows or hides the bars for the current orientation. They are hidden only when isShow is
	 * false and m_bShowBottomBar says they are shown; otherwise they are shown, with a 5 s
	 * auto-hide when isAutoHide is set. curDisplay packs bottom as 1 and top as 2, so bottom shown
	 * and top hidden gives 1. The top flag flips only when curDisplay is 1 or 3.
	 */
	public void switchBarDisplay(boolean isShow, boolean isAutoHide) {
		int curDisplay = (m_bShowBottomBar ? 1 : 0 )+ (m_bShowTopBar ? 2 : 0) ;
		if (m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT) {
			m_topBarL.setVisibility(View.GONE);
			if (m_bShowBottomBar && !isShow) {
				 m_layoutRightTools.setVisibility(View.GONE);
				m_bottomBarP.setVisibility(View.GONE);
				m_bottomBarL.setVisibility(View.GONE);
				m_topBarP.setVisibility(View.GONE);
			} else {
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
		// The flag flips on every call, even when the bars were just shown, so calls with isShow
		// false alternate between hiding and showing.
		m_bShowBottomBar = !m_bShowBottomBar;
		if ((curDisplay == 1 || curDisplay == 3) && m_topBarP != null) {
			if (m_bShowTopBar){}
			m_bShowTopBar = (m_bShowTopBar ? false : true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each finger lift outside the surface toggles the bars with auto-hide.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			switchBarDisplay(false, true);
		}
		return super.onTouchEvent(event);
	}

	private void openUri(Uri uri) throws IllegalArgumentException,
			IllegalStateException, IOException {
		output("openFileStr openUri" + uri.toString());
		if (uri.toString().startsWith("rtsp://")) {
			openFileStr(uri.toString());
		} else {
			String path = PlayerTools.uriToFilePath(this, uri);
			output("Convert URI " + uri + " to: " + path);
			openFileStr(path);
		}
	}

	/**
	 * Opens a stream. The link message 200 is scheduled 2 s ahead unless the source is local. An
	 * invalid address, or a screen that is finishing, is ignored. A player created earlier is
	 * stopped first, the player is created only once, and playerStart then runs. The times and
	 * m_lDuration are reset until onPrepared fills them.
	 */
	private void openFileStr(String str) throws IllegalArgumentException,
			IllegalStateException, IOException {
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
				m_PlayerState = AMMF_STATE.STARTED;
			}
			m_strURL = str;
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


	/**
	 * Restores the saved volume percent, or 40 when none is saved, by setting the stream to
	 * percent × max / 100: 40 with a max of 15 sets index 6. Only a saved −1 reads the system
	 * volume instead, and a silent or vibrate ringer then mutes the stream.
	 */
	private void initVolume() {
		mAudioManager = (AudioManager) getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);
		mTotalVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//最大音量
		String volumeStr = StoragePreference.ShareInstance().get(
				"PLAYER_VOLUME");
		if (null != volumeStr && volumeStr.length() > 0) {
			mVolume = Integer.parseInt(volumeStr);
		} else {
			mVolume = 40;
		}
		output("读取记忆音量" + mVolume);
		if (mVolume == -1) { // 获取系统音量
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
		// Unmute restores mLastVolume, which setVolume sets to the previous level before each
		// change: muting from 60 leaves mLastVolume at 60.
		if (mute) {
			setVolume(0);
		} else {
			setVolume(mLastVolume);
		}
	}

	/**
	 * Volume before the last change, on the 0–100 scale; setMute uses it to unmute.
	 */
	private int mLastVolume;

	/**
	 * Sets the music stream volume.
	 * 
	 * @param aVolume
	 *            between 0 and 100
	 */
	public void setVolume(int aVolume) {
		// The value is clamped to 0–100 and applied only when it differs from mVolume. The stream
		// index is computed, then read back: with a max of 15, a value of 50 sets index 7, which
		// reads back as 46, and the bar shows 46. The mute icon follows the requested value.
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
			mLastVolume = mVolume;
			mVolume = aAudiomanager.getStreamVolume(AudioManager.STREAM_MUSIC)
					* 100 / mTotalVolume;

			mIsMute = mVolume == 0 ? true : false;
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

	/**
	 * Saves the window brightness as the system value, then applies the saved player brightness
	 * when it is above 0, so nothing is applied on first use.
	 */
	private void initBrightness() {
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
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

	/**
	 * Saves the current window brightness as the player value and sets the window back to the
	 * saved system value, but only when that value is above 0.
	 */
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
	 * Clamps to 0.01–1 so the screen never goes fully dark, applies the value and returns the
	 * clamped value for onBrightnessSlide to keep.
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

	/**
	 * Ends a touch gesture. The swipe offsets are cleared, a swipe seek is applied as seekvalue
	 * over the duration (300000 of 600000 seeks to 0.5), and the overlay hides 500 ms later.
	 */
	private void endGesture() {
		mGestureVolume = -1;
		mBrightness = -1f;
		if (mSeektime > 0) {
			long nDuration = m_nMaxTime - m_nMinTime;
			float seekpoint = (float) seekvalue / nDuration;
			m_cPlayer.seekTo(seekpoint);
		}
		mSeektime = 0;
		mDismissHandler.removeMessages(0);
		mDismissHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Stream index when a volume swipe began; −1 outside a swipe, which endGesture restores.
	 */
	int mGestureVolume = -1;

	/**
	 * percent is the vertical drag as a share of the touch area height, always measured from the
	 * swipe's start index. With a max of 15, a start of 6 and a 0.2 drag, the index is 6 + 3 = 9,
	 * clamped to 0–15, shown as 60%, and setVolume stores 60.
	 */
	private void onVolumeSlide(float percent) {
		if (mGestureVolume == -1) {
			mGestureVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mGestureVolume < 0) {
				mGestureVolume = 0;
			}
			m_imgvLogo.setImageResource(R.drawable.video_volumn_bg);
			m_llLogo.setVisibility(View.VISIBLE);
		}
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
		// The start value is read once per swipe; a window value of 0 or less, such as the default
		// −1, starts from 0.5.
		if (mBrightness < 0) {
			mBrightness = getWindow().getAttributes().screenBrightness;
			if (mBrightness <= 0.00f)
				mBrightness = 0.5f;
			if (mBrightness < 0.01f)
				mBrightness = 0.01f;

			m_imgvLogo.setImageResource(R.drawable.player_brightness_bg);
			m_llLogo.setVisibility(View.VISIBLE);
		}
		// Each call adds the drag share to the value kept so far: 0.5 plus 0.1 gives 0.6, shown as
		// 60%.
		mBrightness = setBrightness(mBrightness + percent);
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
		// Reads an int from the "guide" preferences, with 0 when the key is missing.
		SharedPreferences sp = context.getSharedPreferences("guide", Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}
	
	void showRemoteMenu(Context context) {
		// Without Wi-Fi, the same message as the observer's status 0 is shown and no menu is
		// built. Otherwise each device gets its list position as menu id, the remote control
		// device gets an extra label, and a scan item with id 1000 is added last.
		if (profile.getInstance().getWifiMgr(context).isEnableWifiNetwork() == false) {
			mScanTVStatusChangeObserver.notify(0, null);
			return;
		}

		closeCurrentMenu();

		mRemoteMenu = new tvPopupMenu(context);
		mRemoteMenu.addCaption(-1,
				context.getString(R.string.menu_select_connection));
		for (int i = 0; i < profile.getInstance().getDeviceManage().getCount(); i++) {
			DeviceItem device = profile.getInstance().getDeviceManage()
					.getItem(i);
			String strDeviceName = device.toString();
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
		// Closes the projection menu only when one exists and is showing.
		if (mRemoteMenu != null) {
			if (mRemoteMenu.isShowing()) {
				mRemoteMenu.closeMenu();
			}
		}
	}

	/**
	 * Selects the device at TVPos as the projection target and describes the video by the
	 * landscape title and mPlayUrl, not mRealPlayUrl, with a default MIME type before handing it
	 * to setTVVideoURI.
	 */
	public void playDlna(int TVPos) {
		DeviceItem tvItem = profile.getInstance().getDeviceManage().getItem(TVPos);
		profile.getInstance().getDeviceManage().setProjectionDevice(tvItem);

		TVProjectionPlayer.getInstance().setCallBack(this);
		VideoItem item = new VideoItem();
		item.setTitle(m_tvTitleL.getText().toString());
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

    /** 用于保存播放视图参数的类 */
    private Params mParameter = new Params();

    /**
     * Playback states as this screen tracks them, kept apart from the player's own status;
     * onClickPlayButton decides its action from these values.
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


    /**
     * Number of resume slots in use; loaded in onCreate, advanced by each first save of a screen,
     * and written back with each slot.
     */
    private int history_pause_total =0;// 历史记录暂停总量
    /**
     * Resume slot of this screen; −1 until the first save, then reused for later saves of the same
     * screen.
     */
    private int mCurProgramRecordPos = -1; // 当前节目播放索引
    TANetWorkUtil.netType lastNetType;
    private TANetChangeObserver netObserver;
    String netState ="";//网络状态
    /**
     * True while no delayed network check is pending; onConnect clears it for 3 s so a burst of
     * connect events leads to one check.
     */
    boolean doChange = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Reply from the projection player: a successful URI set (0) starts playback on the TV, and
     * play results (1) are logged.
     */
    @Override
    public void actionResult(int actionType, boolean bSuccess, String errMsg, Object data) {
        String strTipMsg = null;
        boolean bIsDisplay = false;
        switch(actionType) {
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
        // Only non-live content with a position above 0 is saved. The first save takes the next
        // slot: with 3 slots used it takes slot 3 and the count becomes 4; once the count reaches
        // 21, slot 0 is reused. The value is stored as position, "#" and realUrl, and the count is
        // written back too.
        try {
            if(m_cPlayer!=null&&(!mParameter.isLive)){
                output("saveProgramPostion");
                mCurProgramPausePos=m_cPlayer.getCurrentPosition();
                output("mCurProgramPausePos="+m_cPlayer.getCurrentPosition());
                output("saveProgramPostion:"+mCurProgramPausePos);
                if(mCurProgramPausePos >0){
                    if(mCurProgramRecordPos<0){
                        if(history_pause_total>=20+1){
                            mCurProgramRecordPos=0;
                        }else{
                            mCurProgramRecordPos=history_pause_total++;
                        }
                    }
                    commitRecordData("program"+mCurProgramRecordPos, mCurProgramPausePos+"#"+mParameter.realUrl);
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
        // Same slot rules as saveProgramPostion, but with the given error position instead of the
        // player's position.
        try {
            if(m_cPlayer!=null&&(!mParameter.isLive)){
                mCurProgramPausePos=errorPosition;
                output("mCurProgramPausePos="+errorPosition);
                if(mCurProgramPausePos >0){
                    if(mCurProgramRecordPos<0){
                        if(history_pause_total>=20+1){
                            mCurProgramRecordPos=0;
                        }else{
                            mCurProgramRecordPos=history_pause_total++;
                        }
                    }
                    commitRecordData("program"+mCurProgramRecordPos, mCurProgramPausePos+"#"+mParameter.realUrl);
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
        // Returns the value stored in that slot, or a fixed text when none exists.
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
        // Reads an int from the "player_program_cache" preferences, with 0 when the key is
        // missing.
        SharedPreferences sp = context.getSharedPreferences("player_program_cache", Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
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
        // Null keys or data return false. Only String and Integer values are written; any other
        // type commits an unchanged editor. commit writes synchronously and returns whether the
        // write succeeded.
        boolean result = false;
        if (key == null || data == null) {
            return result;
        }

        SharedPreferences sharePrefer = getSharedPreferences("player_program_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePrefer.edit();
        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        }

        result = editor.commit();
        return result;
    }

    /**
     * 删除特定索引的节目播放记录
     */
    public boolean removePausePos(Context context, int programid) {
        // Removes one slot from "player_program_cache" and commits at once; the slot count is left
        // as it is.
        SharedPreferences sharePrefer = context.getSharedPreferences("player_program_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePrefer.edit();
        editor.remove("program" + programid);
        return editor.commit();
    }


    /**************************************************保存播放进度信息**************************************************/

    private void setLockButton(boolean isLock) {
        // Shows the locked or unlocked drawable above the lock button text.
        Drawable drawableTop;
        if (isLock) {
            drawableTop = getResources().getDrawable(R.drawable.player_screen_lock);
        } else {
            drawableTop = getResources().getDrawable(R.drawable.player_screen_unlock);
        }
        m_btnLockScreen.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
    }

    /**
     * Updates both favorite buttons, the portrait image and the landscape top drawable, so both
     * orientations agree.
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

    /**
     * Updates the portrait image and the landscape top drawable of the download buttons together.
     */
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
     * Holder for playback settings; this screen reads isLive, set by onPrepared, and realUrl,
     * written with each resume slot.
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

    /**
     * Touch gestures on the video. A single tap toggles the bars with auto-hide while not paused,
     * and shows them without auto-hide when paused. Vertical swipes on the outer fifths change
     * volume or brightness, and horizontal swipes seek.
     */
    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (m_cPlayer!=null&&m_cPlayer.getPlayerStatus() !=  VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED) {
                switchBarDisplay(false, true);
            } else {
                switchBarDisplay(true, false);
            }

            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // All distances are measured from the gesture's first touch, not from the previous
            // event, so each call recomputes the whole offset.
            float downX = e1.getRawX();
            float downY = e1.getRawY();

            int y = (int) e2.getRawY();
            int x = (int) e2.getRawX();

            Display disp = getWindowManager().getDefaultDisplay();
            DisplayMetrics dm=getResources().getDisplayMetrics();
            int windowWidth= dm.widthPixels;
            int windowHeight= dm.heightPixels;

            // 竖屏时按视频区域的高度计算
            if(m_iCurOrientation==Configuration.ORIENTATION_PORTRAIT)
            {
                if(m_nVideoWidth>0&&m_nVideoHeight>0){
                    windowHeight=m_nVideoHeight*windowWidth/m_nVideoWidth;
                }else{
                    windowHeight=windowWidth*9/16;

                }
            }

            float deltaY = downY - y;
            output("windowWidth" + windowWidth + "windowHeight" + windowHeight + "disp.getHeight()" + disp.getHeight() + "mOldY - y" + deltaY + "mOldY" + downY+"y"+y);
            // 右侧五分之一调节音量，左侧五分之一调节亮度
            if(downX > windowWidth * 4.0 / 5 && Math.abs(deltaY) > 30)
                onVolumeSlide(deltaY / windowHeight);
            else if(downX < windowWidth / 5.0 && Math.abs(deltaY) > 30)
                onBrightnessSlide(deltaY / windowHeight);

            //seek
            if(m_PlayerState == AMMF_STATE.STARTED && !mParameter.isLive && isGestureSeek) {
                // A horizontal swipe seeks only while STARTED, not live and not buffering, and
                // only when its horizontal distance is larger than its vertical one and above 50
                // px.
                if (Math.abs(x - downX)>Math.abs(y - downY)&& Math.abs(x - downX) > 50) {
                    m_nCurrentTime = m_cPlayer.getCurrentPosition();
                    m_nMaxTime =m_cPlayer.getRightPosition();
                    m_nMinTime =m_cPlayer.getLeftPosition();
                    long nDuration = m_nMaxTime - m_nMinTime;
                    long nPos = m_nCurrentTime - m_nMinTime;

                    if (nDuration > 0) {
                        int progress = (int)(100 * nPos / nDuration);
                        m_seekBarP.setProgress(progress);
                        m_seekBarL.setProgress(progress);
                    }

                    // The offset is the drag's share of the width times the duration: 270 of 1080
                    // px with a 600000 ms duration gives 150000 ms. The target is clamped to
                    // 0–duration, shown in the overlay and on the bars, and applied only when the
                    // finger lifts.
                    long seekOffset = (int) ((x - downX)/windowWidth *nDuration);
                    seekvalue = nPos+seekOffset;

                    seekvalue=seekvalue>nDuration?nDuration:seekvalue;
                    seekvalue=seekvalue<0?0:seekvalue;
                    if(seekOffset>0){
                        m_imgvLogo.setImageResource(R.drawable.player_gesture_forward);
                    }
                    else
                        m_imgvLogo.setImageResource(R.drawable.player_gesture_rewind);
                    m_llLogo.setVisibility(View.VISIBLE);
                    String playDuration=m_tvDurationL.getText().toString();
                    String playCurrent=TimeTools.stringForTime(seekvalue);
                    m_tvPlaySeekProgress.setText(playCurrent+ "/" + playDuration);
                    if (nDuration > 0) {


                        int progress = (int)(100 * seekvalue / nDuration);
                        m_seekBarP.setProgress(progress);
                        m_seekBarL.setProgress(progress);
            }
                    m_tvCurrentTimeL.setText(playCurrent);
                    mSeektime++;
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Wraps the item in UPnP DIDL-Lite metadata and sends the URI to the projection player in TV
     * mode. On success this screen becomes the callback, so actionResult starts playback after the
     * URI is set; on failure TV mode and the callback are cleared. Returns whether the URI was
     * set.
     */
    public boolean setTVVideoURI(VideoItem videoItem){
        String tvURI = videoItem.getFirstResource().getValue();

        output("tvUri = " + tvURI);
        DIDLContent didl = new DIDLContent();
        didl.addItem(videoItem);
        String metaData;
        try {
            metaData = new DIDLParser().generate(didl);
        } catch (Exception e) {
            Log.e(profile.TAG, "video get DIDLContent failed:" + e.toString());
            e.printStackTrace();
            return false;
        }

        boolean bret = false;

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
     * Sends one XML catalog request and returns its reply to handleMessage with the request code
     * as what. The POST is sent through Constants.httpUtils with a callback, and the callback
     * posts the reply to mRefreshHandler. A failure posts nothing, so no handler runs for that
     * request.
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
           requestParams.addHeader("Content-Type","application/xml");
           try {
            requestParams.setBodyEntity(new StringEntity(request));
           } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
           }
           // The request string is the body with an XML content type; the reply result, as is,
           // becomes msg.obj, and handleMessage parses it per case.
           Constants.httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/wasu_catalog/catalog", requestParams, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                Message msg = new Message();
                msg.obj = responseInfo.result;
                msg.what = what;
                mRefreshHandler.sendMessage(msg);
            }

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

    /**
     * Sets isWifi only when the active network is Wi-Fi and records the type as lastNetType;
     * without an active network nothing changes. isWifi decides whether message 104 opens playback
     * without the ordering dialog.
     */
    private void getNetStatus() {
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if (info != null) {
            MyLog.i("info.getTypeName()" + info.getTypeName() + "  " + info.getType() + "info.getSubtype()"
                    + info.getSubtypeName() + "   " + info.getSubtype());
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                TANetworkStateReceiver.netType = TANetWorkUtil.netType.wifi;
                isWifi=true;
            }
            lastNetType=TANetworkStateReceiver.netType;
        }


    }

    /**
     * Watches network changes for the lifetime of the screen; onDestroy removes the observer. A
     * connect event waits 3 s and then compares the current type with lastNetType, so only a real
     * change calls switchNetStatus, which updates isWifi.
     */
    private void initNetChangeObserve() {
        TANetworkStateReceiver.registerObserver(netObserver = new TANetChangeObserver() {
            @Override
            public void onConnect(TANetWorkUtil.netType status) {
                super.onConnect(status);
                MyLog.i("wasudetailplayer onConnect" + status);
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

                netState ="";
                // A disconnect clears netState and shows a toast; isWifi keeps its value.
                Toast.makeText(context,"连接网络失败",Toast.LENGTH_SHORT).show();
                MyLog.i("mainactivity onDisConnect");

            }

            private void switchNetStatus(TANetWorkUtil.netType status) {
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
                // Any result other than Wi-Fi shows the toast about switching to mobile data,
                // including types the checks above leave unhandled.
                if ((!netState.equals("Wifi")) ) {
                    Toast.makeText(context, "网络正在切换至2G/3G/4G网络", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }
}
