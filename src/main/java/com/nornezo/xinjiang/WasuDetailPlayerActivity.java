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
import com.nornezo.sdk.models.item.Channel;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.ContentPlayUrl;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.MediaFile;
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

/**
 * Player screen for a detail page. handleMessage dispatches network results by msg.what and drives
 * the player UI timers.
 */
public class WasuDetailPlayerActivity extends RootFragmentActivity implements SurfaceHolder.Callback,
		View.OnClickListener, TVProjectionPlayer.TVProjectionPlayerCallBack, CPlayer.APPUIEventListener,
		VOCommonPlayerHDMI.onHDMIConnectionChangeListener, Handler.Callback {

	private Context context;
	private boolean m_isLogin = false;
	RelativeLayout m_rllogo = null;
	Button m_btnFullL = null;
	TextView m_tvTitleP = null;
	TextView m_tvTitleL = null;
	Button m_btnLockScreen = null;
	Button m_btnRightFav = null;
	Button m_btnRightDown = null;
	ImageButton m_btnFavP = null;
	ImageButton m_btnDownP = null;

	ImageView m_img_play_big = null;
	RelativeLayout rlLoding = null;
	TextView m_tvPlayMsg = null;

	Handler mRefreshHandler;

	SeekBar m_seekBarL = null;
	SeekBar m_seekBarP = null;
	private boolean isAddHistory = true;

	private Uri m_uri = null;

	// used for player
	private CPlayer m_cPlayer = null;
	private AppBehaviorManager m_abManager = null;
	private DbUtils dbUtils = null;

	// Data接口使用***************************************

	private ContentDetail mRDJJObj = null;
	private ContentDetail mDetailRDJJObj = null;
	private ContentDetail mContentDetail;
	private CategoryDO mCategoryType = null;
	private Content mDetailData = null;
	private SeriesItem mSeriesItem = null;
	private Folder mFolder = null;
	private String mId = "";
	private String mCid = "";
	private String mPid = "";
	private String mSelectId = "";
	private String mTitleName, mChooseName, mTypeName, mParentFolderCode, mFolderCode;
	private String mPlayUrl, mRealPlayUrl, mContentCode;
	/**
	 * Values 0 and 6 choose whether the first series item or mSeriesItem's item is played.
	 */
	private int mFrom = 0;
	// 是否是视频新闻ID，视频新闻时，详情页不显示相关
	private boolean mVideoNews = false;
	// 判断是否播放本地视频
	private boolean isLocal = false;
	// 记录播放内容是否在wifi下播放
	private boolean isWifi = false;
	/**
	 * This is reset to 0 when the next episode is chained after playback ends.
	 */
	private long mCurProgramPausePos = 0;
	private String mWTF;

	// 综艺分集列表
	private List<List<SonListDO>> mVarieyList;
	private SeriesItem xItem;
	private String mTicket;
	private boolean mIsLikeTv;

	@Override
	public boolean handleMessage(Message msg) {
		// Any progress dialog is closed on every message, including timer messages such as 101.
		MyProgressDialog.closeDialog();
		switch (msg.what)
		{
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
					// For these cid values the folder code replaces mCid before the fragment and
					// the related query use it, so mFolder must be set.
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
					// mDetailRDJJObj keeps the first detail received. Later results replace only
					// mRDJJObj.
					if (mDetailRDJJObj == null)
					{
						mDetailRDJJObj = mRDJJObj;
					}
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
			case 4:
			case 5:
				MyLog.e("直播数据:" + msg.what);
				// Only arg1 10001 together with a non-null obj counts as a result. Anything else
				// is only logged.
				if (msg.arg1 == 10001 && null != msg.obj)
				{
					LiveDetailDO lido = (LiveDetailDO) msg.obj;
					mPlayUrl = lido.url;
					mRealPlayUrl = Tools.getPlayUrl(getApplicationContext(),
							lido.url, lido.timestamp, true, mCid, mId);
					// Playback is started through a delayed 104, which reads mRealPlayUrl when it
					// fires, not now.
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
			case 48:
			case 49:
				MyLog.e("直播详细数据:" + msg.what);
				if (msg.arg1 == 10001 && null != msg.obj)
				{
					LiveDetailDO lido = (LiveDetailDO) msg.obj;
					// An already known mPlayUrl is kept, and only the timestamp from this response
					// is used to build the real url.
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

					if (mFrom == 6)
					{
						// getIndex() is 1-based, so index "3" selects list element 2. For other
						// mFrom values neither branch runs, and mContentCode keeps its earlier
						// value for the CONTENT_QUERY below.
						xItem = (SeriesItem) mContentDetail.getSeriesItems().get(
								(Integer.valueOf(mSeriesItem.getIndex()) - 1));
						mContentCode = xItem.getCode();
						mWTF = xItem.getItem_name();
						mId = xItem.getIndex();
						String reguesturl = RequestAndParserXml.requestFactory(
								"CONTENT_URL_QUERY", mContentCode, "wasu",
								mCategoryType.cid, null, null, null, "-1");
						AsyncTaskUtil
								.startTaskWithString(new getContentDetailTask(reguesturl,
										203));
						favor(xItem.getCode());
					}
					else if (mFrom == 0)
					{
						xItem = (SeriesItem) mContentDetail.getSeriesItems().get(0);
						mContentCode = xItem.getCode();
						mWTF = xItem.getItem_name();
						mId = xItem.getIndex();
						String reguesturl = RequestAndParserXml.requestFactory(
								"CONTENT_URL_QUERY", mContentCode, "wasu",
								mCategoryType.cid, null, null, null, "-1");
						AsyncTaskUtil
								.startTaskWithString(new getContentDetailTask(reguesturl,
										203));
						favor(((SeriesItem) mContentDetail.getSeriesItems().get(0)).getCode());
					}
					// 查询当前内容详情，用于显示播放时长
					String reguesturl = RequestAndParserXml.requestFactory(
							"CONTENT_QUERY", mContentCode, "wasu",
							mCategoryType.cid, null, null, null, null);
					AsyncTaskUtil.startTaskWithString(new getContentDetailTask(reguesturl,
							211));
					m_tvTitleP.setText(Util.getContent(mContentDetail.getName()));
					m_tvTitleL.setText(Util.getContent(mContentDetail.getName()));
					showVarieyDetailFragment(mContentDetail);
					// mFolder is dereferenced here without a null check, so it must be set when
					// mCid is this value.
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
					// For mFrom 6, history is not added here.
					if (isAddHistory && mFrom != 6)
					{
						addHistory();
					}
				}
				break;
			case 54:
			case 55:
				if ((msg.arg1 == 10001) && (msg.obj != null))
				{
					MyLog.e("===================" + msg.obj);
					mVarieyList = (List<List<SonListDO>>) msg.obj;
					// The default is the first entry of the first group, so msg.obj must hold at
					// least one non-empty group.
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
											// This break leaves only the inner loop. If the id
											// occurs in several groups, the match in the last
											// group wins.
											break;
										}
									}
								}
							}
						}
						// The selection is cleared so it applies only to the first list load.
						mSelectId = "";
					}
					RDJJBuild rdjj = new RDJJBuild(mRefreshHandler);
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("url", playurl);
					Request.getInstance().reuqstData(param, 0, null, rdjj);
					MyProgressDialog.display(getActivity());
					// 相关推荐 - 综艺
					String temp = playurl.substring(playurl.lastIndexOf("/") + 1);
					RelatedBuild related = new RelatedBuild(mRefreshHandler);
					HashMap<String, Object> param2 = new HashMap<String, Object>();
					param2.put("id", temp);
					Request.getInstance().reuqstData(param2, 0, null, related);
					MyLog.Loge("wasu sonlist success", "获取sonlist数据成功");
				}
				else
				{
					MyLog.Loge("wasu sonlist fail", "获取sonlist数据为空");
				}
				break;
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
			case 82:
			case 83:
				if ((msg.arg1 == 10001) && (null != msg.obj))
				{
					VarietyDO rdjj = (VarietyDO) msg.obj;
					String url = rdjj.sonlist;
					// Without a sonlist url nothing further is requested, yet success is still
					// logged.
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

			case 68:
			case 69:
				MyLog.e("LAUNCHER载入:" + msg.what);
				if ((msg.arg1 == 10001) && (null != msg.obj))
				{
					LauncherDO lau = (LauncherDO) msg.obj;
					// A real url is rebuilt only when mPlayUrl is non-empty. On failure no
					// timestamp is passed. The 104 below is sent either way and plays whatever
					// mRealPlayUrl holds.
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
				// This is sent in both the success and the failure branch.
				mRefreshHandler.sendEmptyMessageDelayed(104, 500);
				break;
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
						// The played url and mPlayUrl come from different fields, so mPlayUrl
						// keeps the download url here.
						mRealPlayUrl = playUrl.getUrl();
						mPlayUrl = playUrl.getDownurl();
						MyLog.i("result mRealPlayUrl: " + mRealPlayUrl);
						mRefreshHandler.sendEmptyMessageDelayed(104, 500);
					}
				}
				break;
			case 206:
				if (msg.obj != null)
				{
					ContentDetail contentDetail = new ContentDetail();
					RequestAndParserXml.parserContentDetailXml(msg.obj.toString(),
							contentDetail);
					MyLog.i("result: contentDetail " + msg.obj.toString());
					mRDJJObj = contentDetail;
					// The first channel supplies the url, so getChannels() must be non-empty.
					mRealPlayUrl = ((Channel) contentDetail.getChannels().get(0)).getPlay_url();
					mPlayUrl = mRealPlayUrl;
					m_tvTitleP.setText(Util.getContent(contentDetail.getName()));
					m_tvTitleL.setText(Util.getContent(contentDetail.getName()));
					mRefreshHandler.sendEmptyMessageDelayed(104, 500);
					// Integer.parseInt throws NumberFormatException if the date string is not a
					// plain int. The value passed is that number plus 6.
					long time = Integer.parseInt(TimeTools.getDateLong(System
							.currentTimeMillis())) + 6;
					String reguesturl = RequestAndParserXml.requestFactory(
							"CHANNEL_SCHEDULE_QUERY",
							contentDetail.getTags(), null, null, time + "", null, null,
							null);
					AsyncTaskUtil.startTaskWithString(new getContentDetailTask(reguesturl,
							205));
				}
				break;
			case 205:
				if (msg.obj != null)
				{
					ArrayList<Schedule> schedules = new ArrayList<Schedule>();
					RequestAndParserXml.parserSchedualXml(msg.obj.toString(), schedules);

					showLiveDetailFragment(schedules, "", 2);
					MyLog.i("result: schedules " + schedules.toString());
				}
				break;
			case 207:
				if (msg.obj != null)
				{
					mContentDetail = new ContentDetail();
					RequestAndParserXml.parserContentDetailXml(msg.obj.toString(),
							mContentDetail);
					MyLog.i("result: mContentDetail " + mContentDetail.toString());

					mRDJJObj = mContentDetail;
					mDetailRDJJObj = mContentDetail;

					// Unlike 52/53, this case checks for a series list first. mId here comes from
					// mSeriesItem, not from xItem.
					if (mFrom == 6
							&& mContentDetail.getSeriesItems() != null)
					{
						xItem = (SeriesItem) mContentDetail.getSeriesItems().get(
								(Integer.valueOf(mSeriesItem.getIndex()) - 1));
						mContentCode = xItem.getCode();
						mId = mSeriesItem.getIndex();
						String reguesturl = RequestAndParserXml.requestFactory(
								"CONTENT_URL_QUERY", mContentCode, "wasu",
								mCategoryType.cid, null, null, null, "-1");
						AsyncTaskUtil
								.startTaskWithString(new getContentDetailTask(reguesturl,
										203));
						favor(xItem.getCode());
					}
					else if (mFrom == 0
							&& mContentDetail.getSeriesItems() != null)
					{
						xItem = (SeriesItem) mContentDetail.getSeriesItems().get(0);
						mContentCode = xItem.getCode();
						mId = ((SeriesItem) mContentDetail.getSeriesItems().get(0)).getIndex();
						String reguesturl = RequestAndParserXml.requestFactory(
								"CONTENT_URL_QUERY", mContentCode, "wasu",
								mCategoryType.cid, null, null, null, "-1");
						AsyncTaskUtil
								.startTaskWithString(new getContentDetailTask(reguesturl,
										203));
						favor(((SeriesItem) mContentDetail.getSeriesItems().get(0)).getCode());
					}
					m_tvTitleP.setText(Util.getContent(mContentDetail.getName()));
					m_tvTitleL.setText(Util.getContent(mContentDetail.getName()));
					showTvDetailFragment(mContentDetail, mSeriesItem);
					if (mCid.equals("1000684"))
					{
						mCid = mFolder.getCode();
					}
					getRelativeData(mCid, "1");
					getPosition();
					// History is skipped for mFrom 6 and for details without series items.
					if (isAddHistory && mFrom != 6
							&& mContentDetail.getSeriesItems() != null)
					{
						addHistory();
					}
				}
				break;
			case 211:
				if (msg.obj != null)
				{
					ContentDetail detail = new ContentDetail();
					RequestAndParserXml.parserContentDetailXml(msg.obj.toString(), detail);
					if (detail.getMediaFiles() != null
							&& detail.getMediaFiles().size() > 0)
					{

						// Long.parseLong throws NumberFormatException when play_length is empty or
						// not a plain integer. Nothing here catches it.
						long time = Long.parseLong(((MediaFile) detail.getMediaFiles().get(0))
								.getPlay_length());

						// (int) binds to time before the division. Play_length is taken as
						// seconds, e.g. 3725 gives hour 1, min 2, s 5 and shows "1:2:5". Fields
						// are not zero-padded, and under an hour only "m:s" is shown, e.g. 125
						// gives "2:5".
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
						// Entries whose name equals the current detail's name are dropped.
						// mRDJJObj must already be set.
						if (mRDJJObj.getName().equals(contents.get(i).getName()))
						{
							contents.remove(i);
						}
					}
					// With more than 12 results, only the entry at index 12 is removed.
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
			case 210:
				setCount();
				break;
			case 105:
				switchBarDisplay(false, true);
				break;
			case 107:
				if (m_img_play_big != null)
				{
					Util.resetText(m_tvTitleP, Util.getContent(mTitleName), 1015);
					Util.resetText(m_tvTitleL, Util.getContent(mTitleName), 1014);
					// Pending 200/201 loading-message steps are cancelled along with the title
					// reset.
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
			case 2005:
			{
				// A loop option selection of 0 stops the video before the next-episode lookup
				// runs.
				if (m_abManager.getOptionItemByID(
						AppBehaviorManagerImpl.OPTION_ID.OPTION_LOOP_ID.getValue())
						.getSelect() == 0)
				{
					stopVideo();
				}

				boolean isSeries = false;

				if ((mRDJJObj != null) && (mId != null)
						&& ("1000681".equals(mCategoryType.cid)
						|| (mRDJJObj.getSeriesItems() != null)
						|| "剧集".equals(mFolder.getName())))
				{
					// This finds the item whose index equals mId and moves mId to i + 2. For
					// example, a match at i = 0 with index "1" gives mId "2". The last element is
					// never compared, so the final episode does not advance.
					for (int i = 0; i < mRDJJObj.getSeriesItems().size(); i++)
					{
						if (i == mRDJJObj.getSeriesItems().size() - 1)
						{
							break;
						}
						else
						{
							if (((SeriesItem) mRDJJObj.getSeriesItems().get(i)).getIndex().equals(mId))
							{
								// The pause position is cleared so the next episode starts from
								// the beginning instead of resuming.
								mCurProgramPausePos = 0;
								mId = String.valueOf(i + 2);
								mPid = ((SeriesItem) mRDJJObj.getSeriesItems().get(Integer.valueOf(mId)))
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

					setEpisode((SeriesItem) mRDJJObj.getSeriesItems().get(Integer.valueOf(mId)), true);
				}
				else
				{
					// When nothing is chained, the pending 105 is cancelled so the bars stay
					// hidden-free and the logo stays visible.
					mRefreshHandler.removeMessages(105);
					m_rllogo.setVisibility(View.VISIBLE);
				}

				// 显示底部
				switchBarDisplay(true, false);
				break;
			}
			case 106:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			case 101:
				// Pending 101 messages are cleared before re-posting, so only one 500 ms refresh
				// chain runs. The chain stops once m_cPlayer is null.
				mRefreshHandler.removeMessages(101);
				if (m_cPlayer != null)
				{
					doUpdateUI();
					mRefreshHandler.sendEmptyMessageDelayed(101, 500);
				}
				break;
			case 102:
				mRefreshHandler.removeMessages(102);
				break;
			case 104:
				output("openFileStr MSG_DELAYED_OPEN");
				output(mRealPlayUrl);
				try
				{
					// Nothing plays unless logged in. It plays directly when ordered or on wifi,
					// and otherwise only after the user picks an option in the dialog.
					if (m_isLogin)
					{
						if (Constants.isOrder || isWifi)
						{
							openFileStr(mRealPlayUrl);
							// This branch reads mContentDetail, xItem and mCategoryType, so they
							// must be set when mIsLikeTv is true.
							if (mIsLikeTv)
							{
								MobclickAgent.onFolderContentClick(
										context,
										mFolderCode,
										mContentDetail.getCode(),
										mContentDetail.getName(),
										mContentCode,
										mContentDetail.getName() + "_" + xItem.getIndex(),
										mCategoryType.name);
								// 播放时添加统计和记录
								MobclickAgent.onContentPlay(context, null, mTypeName, null,
										mChooseName, mParentFolderCode, mFolderCode,
										mContentDetail.getCode(), mContentDetail.getName(),
										mContentCode,
										mContentDetail.getName() + "_" + xItem.getIndex(),
										null, mTicket);
							}
							else
							{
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
							AlertDialog.Builder ad = new AlertDialog.Builder(context,
									AlertDialog.THEME_HOLO_LIGHT);
							ad.setMessage(R.string.not_order_not_wifi);
							ad.setPositiveButton("我要订购", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int i)
								{
									Bundle bundle = new Bundle();
									bundle.putString("PHONE", Constants.userPhone);
									// The subscribe choice opens panel 34 with the user's phone
									// and does not start playback.
									PanelManage.getInstance().PushView(34, bundle);
								}
							});
							ad.setNegativeButton("继续观看", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									try
									{
										// Continuing plays the same url and records the same
										// statistics as the direct path above.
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
														+ xItem.getIndex(),
												mCategoryType.name);
										// 播放时添加统计和记录
										MobclickAgent.onContentPlay(context, null,
												mTypeName, null, mChooseName,
												mParentFolderCode, mFolderCode,
												mContentDetail.getCode(), mContentDetail
														.getName(), mContentCode,
												mContentDetail.getName() + "_"
														+ xItem.getIndex(), null, mTicket);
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
			case 200:
				rlLoding.setVisibility(View.VISIBLE);
				m_rllogo.setVisibility(View.GONE);
				m_tvPlayMsg.setText(R.string.player_url_link_msg);
				m_img_play_big.setVisibility(View.GONE);
				// The link message turns into the loading message after 5 s unless a 107 cancels
				// the 201 first.
				mRefreshHandler.sendEmptyMessageDelayed(201, 5000);
				break;
			case 201:
				rlLoding.setVisibility(View.VISIBLE);
				m_tvPlayMsg.setText(R.string.player_url_loading_msg);
				m_img_play_big.setVisibility(View.GONE);
				break;
			case 2004:
				/*********************** 下载功能 *************************/
				if (msg.obj != null)
				{
					List<?> tempStrings = (List<?>) msg.obj;
					List<String> m3u8List = new ArrayList<String>();
					// Only String elements are kept. A list with no strings shows the
					// not-downloadable toast.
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
			case 1017:
				m_btnLockScreen.setVisibility(View.VISIBLE);
				m_btnRightFav.setVisibility(View.VISIBLE);
				m_btnRightDown.setVisibility(View.GONE);
				break;
			case 1010:
				m_btnLockScreen.setVisibility(View.VISIBLE);
				break;
			case 300:
			{
				m_btnFavP.setVisibility(View.GONE);
				m_btnDownP.setVisibility(View.GONE);
				m_btnLockScreen.setVisibility(View.GONE);
				m_btnRightFav.setVisibility(View.GONE);
				m_btnRightDown.setVisibility(View.GONE);
				m_btnFullL.setVisibility(View.INVISIBLE);
				DownloadingDO temp = null;
				try
				{
					// The download record is looked up by cid equal to mContentCode. A DbException
					// is logged and treated as no record.
					temp = (DownloadingDO) dbUtils.findFirst(Selector.from(DownloadingDO.class).where(
							"cid", "=", mContentCode));
				}
				catch (DbException e)
				{
					e.printStackTrace();
				}
				if (temp != null)
				{
					// A saved download is played locally, e.g. localUrl ".../ep1" plays
					// ".../ep1.m3u8".
					mRealPlayUrl = temp.localUrl + ".m3u8";
					isLocal = true;
					MyLog.e("本地播放地址" + mRealPlayUrl);
					mRefreshHandler.sendEmptyMessageDelayed(104, 200);
				}
				// This runs whether or not a local copy was found, and it requires mDetailData to
				// be non-null.
				m_tvTitleL.setText(mDetailData.getName());
			}
				break;
			default:
				break;
		}

		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}

}
