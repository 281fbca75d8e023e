/*
 * Lists one parent item's saved download rows (DownloadStoreSubDO records whose pid equals mPid),
 * newest first, and ties each row to a live entry in Constants.downloads by matching its cid to
 * the download id. onResume loads the rows and builds the adapter. A repeating runnable copies
 * each download's progress into the row's episode field every TIME ms. A row click opens the
 * player when the download is finished, and otherwise pauses or resumes it. In edit mode, rows
 * picked in the adapter can be deleted together with their download records and local files. The
 * adapter reports its selection set back through handleMessage.
 */
package com.nornezo.xinjiang;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unicom.idiandian.R;
import com.nornezo.xinjiang.adapter.LocalMoreAdapter;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.model.DownloadStoreSubDO;
import com.nornezo.xinjiang.model.DownloadingDO;
import com.nornezo.xinjiang.model.ListAmuseDO;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.DataBaseHelper;
import com.nornezo.xinjiang.utils.Download;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.StatisticsTools;
import com.nornezo.xinjiang.utils.Util;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Panel-style screen: the back button pops it through PanelManage, and finished items are pushed
 * to the player panel with a Bundle of extras.
 */
@ContentView(R.layout.fragment_local_more)
public class LocalMoreActivity extends RootActivity implements Handler.Callback {
	private LayoutInflater inflater = null;
	@ViewInject(R.id.local_more_listview)
	private ListView listView = null;
	@ViewInject(R.id.edit)
	private TextView edit = null;
	@ViewInject(R.id.delete_count)
	private TextView delete_count = null;
	@ViewInject(R.id.local_more_bottom)
	private LinearLayout bottom = null;
	@ViewInject(R.id.local_disk_count)
	private RelativeLayout diskInfo = null;
	@ViewInject(R.id.delete_count_icon)
	private ImageView countIcon = null;
	@ViewInject(R.id.local_more_name)
	private TextView topName = null;
	@ViewInject(R.id.all_none)
	private LinearLayout allNone = null;
	private boolean isEdit = false;
	private LocalMoreAdapter adapter = null;
	@ViewInject(R.id.delete_text)
	private TextView deletetext = null;
	@ViewInject(R.id.delete_text_icon)
	private ImageView deleteicon = null;
	@ViewInject(R.id.delete_choose_ly)
	private LinearLayout deletely = null;
	@ViewInject(R.id.delete_count_ly)
	private LinearLayout delete = null;
	private boolean isselectall = false;
	@ViewInject(R.id.local_disk_count_text)
	private TextView counttext = null;
	@ViewInject(R.id.local_disk_count_avi)
	private ImageView diskavi = null;
	@ViewInject(R.id.local_back)
	private ImageView back = null;
	private int deleteCount = 0;
	/**
	 * Row indices the poller walks. Filled with 0..n-1 in onResume and never shrunk after a
	 * delete, so the poller checks each index against the current list size.
	 */
	private Set<Integer> pos = null;
	private Handler handler = null;
	/**
	 * Selection set owned by the adapter and handed over in SELECTED_POSITIONS messages. It stays
	 * null until such a message arrives.
	 */
	private Set<Integer> mSelectedPositions = null;
	private DbUtils dbUtils = null;
	private List<DownloadStoreSubDO> ddsList = null;
	/**
	 * Delay in milliseconds between progress polls.
	 */
	private int TIME = 2000;
	/**
	 * Indices of rows shown as paused. They are list positions, not download ids, so they must be
	 * remapped whenever rows are removed.
	 */
	private Set<Integer> pausedPositions = null;
	/**
	 * Stays empty when no non-empty "pid" extra is supplied, and the row query then filters on the
	 * empty value.
	 */
	String mPid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before ViewUtils.inject, which sets the content view from @ContentView;
		// Android rejects window features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Binds every @ViewInject field, so no view field may be touched before this call.
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(this);
		handler = new Handler(this);
		dbUtils = DataBaseHelper.getInstance(getActivity());
		Bundle bd = getIntent().getExtras();
		// The title is only replaced when a non-empty pid arrives; otherwise the layout's own
		// title text stays.
		if (bd != null && bd.getString("pid") != null && !bd.getString("pid").equals("")) {
			mPid = bd.getString("pid");
			String title = bd.getString("name");
			topName.setText(Util.getTitle(title));
		}
		pausedPositions = new HashSet<Integer>();
		pos = new HashSet<Integer>();
		// Toggles edit mode. Leaving edit mode also clears the shared selection and hides the
		// bottom delete bar.
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isEdit) {
					isEdit = false;
					edit.setText("编辑");
					bottom.setVisibility(View.GONE);
					mSelectedPositions.clear();
					adapter.setSelected(mSelectedPositions);
					adapter.setEdit(false);
					adapter.notifyDataSetChanged();
				} else {
					isEdit = true;
					edit.setText("取消");
					bottom.setVisibility(View.VISIBLE);
					adapter.setEdit(true);
					adapter.notifyDataSetChanged();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PanelManage.getInstance().PopView(null);
			}
		});
		// Select-all toggle. setDeleteCount is called with 0 or the full row count, so the delete
		// label and icons track the choice.
		deletely.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isselectall) {
					countIcon.setBackgroundResource(R.drawable.shanchu);
					isselectall = false;
					deletetext.setText("全选");
					setDeleteCount(0);
					adapter.donotselectAll();
					adapter.notifyDataSetChanged();
					deletetext.setTextColor(getResources().getColor(R.color.tab_text_on));
					deleteicon.setBackgroundResource(R.drawable.quanbuxuan);
				} else {
					countIcon.setBackgroundResource(R.drawable.delete2);
					isselectall = true;
					deletetext.setText("全不选");
					setDeleteCount(adapter.getCount());
					adapter.selectAll();
					adapter.notifyDataSetChanged();
					deletetext.setTextColor(getResources().getColor(R.color.tab_text_off));
					deleteicon.setBackgroundResource(R.drawable.quanxuan);
				}
			}
		});
		// Deletes the selected rows. The click is ignored unless rows are loaded and the count is
		// above zero.
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ddsList != null && deleteCount > 0) {
					Set<Integer> selected = adapter.getSelected();
					int len = ddsList.size();
					List<DownloadStoreSubDO> temp = new ArrayList<DownloadStoreSubDO>();
					// Pause marks follow their rows to their places in temp.
					Set<Integer> keptPause = new HashSet<Integer>();
					// Unselected rows are copied to temp in order, while selected rows are torn
					// down. Example: rows 0..3 with {1} selected and {2,3} paused give temp = rows
					// 0,2,3 and keptPause = {1,2}.
					for (int i = 0; i < len; i++) {
						DownloadStoreSubDO col = ddsList.get(i);
						if (!selected.contains(i)) {
							if (pausedPositions.contains(i))
								keptPause.add(temp.size());
							temp.add(col);
						} else {
							try {
								if (Constants.downloads.size() > 0) {
									int count = Constants.downloads.size();
									// No break here, so every download whose id equals the row's
									// cid is stopped and cleaned up.
									for (int k = 0; k < count; k++) {
										if (Constants.downloads.get(k).getId().equals(col.cid)) {
											Constants.downloads.get(k).stopDownloading();
											// The DownloadingDO record for that cid points at the
											// downloaded file. The file is removed first, then the
											// record.
											DownloadingDO dl = dbUtils.findFirst(Selector.from(DownloadingDO.class)
													.where("cid", "=", Constants.downloads.get(k).getId()));
											if (dl != null) {
												File f = new File(dl.localUrl);
												if (f.exists()) {
													f.delete();
												}
												dbUtils.delete(dl);
											}
											pausedPositions.remove(i);
											adapter.setPausedPositions(pausedPositions);
										}
									}
								}
								// The row's own record is deleted even when no live download
								// matched. A DbException is only logged, and the loop goes on to
								// the next row.
								dbUtils.delete(col);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
					setDeleteCount(0);
					ddsList = temp;
					// Replaces the old index set with the remapped one, so pause marks stay on the
					// same items after the shift.
					pausedPositions = keptPause;
					adapter.setPausedPositions(pausedPositions);
					// With rows left the list and controls stay visible; when all rows are gone
					// the empty view is shown instead.
					if (ddsList != null && ddsList.size() > 0) {
						allNone.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						edit.setVisibility(View.VISIBLE);
						bottom.setVisibility(View.VISIBLE);
					} else {
						allNone.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						edit.setVisibility(View.GONE);
						bottom.setVisibility(View.GONE);
					}
					adapter.setData(temp);
					adapter.donotselectAll();
					adapter.notifyDataSetChanged();
					// Files may have been freed, so the storage bar is recomputed.
					refreshDiskCount();
				}
			}
		});
		// Handles row clicks by type. A click does nothing if no live download has the row's cid,
		// and only the first match is used because of the break.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyLog.Loge("---local item click---",
						ddsList.get(position).type + "===" + ddsList.get(position).cid + "===" + ddsList.get(position).pid);
				Bundle bd = new Bundle();
				if (ddsList.get(position).type.equals("2")) {
					int len = Constants.downloads.size();
					for (int i = 0; i < len; i++) {
						if (ddsList.get(position).cid.equals(Constants.downloads.get(i).getId())) {
							// A finished download opens the player, using the vodinfo URL built
							// from the row's pid and the category with id 1000681.
							if (Constants.downloads.get(i).getProcess().equals(Download.FINISHED)) {
								// 已经下载完成则跳转
								bd.putString("url", "http://api.mediaclient.example/Phone/vodinfo/id/" + ddsList.get(position).pid);
								bd.putInt("fromLocal", 1);
								bd.putString("id", ddsList.get(position).cid);
								bd.putInt("index", ddsList.get(position).ind);
								bd.putString("pid", ddsList.get(position).pid);
								bd.putString("sid", ddsList.get(position).cid);
								bd.putSerializable("DATA",
										Constants.getCategory("电视剧", "1000681", null));
								ListAmuseDO detailData = new ListAmuseDO();
								detailData.info = "http://api.mediaclient.example/Phone/vodinfo/id/" + ddsList.get(position).pid;
								bd.putSerializable("DETAIL", detailData.changeToAssetItem());
								PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
							} else {
								// 未完成时点击切换暂停与继续下载
								if (!Constants.downloads.get(i).isPause) {
									Constants.downloads.get(i).pauseDownloading();
									Constants.downloads.get(i).isPause = true;
									pausedPositions.add(position);
								} else {
									Constants.downloads.get(i).resumeDownloading();
									Constants.downloads.get(i).isPause = false;
									pausedPositions.remove(position);
								}
								adapter.setPausedPositions(pausedPositions);
								adapter.notifyDataSetChanged();
							}
							break;
						}
					}
				} else if (ddsList.get(position).type.equals("3")) {
					int len = Constants.downloads.size();
					for (int i = 0; i < len; i++) {
						if (ddsList.get(position).cid.equals(Constants.downloads.get(i).getId())) {
							if (Constants.downloads.get(i).getProcess().equals(Download.FINISHED)) {
								// 已经下载完成则跳转
								bd.putString("url", "http://api.mediaclient.example/Phone/vodinfo/id/" + ddsList.get(position).pid);
								bd.putInt("fromLocal", 1);
								bd.putString("id", ddsList.get(position).cid);
								bd.putInt("index", ddsList.get(position).ind);
								// Apart from the category, this branch differs from the type "2"
								// one only in that the pid goes under the key "cid".
								bd.putString("cid", ddsList.get(position).pid);
								bd.putString("sid", ddsList.get(position).cid);
								bd.putSerializable("DATA", Constants.getCategory("动漫", "1000684", null));
								ListAmuseDO detailData = new ListAmuseDO();
								detailData.info = "http://api.mediaclient.example/Phone/vodinfo/id/" + ddsList.get(position).pid;
								bd.putSerializable("DETAIL", detailData.changeToAssetItem());
								PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
							} else {
								if (!Constants.downloads.get(i).isPause) {
									Constants.downloads.get(i).pauseDownloading();
									Constants.downloads.get(i).isPause = true;
									pausedPositions.add(position);
								} else {
									Constants.downloads.get(i).resumeDownloading();
									Constants.downloads.get(i).isPause = false;
									pausedPositions.remove(position);
								}
								adapter.setPausedPositions(pausedPositions);
								adapter.notifyDataSetChanged();
							}
							break;
						}
					}
				} else {
					int len = Constants.downloads.size();
					for (int i = 0; i < len; i++) {
						if (ddsList.get(position).cid.equals(Constants.downloads.get(i).getId())) {
							if (Constants.downloads.get(i).getProcess().equals(Download.FINISHED)) {
								ListAmuseDO detailData = new ListAmuseDO();
								bd.putInt("fromLocal", 1);
								// Types "37" and "4" use the columninfo URL keyed by pid. The
								// other types here use the vodinfo URL keyed by the row's cid.
								if (ddsList.get(position).type.equals("37") || ddsList.get(position).type.equals("4")) {
									bd.putString("url", "http://api.mediaclient.example/Phone/columninfo/id/"
											+ ddsList.get(position).pid);
									detailData.info = "http://api.mediaclient.example/Phone/columninfo/id/" + ddsList.get(position).pid;
									bd.putString("name", ddsList.get(position).pname);
									bd.putString("pic", ddsList.get(position).pic);
									bd.putString("pid", ddsList.get(position).pid);
									bd.putString("sid", ddsList.get(position).cid);
									bd.putSerializable("DATA",
											Constants.getCategory("综艺", "1000687", null));
								} else if (ddsList.get(position).type.equals("11") || ddsList.get(position).type.equals("86")
										|| ddsList.get(position).type.equals("2") || ddsList.get(position).type.equals("3")) {
									bd.putString("url", "http://api.mediaclient.example/Phone/vodinfo/id/" + ddsList.get(position).cid);
									detailData.info = "http://api.mediaclient.example/Phone/vodinfo/id/" + ddsList.get(position).cid;
									bd.putString("name", ddsList.get(position).pname);
									bd.putString("pic", ddsList.get(position).pic);
									bd.putString("pid", ddsList.get(position).pid);
									bd.putString("sid", ddsList.get(position).cid);
									bd.putSerializable("DATA",
											Constants.getCategory("电视剧", "1000681", null));
								} else {
									bd.putString("url", "http://api.mediaclient.example/Phone/vodinfo/id/" + ddsList.get(position).cid);
									detailData.info = "http://api.mediaclient.example/Phone/vodinfo/id/" + ddsList.get(position).cid;
									bd.putString("name", ddsList.get(position).pname);
									bd.putString("pic", ddsList.get(position).pic);
									bd.putString("pid", ddsList.get(position).pid);
									// The category is looked up by the row's type. When none
									// matches, it falls back to the category named "资讯".
									CategoryDO typeData = Constants.getCategory(null, ddsList.get(position).type, null);
									if (typeData == null)
										typeData = Constants.getCategory("资讯", null, null);
									bd.putSerializable("DATA", typeData);
								}
								bd.putSerializable("DETAIL", detailData.changeToAssetItem());
								PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
							} else {
								if (!Constants.downloads.get(i).isPause) {
									Constants.downloads.get(i).pauseDownloading();
									Constants.downloads.get(i).isPause = true;
									pausedPositions.add(position);
								} else {
									Constants.downloads.get(i).resumeDownloading();
									Constants.downloads.get(i).isPause = false;
									pausedPositions.remove(position);
								}
								adapter.setPausedPositions(pausedPositions);
								adapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
			}
		});
		// Starts polling 100 ms after creation; after that the runnable reposts itself every TIME
		// ms.
		handler.postDelayed(runnable, 100);
		StatisticsTools.sendPgy(this);
	}

	@Override
	protected void onResume() {
		try {
			MyLog.Loge("pid===", "--" + mPid);
			// Re-reads the rows on every resume. On DbException ddsList keeps its previous value,
			// which is null on the first resume.
			ddsList = dbUtils.findAll(Selector.from(DownloadStoreSubDO.class).where("pid", "=", mPid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (ddsList != null && ddsList.size() > 0) {
			allNone.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Rows are shown in the reverse of the order the query returned them. Every index used
			// below (pos, pausedPositions, selection) refers to this reversed order.
			Collections.reverse(ddsList);
			int leng = ddsList.size();
			int count = Constants.downloads.size();
			// Each row index is registered for polling, and its progress and pause state are
			// copied from the matching download. Rows with no live download keep whatever episode
			// value the database had.
			for (int i = 0; i < leng; i++) {
				pos.add(i);
				for (int k = 0; k < count; k++) {
					if (Constants.downloads.get(k).getId().equals(ddsList.get(i).cid)) {
						ddsList.get(i).episode = Constants.downloads.get(k).getProcess();
						// pausedPositions holds list positions, not download ids. It is rebuilt here from
						// each download's isPause flag.
						if (Constants.downloads.get(k).isPause)
							pausedPositions.add(i);
						else
							pausedPositions.remove(i);
						break;
					}
				}
			}
		} else {
			allNone.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
		}
		refreshDiskCount();
		// The adapter is rebuilt on each resume with the current selection set. Edit mode and
		// pause marks are reapplied so they survive leaving and returning to the screen.
		adapter = new LocalMoreAdapter(inflater, ddsList, mSelectedPositions, handler, this);
		adapter.setEdit(isEdit);
		adapter.setPausedPositions(pausedPositions);
		listView.setAdapter(adapter);
		super.onResume();
	}

	private void refreshDiskCount() {
		// Util returns sizes as strings. They are parsed through Double and Double.toString so
		// BigDecimal gets a plain decimal form.
		BigDecimal free = new BigDecimal(Double.toString(Double.parseDouble(Util.getAvailableStore())));
		BigDecimal total = new BigDecimal(Double.toString(Double.parseDouble(Util.getAllStore())));
		// Free/total is rounded to 3 places. Example: 12.5 free of 50 total gives 0.250, which is
		// 270 px on a 1080-wide screen. A total of zero makes divide throw ArithmeticException.
		double freeShare = free.divide(total, 3, BigDecimal.ROUND_HALF_DOWN).doubleValue();
		int length = (int) (Constants.screen_width * freeShare);
		// The bar never collapses completely. A share that rounds to 0.000 still gets a 1 px
		// width.
		if (length <= 0)
			length = 1;
		diskavi.getLayoutParams().width = length;
		
		counttext.setText("剩余空间 " + Util.getAvailableStore() + "GB / 总空间 " + Util.getAllStore() + "GB");
	}

	/**
	 * Single place that stores deleteCount and keeps the delete label, icons and select-all state
	 * in step with it.
	 */
	public void setDeleteCount(int c) {
		delete_count.setText("删除 (" + c + " )");
		deleteCount = c;
		if (c > 0) {
			countIcon.setBackgroundResource(R.drawable.delete2);
			delete_count.setTextColor(getResources().getColor(R.color.tab_text_off));
		} else {
			countIcon.setBackgroundResource(R.drawable.shanchu);
			delete_count.setTextColor(getResources().getColor(R.color.tab_text_on));
		}
		// Select-all is shown as on whenever the count equals the row count. This includes an
		// empty list with a count of 0.
		if (ddsList != null && ddsList.size() == c) {
			isselectall = true;
			deletetext.setText("全不选");
			deletetext.setTextColor(getResources().getColor(R.color.tab_text_off));
			deleteicon.setBackgroundResource(R.drawable.quanxuan);
		} else {
			isselectall = false;
			deletetext.setText("全选");
			deletetext.setTextColor(getResources().getColor(R.color.tab_text_on));
			deleteicon.setBackgroundResource(R.drawable.quanbuxuan);
		}
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		// Returns false so the panel framework does not treat key presses as consumed by this
		// screen.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_LocalMore;
	}

	@Override
	protected void onDestroy() {
		// Stops the self-reposting poller. Without this it would keep running against this screen
		// after destruction.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	// Polls download progress every TIME ms and refreshes the list
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Reposts before doing any work, so an exception caught below does not end the
				// polling.
				handler.postDelayed(this, TIME);
				if (Constants.downloads.size() > 0) {
					int len = Constants.downloads.size();
					boolean flag = false;
					// For each tracked row, the progress of every download with a matching cid is
					// copied in, and the last match wins. The size checks guard against the
					// download list or row list shrinking mid-loop.
					for (Integer p : pos) {
						int finishedPos = -1;
						flag = false;
						for (int i = 0; i < len; i++) {
							if (Constants.downloads.size() > i && p < ddsList.size()
									&& ddsList.get(p).cid.equals(Constants.downloads.get(i).getId())) {
								flag = true;
								if (Constants.downloads.get(i).getProcess().equals(Download.FINISHED)) {
									finishedPos = p;
								}
								ddsList.get(p).episode = Constants.downloads.get(i).getProcess();
							}
						}
						// A row with no live download is treated as finished. Example: with pos
						// {0,1} and only row 0's cid in the downloads, row 1 becomes FINISHED and
						// loses any pause mark.
						if (!flag) {
							finishedPos = p;
							if (p < ddsList.size()) {
								ddsList.get(p).episode = Download.FINISHED;
							}
						}
						if (finishedPos >= 0) {
							pausedPositions.remove(finishedPos);
							adapter.setPausedPositions(pausedPositions);
						}
					}
					adapter.setData(ddsList);
					adapter.notifyDataSetChanged();
					refreshDiskCount();
				} else {
					if (ddsList != null) {
						int len = ddsList.size();
						for (int i = 0; i < len; i++) {
							ddsList.get(i).episode = Download.FINISHED;
						}
						adapter.setData(ddsList);
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case LocalMoreAdapter.SELECTED_POSITIONS:
			if (msg.obj != null)
				mSelectedPositions = (Set<Integer>) msg.obj;
			break;
		}
		return false;
	}
}
