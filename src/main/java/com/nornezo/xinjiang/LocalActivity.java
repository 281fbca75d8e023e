/*
 * Lists the items stored as DownloadingDO records, lets the user play, pause or resume them, and
 * deletes selected ones together with their files on disk. onResume loads the records from the
 * database and builds the adapter, and a runnable posted on the handler then polls
 * Constants.downloads every TIME milliseconds to copy progress into the rows. Row state is shared
 * with Local2Adapter through sets of list positions: pos for rows to poll, pausedPositions for
 * rows drawn paused, and mSelectedPositions, which the adapter sends back through handleMessage.
 * Any change to ddsList must remap these sets, since they hold indices rather than ids.
 */
package com.nornezo.xinjiang;

import android.content.Context;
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
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unicom.idiandian.R;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.xinjiang.adapter.Local2Adapter;
import com.nornezo.xinjiang.model.DownloadingDO;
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

@ContentView(R.layout.fragment_local)
public class LocalActivity extends RootActivity implements Handler.Callback {

	private Context context;											
	private LayoutInflater inflater = null;
	@ViewInject(R.id.local_listview)
	private ListView listView = null;
	@ViewInject(R.id.local_back)
	private ImageView back = null;
	@ViewInject(R.id.edit)
	private TextView edit = null;
	@ViewInject(R.id.delete_text)
	private TextView deletetext = null;
	@ViewInject(R.id.delete_text_icon)
	private ImageView deleteicon = null;
	@ViewInject(R.id.delete_choose_ly)
	private LinearLayout deletely = null;
	@ViewInject(R.id.delete_count_ly)
	private LinearLayout delete = null;
	@ViewInject(R.id.all_none)
	private LinearLayout allNone = null;
	@ViewInject(R.id.local_more_bottom)
	private LinearLayout bottom = null;
	
	
	private boolean isselectall = false;
	private Local2Adapter adapter = null;
	private boolean isEdit = false;

	@ViewInject(R.id.delete_count)
	private TextView delete_count = null;
	@ViewInject(R.id.delete_count_icon)
	private ImageView countIcon = null;
	private DbUtils dbUtils = null;
	private List<DownloadingDO> ddsList = null;
	@ViewInject(R.id.local_disk_count_text)
	private TextView counttext = null;
	@ViewInject(R.id.local_disk_count_avi)
	private ImageView diskavi = null;
	/**
	 * List indices of rows whose download is paused; the adapter reads the same set to draw those
	 * rows.
	 */
	private Set<Integer> pausedPositions = null;
	/**
	 * Number of rows currently selected for deletion; the delete button acts only when it is above
	 * zero.
	 */
	private int deleteCount = 0;
	/**
	 * Indices of the non-null rows in ddsList, filled in onResume; the runnable polls progress
	 * only for these rows.
	 */
	private Set<Integer> pos = null;
	
	private Handler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		dbUtils = DataBaseHelper.getInstance(this);
		
		inflater = LayoutInflater.from(this);
		// The activity is its own Handler.Callback, so messages from the adapter arrive in
		// handleMessage on the main thread.
		handler = new Handler(this);
		pausedPositions = new HashSet<Integer>();
		context = this;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap only toggles selection, which the adapter handles, so nothing
				// is done here.
				if(!isEdit){
					DownloadingDO co = ddsList.get(position);
					Bundle bd = new Bundle();
					
					// The row is matched to a running download by comparing its cid with each
					// download's id; the loop breaks at the first match.
					int len = Constants.downloads.size();
					if(len>0){
					for(int i=0;i<len;i++){
						if(co.cid.equals(Constants.downloads.get(i).getId())){
							if(Constants.downloads.get(i).getProcess().equals(Download.FINISHED)){
								// Tapping a finished item opens the player panel, with mFrom 7 and
								// the item's cid and name as the Content code and name.
								bd.putInt("mFrom", 7);
								bd.putSerializable("DATA", Constants.getCategory(null, "1000679","dy"));
								Content detailData = new Content();
								detailData.setCode(co.cid);
								detailData.setName(co.name);
								bd.putSerializable("DETAIL", detailData);
								PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
							}else{
								// Pausing records the list position in pausedPositions. Resuming removes
								// it and resets the row's pause field to 0.
								if(!Constants.downloads.get(i).isPause){
								Constants.downloads.get(i).pauseDownloading();
								Constants.downloads.get(i).isPause = true;
								pausedPositions.add(position);
								}else{
									Constants.downloads.get(i).resumeDownloading();
									Constants.downloads.get(i).isPause = false;
									ddsList.get(position).pause = 0;
									pausedPositions.remove(position);
								}
								adapter.setPausedPositions(pausedPositions);
								adapter.notifyDataSetChanged();
							}
							break;
						}else if(i==len-1){
							// No download matched this row: a finished one opens its local copy.
							if(co.process.equals(Download.FINISHED)){
								bd.putInt("mFrom", 7);
								bd.putSerializable("DATA", Constants.getCategory(null, "1000679","dy"));
								Content detailData = new Content();
								detailData.setCode(co.cid);
								detailData.setName(co.name);
								bd.putSerializable("DETAIL", detailData);
								PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
							}
						}
					}
					}else{
						bd.putInt("mFrom", 7);
						bd.putSerializable("DATA", Constants.getCategory(null, "1000679","dy"));
						Content detailData = new Content();
						detailData.setCode(co.cid);
						detailData.setName(co.name);
						bd.putSerializable("DETAIL", detailData);
						PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
					}
					
				}
			}
			
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		
		// Toggles edit mode: entering shows the bottom bar, and leaving clears the shared
		// selection set so no row stays checked on return.
		edit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(isEdit){
					isEdit = false;
					edit.setText("编辑");
					bottom.setVisibility(View.GONE);
					mSelectedPositions.clear();
					adapter.setSelected(mSelectedPositions);
					adapter.setEdit(isEdit);
					adapter.notifyDataSetChanged();
				}else{
					isEdit = true;
					edit.setText("取消");
					bottom.setVisibility(View.VISIBLE);
					adapter.setEdit(isEdit);
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		deletely.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Select-all toggle: setDeleteCount is called before selectAll or donotselectAll,
				// and it also sets isselectall and the label from the count it receives.
				if(isselectall){
					countIcon.setBackgroundResource(R.drawable.shanchu);
					isselectall = false;
					deletetext.setText("全选");
					setDeleteCount(0);
					adapter.donotselectAll();
					adapter.notifyDataSetChanged();
					deletetext.setTextColor(getResources().getColor(R.color.tab_text_on));
					deleteicon.setBackgroundResource(R.drawable.quanbuxuan);
				}else{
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
		delete.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Rows not selected are copied into temp in order. Each selected row has its
				// download stopped and its folder and .m3u8 file removed, then its record is
				// deleted.
				if(ddsList!=null && deleteCount>0){
					Set<Integer> selected = adapter.getSelected();
					List<DownloadingDO> temp = new ArrayList<DownloadingDO>();
					// pos and pausedPositions follow their rows to their places in temp.
					Set<Integer> keptPos = new HashSet<Integer>();
					Set<Integer> keptPause = new HashSet<Integer>();
					for(int i=0;i<ddsList.size();i++){
						DownloadingDO col = ddsList.get(i);
						if(!selected.contains(i)){
							if(pos.contains(i)) keptPos.add(temp.size());
							if(pausedPositions.contains(i)) keptPause.add(temp.size());
							temp.add(col);
						}else{
							// A DbException is caught per row, so a failure on one row does not
							// stop the rest of the selection from being processed.
							try {
								if(Constants.downloads.size()>0){
								for(int k=0;k<Constants.downloads.size();k++){
									if(Constants.downloads.get(k).getId().equals(col.cid)){
										Constants.downloads.get(k).stopDownloading();
										// The stored record for the same cid gives the localUrl
										// whose folder and playlist file are removed.
										DownloadingDO dl = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=",Constants.downloads.get(k).getId()));
										if(dl!=null){
											if(handler!=null){
												// Polling is stopped before files are removed so the
												// runnable does not refresh rows while the list is
												// being rebuilt; it is posted again after the loop
												// ends.
												handler.removeCallbacks(runnable);
											}
											deleteDir(new File(dl.localUrl));
											File f = new File(dl.localUrl + ".m3u8");
											if (f.exists()) {
												f.delete();
											}
											dbUtils.delete(dl);
											pausedPositions.remove(i);
											Constants.downloads.remove(k);
											adapter.setPausedPositions(pausedPositions);
										} 
									}else{
										if(handler!=null){
											handler.removeCallbacks(runnable);
										}
										deleteDir(new File(col.localUrl));
										File f = new File(col.localUrl + ".m3u8");
										if (f.exists()) {
											f.delete();
										}
									}
								}
								}else{
									if(handler!=null){
										handler.removeCallbacks(runnable);
									}
									deleteDir(new File(col.localUrl));
									File f = new File(col.localUrl + ".m3u8");
									if (f.exists()) {
										f.delete();
									}
								}
								
								dbUtils.delete(col);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
					setDeleteCount(0);
					ddsList = temp;
					pos = keptPos;
					pausedPositions = keptPause;
					adapter.setPausedPositions(pausedPositions);
					if(ddsList!=null && ddsList.size()>0){
						allNone.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						edit.setVisibility(View.VISIBLE);
						bottom.setVisibility(View.VISIBLE);
					}else{
						allNone.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						edit.setVisibility(View.GONE);
						bottom.setVisibility(View.GONE);
					}
					adapter.setData(temp);
					adapter.donotselectAll();
					adapter.notifyDataSetChanged();
					refreshDiskCount();
					
					// Polling restarts 100 ms later against the new list and the remapped sets.
					handler.postDelayed(runnable,100);
				}
			}
		});
		
		refreshDiskCount();
		handler.postDelayed(runnable,100);
		//PGY数据统计
		StatisticsTools.sendPgy(this);
	}
	
	 /**
	  * Deletes depth first: children are removed before their folder, and the first child that
	  * cannot be deleted stops the walk and returns false, leaving the rest in place. A plain file
	  * is deleted directly.
	  */
	 private boolean deleteDir(File dir) {  
	        if (dir.isDirectory()) {  
	            String[] children = dir.list();  
	            // 递归删除目录中的子目录下  
	            for (int i=0; i<children.length; i++) {  
	                boolean success = deleteDir(new File(dir, children[i]));  
	                if (!success) {  
	                    return false;  
	                }  
	            }  
	        }  
	        // 目录此时为空，可以删除  
	        return dir.delete();  
	    } 
	
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			 // If findAll throws, the exception is only printed and ddsList keeps whatever value
			 // it had before.
			 ddsList = dbUtils.findAll(DownloadingDO.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(ddsList!=null && ddsList.size()>0){
			allNone.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			edit.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
			// The order returned by findAll is reversed, so the last record in that order is shown
			// first.
			Collections.reverse(ddsList);
			pos = new HashSet<Integer>();
			int len = ddsList.size();
			int count = Constants.downloads.size();
			for(int i=0;i<len;i++){
				if(ddsList.get(i)!=null){
					 pos.add(i);
					 
					for(int k=0;k<count;k++){	
					if(Constants.downloads.get(k).getId().equals(ddsList.get(i).cid)){
						if(Constants.downloads.get(k).isPause){
							// pausedPositions is keyed by list position, not by cid, so it is filled
							// again against the reversed list on every resume.
							pausedPositions.add(i);
						}else{
							pausedPositions.remove(i);
						}
						break;
					}
					}

				}
			}
			allNone.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			edit.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
		}else{
			allNone.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
			isEdit = false;
			edit.setText("编辑");
		}
		// A new adapter is built on each resume. It shares mSelectedPositions, pausedPositions and this handler.
		// A message with what 1 replaces mSelectedPositions with the set in obj.
		adapter = new Local2Adapter(inflater, ddsList,mSelectedPositions,handler,this);
		// The new adapter takes the current edit mode and paused set, so rows keep their state
		// across pause and resume.
		adapter.setEdit(isEdit);
		adapter.setPausedPositions(pausedPositions);
		listView.setAdapter(adapter);
		if(ddsList!=null && ddsList.size()>0){
			allNone.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			edit.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
		}else{
			allNone.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
		}
	}

	/**
	 * Derives a bar width from free over total space, divided to 3 decimals with half-down
	 * rounding. Example: 12.5 GB free of 50 GB gives 0.250, so a screen_width of 1080 gives 270
	 * pixels. A width of 0 or less is raised to 1.
	 */
	private void refreshDiskCount(){
		counttext.setText("剩余空间 "
				+ Util.getAvailableStore() + "GB / 总空间 "+Util.getAllStore()+"GB");
		BigDecimal    free    =   new   BigDecimal(Double.toString(Double.parseDouble(Util.getAvailableStore())));  
		BigDecimal    total    =   new   BigDecimal(Double.toString(Double.parseDouble(Util.getAllStore())));  
		double freeShare = free.divide(total,3,BigDecimal.ROUND_HALF_DOWN).doubleValue();
		int length = (int)(Constants.screen_width*freeShare);
		if(length<=0){
			length = 1;
		}
		diskavi.getLayoutParams().width = length;
	}
	
	/**
	 * Updates the delete label and icon, and derives the select-all state by comparing c with the
	 * list size. Example: 3 rows and c = 3 turns select-all on; c = 2 turns it off.
	 */
	public void setDeleteCount(int c){
		delete_count.setText("删除 (" + c + " )");
		deleteCount = c;
		if(c>0){
			countIcon.setBackgroundResource(R.drawable.delete2);
			delete_count.setTextColor(getResources().getColor(R.color.tab_text_off));
		}else{
			countIcon.setBackgroundResource(R.drawable.shanchu);
			delete_count.setTextColor(getResources().getColor(R.color.tab_text_on));
		}
		if(ddsList!=null && ddsList.size()==c){
			isselectall = true;
			deletetext.setText("全不选");
			deletetext.setTextColor(getResources().getColor(R.color.tab_text_off));
			deleteicon.setBackgroundResource(R.drawable.quanxuan);
		}else{
			isselectall = false;
			deletetext.setText("全选");
			deletetext.setTextColor(getResources().getColor(R.color.tab_text_on));
			deleteicon.setBackgroundResource(R.drawable.quanbuxuan);
		}
	}
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves key handling to the default behaviour.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public int getPanelID() {
		// Identifies this screen to PanelManage as the local panel.
		return PanelInfo.ID_Local;
	}

	@Override
	protected void onDestroy() {
		// removeCallbacks drops every pending post of the runnable, which ends the polling loop;
		// onStop and onPause do the same.
		if(handler!=null){
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		if(handler!=null){
			handler.removeCallbacks(runnable);
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		if(handler!=null){
			handler.removeCallbacks(runnable);
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// onStart and onRestart both post the runnable, so polling restarts when the screen
		// becomes visible again.
		handler.postDelayed(runnable,100);
		super.onRestart();
	}

	@Override
	protected void onStart() {
		handler.postDelayed(runnable,100);
		super.onStart();
	}
	
	Runnable runnable=new Runnable() {
        @Override
        public void run() {
        	try{

				// The next run is scheduled before any work is done, so an exception caught below
				// does not end the polling loop.
				handler.postDelayed(this, TIME);
	     		//所有缓存进度
				int len = Constants.downloads.size();
	     		if(len>0){
		     		
		     		if(pos!=null && pos.size()>0){
			     			if(ddsList!=null && ddsList.size()>0){
			     				// For each polled row, progress is copied from the download whose
			     				// id equals the row's cid. finishedPos records the row when that
			     				// download reports FINISHED.
			     				for(Integer p:pos){
				     			int finishedPos = -1;
			     			for(int i=0;i<len;i++){
				     				if(ddsList.get(p).cid.equals(Constants.downloads.get(i).getId())){
									if(Constants.downloads.get(i).getProcess().equals(Download.FINISHED)){
										finishedPos = p;
									}
									ddsList.get(p).curr = Constants.downloads.get(i).getmCurr();
			     				}
			     			}
	
			     			// A finished download's position is dropped from pausedPositions, so it is no
			     			// longer drawn as paused.
			     			if(finishedPos>=0){
			     				pausedPositions.remove(finishedPos);
			     				adapter.setPausedPositions(pausedPositions);
			     			}
			     		 }
	     			}
		     			
	
		     	}
		     		
		     		// The adapter is refreshed on every run while any download exists, even when
		     		// no row matched.
		     		adapter.setData(ddsList);
		     		adapter.notifyDataSetChanged();
					refreshDiskCount();
	     		}else{
	     			// With no downloads in memory, every row is marked FINISHED, and the adapter
	     			// is refreshed only if the list has at least one row.
	     			if(ddsList!=null){
		     		int ddslen = ddsList.size();
		     		boolean flag = false;
		     		for(int i=0;i<ddslen;i++){
		     			flag = true;
		     			ddsList.get(i).process = Download.FINISHED;
		     		}
		     		if(flag){
		     		adapter.setData(ddsList);
		     		adapter.notifyDataSetChanged();
		     		}
	     			}
	     		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
    };
    /**
     * Stays null until the adapter sends a SELECTED_POSITIONS message, after which it holds the
     * adapter's set of checked rows.
     */
    private Set<Integer> mSelectedPositions = null;
	/**
	 * Polling period in milliseconds for the runnable.
	 */
	private int TIME = 2000;
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case Local2Adapter.SELECTED_POSITIONS:
			if (msg.obj != null) {
				// The set from the adapter replaces the reference held here, so edit mode's
				// clear() acts on the adapter's own set.
				mSelectedPositions = (Set<Integer>) msg.obj;
			}
			break;
		case 64:
		case 65:
			// Messages 64 and 65 are only logged: success when arg1 is 10001 and obj is present,
			// failure otherwise.
			if (msg.arg1 == 10001 && msg.obj != null) {
				MyLog.Loge("wasu 剧集同步 success", "获取剧集同步数据成功");
			} else {
				MyLog.Loge("wasu 剧集同步 fail", "获取剧集同步数据为空");
			}
			break;
		default:
			break;
		}
		// Returning false tells the Handler the message was not fully consumed, so its own
		// handleMessage also runs.
		return false;
	}
}
