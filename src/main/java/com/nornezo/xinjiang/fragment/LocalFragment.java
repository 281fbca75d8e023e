/*
 * Lists locally stored downloads, lets the user pause, resume or open them, and deletes selected
 * rows together with their files and database records. onCreateView wires the edit, select-all and
 * delete controls and starts a polling runnable, first after 100 ms and then every TIME ms, which
 * copies progress from Constants.downloads into the rows. onResume reloads the DownloadStoreDO
 * rows, reverses them, builds pos and pausedPositions, and creates or refreshes the LocalAdapter.
 * ddsList, pos, pausedPositions and the adapter's selection all index the same reversed list, so
 * removals shift pos and pausedPositions through without. The adapter reports its selection back
 * through handleMessage.
 */
package com.nornezo.xinjiang.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unicom.idiandian.R;
import com.nornezo.xinjiang.TabActivity;
import com.nornezo.xinjiang.adapter.LocalAdapter;
import com.nornezo.xinjiang.model.DownloadStoreDO;
import com.nornezo.xinjiang.model.DownloadStoreSubDO;
import com.nornezo.xinjiang.model.DownloadingDO;
import com.nornezo.xinjiang.model.ListAmuseDO;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.DataBaseHelper;
import com.nornezo.xinjiang.utils.Download;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.Util;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own Handler.Callback so messages that LocalAdapter sends through the handler created
 * in onCreateView reach handleMessage on the main thread.
 */
public class LocalFragment extends Fragment implements Handler.Callback {

    private static final String TAG = "LocalFragment";

    @ViewInject(R.id.local_listview)
    private ListView listview = null;

    @ViewInject(R.id.edit)
    private TextView edit = null;
    /**
     * True while the list shows selection controls; row clicks are ignored and the bottom delete
     * bar is shown in this mode.
     */
    private boolean isEdit = false;
    private LocalAdapter adapter = null;

    @ViewInject(R.id.delete_text)
    private TextView deletetext = null;

    @ViewInject(R.id.delete_text_icon)
    private ImageView deleteicon = null;

    @ViewInject(R.id.all_none)
    private LinearLayout allNone = null;

    @ViewInject(R.id.delete_choose_ly)
    private LinearLayout deletely = null;

    @ViewInject(R.id.delete_count_ly)
    private LinearLayout delete = null;

    /**
     * Mirrors whether every row is selected and decides which branch the select-all toggle takes
     * on its next click; setDeleteCount recomputes it from the count.
     */
    private boolean isselectall = false;

    @ViewInject(R.id.local_more_bottom)
    private LinearLayout bottom = null;

    @ViewInject(R.id.local_disk_count)
    private RelativeLayout diskInfo = null;
    @ViewInject(R.id.delete_count)
    private TextView delete_count = null;
    @ViewInject(R.id.delete_count_icon)
    private ImageView countIcon = null;

    @ViewInject(R.id.local_disk_count_text)
    private TextView counttext = null;
    @ViewInject(R.id.local_disk_count_avi)
    private ImageView diskavi = null;
    
    @ViewInject(R.id.local_back)
    private ImageView back = null;

    /**
     * Number of rows currently chosen for deletion; the delete button acts only when this is above
     * zero.
     */
    private int deleteCount = 0;

    /**
     * Indexes into ddsList of single-item rows, that is rows whose type is not a group type; the
     * poll updates progress text only for these.
     */
    private Set<Integer> pos = null;

    /**
     * Updates the delete label, its icon and colour, and the select-all toggle from one count. The
     * toggle reads "全不选" exactly when c equals the list size, e.g. 3 rows and c = 3 gives
     * isselectall true. With an empty list and c = 0 the sizes also match, so isselectall becomes
     * true.
     */
    public void setDeleteCount(int c) {
        delete_count.setText("删除 (" + c + " )");
        deleteCount = c;

        if (c > 0) 
        {
            countIcon.setBackgroundResource(R.drawable.delete2);
            delete_count.setTextColor(getResources().getColor(R.color.tab_text_off));
        } 
        else 
        {
            countIcon.setBackgroundResource(R.drawable.shanchu);
            delete_count.setTextColor(getResources().getColor(R.color.tab_text_on));
        }

        // Comparing against ddsList rather than the adapter lets callers reset the labels before
        // ddsList is replaced, as the delete handler does.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout params in the root of fragment_local are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_local, null);

        // Fills every @ViewInject field from the inflated view; each later use of those fields in
        // this method depends on this call coming first.
        ViewUtils.inject(this, view);

        dbUtils = DataBaseHelper.getInstance(getActivity());

        mInflater = inflater;
        // Created before the adapter, which onResume builds with this handler, so selection
        // messages can reach handleMessage.
        handler = new Handler(this);
        
        // Must exist before onResume runs, because onResume and the click handlers add to and
        // remove from this set without null checks.
        pausedPositions = new HashSet<Integer>();

        back.setVisibility(View.GONE);

        // Toggles edit mode. Leaving it clears the selection and restores the activity's tab bar;
        // entering it hides the tab bar and shows the bottom delete bar.
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isEdit) {
                    isEdit = false;
                    edit.setText("编辑");
                    adapter.setEdit(false);
                    // Clears the selection set last delivered through handleMessage and hands it
                    // back to the adapter so no row stays checked.
                    mSelectedPositions.clear();
                    adapter.setSelected(mSelectedPositions);
                    adapter.notifyDataSetChanged();

                    TabActivity act = (TabActivity) getActivity();
                    act.radioGroup.setVisibility(View.VISIBLE);

                    bottom.setVisibility(View.GONE);
                } else {
                    isEdit = true;
                    edit.setText("取消");
                    adapter.setEdit(true);
                    adapter.notifyDataSetChanged();

                    TabActivity act = (TabActivity) getActivity();
                    act.radioGroup.setVisibility(View.GONE);

                    bottom.setVisibility(View.VISIBLE);

                }

            }
        });

        // Select-all toggle: the branch follows isselectall, then the adapter's selection is
        // cleared or filled to match.
        deletely.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isselectall) {
                    isselectall = false;
                    countIcon.setBackgroundResource(R.drawable.shanchu);
                    deletetext.setText("全选");

                    // setDeleteCount also rewrites the toggle label, icon and colour, so the lines
                    // after it set the same values again.
                    setDeleteCount(0);

                    adapter.donotselectAll();
                    adapter.notifyDataSetChanged();

                    deletetext.setTextColor(getResources().getColor(R.color.tab_text_on));
                    deleteicon.setBackgroundResource(R.drawable.quanbuxuan);
                } else {
                    isselectall = true;
                    countIcon.setBackgroundResource(R.drawable.delete2);
                    deletetext.setText("全不选");
                    // Takes the count from the adapter before selectAll; setDeleteCount then sees
                    // it equal to the list size and marks the toggle as all selected.
                    setDeleteCount(adapter.getCount());
                    adapter.selectAll();
                    adapter.notifyDataSetChanged();

                    deletetext.setTextColor(getResources().getColor(R.color.tab_text_off));
                    deleteicon.setBackgroundResource(R.drawable.quanxuan);
                }

            }
        });

        // Deletes each selected row from storage, rebuilds the list from the unselected rows and
        // shifts the index sets to the new positions.
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (ddsList != null && deleteCount > 0) {

                    // Indexes of the selected rows in the current ddsList, as tracked by the
                    // adapter.
                    Set<Integer> selected = adapter.getSelected();

                    int len = ddsList.size();

                    // Collects the unselected rows in their original order; this becomes the new
                    // ddsList.
                    List<DownloadStoreDO> temp = new ArrayList<DownloadStoreDO>();

                    for (int i = 0; i < len; i++) 
                    {

                        DownloadStoreDO col = ddsList.get(i);

                        if (!selected.contains(i)) 
                        {
                            temp.add(col);
                        }
                        else
                        {
                        	try
                            {
                                 // Types 2, 3, 4, 11, 37 and 19 own DownloadStoreSubDO rows whose
                                 // pid equals this row's cid. For each child, a matching running
                                 // download is stopped and its local file and DownloadingDO row are
                                 // deleted; then the child row itself is deleted.
                                 if(col.type.equals("2")
                                         ||col.type.equals("3")||col.type.equals("4")||col.type.equals("11")
                                         ||col.type.equals("37")||col.type.equals("19"))
                            	{
                                     // Child rows of a group are found by pid equal to the
                                     // parent's cid.
                                     List<DownloadStoreSubDO> subRows =  dbUtils.findAll(Selector.from(DownloadStoreSubDO.class).where("pid", "=", col.cid)) ; 
                                     if(subRows != null && subRows.size()>0)
                                     {
                                    		int leng= subRows.size();
                                    		for(int j=0; j<leng;j++){
                                    			 
                                    			// Each child is checked against every entry in
                                    			// Constants.downloads; several entries with the same
                                    			// id would each be stopped.
                                    			if(Constants.downloads.size() > 0){
                                                 	int count = Constants.downloads.size();
                                                 	for(int k=0; k<count;k++){ 

                                                 		if (Constants.downloads.get(k).getId().equals(subRows.get(j).cid)) 
                     							        { 
             											 
             												Constants.downloads.get(k).stopDownloading();
             												
             												// The DownloadingDO row is looked up by the same cid
             												// to find where the file was written.
             												DownloadingDO dl = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", Constants.downloads.get(k).getId())) ;
             						         				   	if(dl != null)
             						         				   	{  
             						         				   		// The partial or finished file at localUrl is
             						         				   		// removed only if it exists on disk.
             						         				   		File f = new File(dl.localUrl);
             						         				   		if(f.exists() )
             						         				   		{
             						         				   			f.delete();
             						         				   		}
             						         				   		
             						         				   		dbUtils.delete(dl);
             						         				   	}	
             							        }
                                                 	}
                                                }	
                                    			 
                                    			 // The child row is deleted whether or not a matching
                                    			 // download was found.
                                    			 dbUtils.delete(subRows.get(j));
                                    		}
                                	 
                                     }
                            	}
                            	else
                            	{
                            	    // Single items: a matching download is stopped, its file and
                            	    // DownloadingDO row are removed, and its index is dropped from
                            	    // pausedPositions. i is boxed to Integer here, so Set.remove removes
                            	    // the value i.
                            	    if(Constants.downloads.size() > 0){
                            	    	int count = Constants.downloads.size();
                            			for(int k = 0; k<count;k++)	{
                            				if (Constants.downloads.get(k).getId().equals(col.cid)) 
                            				{
                            					Constants.downloads.get(k).stopDownloading();
                            					DownloadingDO dl = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", Constants.downloads.get(k).getId())) ;
                            					if(dl != null)
                            					{  
                            						File f = new File(dl.localUrl);
                            						if(f.exists() )
                            						{
                            							f.delete();
                            						}
                            						dbUtils.delete(dl);
                            					}		
                            					
                            					pausedPositions.remove(i);
                            					adapter.setPausedPositions(pausedPositions);
                            				}
                            			}
                            		}	
                            	}
                            	 
                            	// The parent row is deleted last. A DbException anywhere in this
                            	// block is logged and the remaining steps for this row are
                            	// skipped, but the row still leaves the displayed list because
                            	// only unselected rows went into temp.
                            	dbUtils.delete(col);
                            	
                            }
                            catch(DbException  e)
                            {
                            	e.printStackTrace();
                            }

						}
                    }

                    // Runs while ddsList is still the old, non-empty list, so with c = 0 the
                    // toggle goes back to "全选".
                    setDeleteCount(0);

                    ddsList = temp;
                    // pos and pausedPositions follow their rows to their places in temp, the last
                    // deleted row first.
                    for (int i = len - 1; i >= 0; i--) {
                        if (selected.contains(i)) {
                            pos = without(pos, i);
                            pausedPositions = without(pausedPositions, i);
                        }
                    }
                    // The adapter has to receive the new set, because without returns a fresh set
                    // instead of changing the old one.
                    adapter.setPausedPositions(pausedPositions);
                    if (ddsList != null && ddsList.size() > 0) {
                        allNone.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                    	edit.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.VISIBLE);
                    } else {
                        // With nothing left, the empty placeholder replaces the list and the edit
                        // and delete controls are hidden.
                        allNone.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    	edit.setVisibility(View.GONE);
                        bottom.setVisibility(View.GONE);
                        
                        // The tab bar hidden by edit mode is shown again because edit mode ends
                        // here.
                        TabActivity act = (TabActivity) getActivity();
                        act.radioGroup.setVisibility(View.VISIBLE);
                        

                        isEdit = false;
                        edit.setText("编辑");
                    }

                    adapter.setData(temp);
                    // Clears the adapter's selection, since its indexes refer to the list before
                    // deletion.
                    adapter.donotselectAll();
                    adapter.notifyDataSetChanged();
                    // Deleted files change free space, so the disk bar is redrawn.
                    refreshDiskCount();

                }

            }
        });

        // Draws the disk bar once before the first poll.
        refreshDiskCount();
 
        // The first poll runs after 100 ms; the runnable then re-posts itself every TIME ms.
        handler.postDelayed(runnable, 100);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The poll and the adapter belong to this view; onCreateView and onResume start both
        // again for the next one.
        handler.removeCallbacks(runnable);
        // Dropping the adapter makes the next onResume build a new one and attach it to the new
        // ListView.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        
        // Restores the tab bar on pause, since edit mode may have hidden it and hasEdit or the
        // edit button would otherwise be needed to show it.
        TabActivity act = (TabActivity) getActivity();
        act.radioGroup.setVisibility(View.VISIBLE);
        
        super.onPause();
    }

   

    /**
     * The positions in marks as they read once row j has left the list: j goes, and every row
     * after it moves up one place.
     */
    private static Set<Integer> without(Set<Integer> marks, int j) {
        // Example: marks {1, 4, 6} and j = 4 give {1, 5}: 1 stays, 4 is dropped and 6 moves to 5.
        // A new set is built and returned; marks itself is left as it was.
        Set<Integer> moved = new HashSet<Integer>();
        for (int p : marks) {
            if (p != j) {
                moved.add(p > j ? p - 1 : p);
            }
        }
        return moved;
    }

    /**
     * Shows free and total storage as text and sizes a bar to the free share of the screen width.
     * Example: 8.0 GB free of 32.0 GB gives 0.250, and on a 1080 px screen a 270 px bar.
     */
    private void refreshDiskCount() {
        counttext.setText("剩余空间 " + Util.getAvailableStore() + "GB / 总空间 " + Util.getAllStore() + "GB");

        // Both values come from Util as strings; they go through double and Double.toString before
        // BigDecimal, so the text must parse as a double or a NumberFormatException is thrown.
        BigDecimal free = new BigDecimal(Double.toString(Double.parseDouble(Util.getAvailableStore())));
        BigDecimal total = new BigDecimal(Double.toString(Double.parseDouble(Util.getAllStore())));
        // Rounded to three decimal places, half down. A total of zero makes divide throw
        // ArithmeticException.
        double freeShare = free.divide(total, 3, BigDecimal.ROUND_HALF_DOWN).doubleValue();

        int length = (int) (Constants.screen_width * freeShare);
        // Keeps at least 1 px so the bar never collapses to zero or negative width.
        if (length <= 0)
            length = 1;

        // Writes the width straight into the existing layout params of the bar.
        diskavi.getLayoutParams().width = length;
    }

    /**
     * Poll interval in milliseconds used by the runnable's re-post.
     */
    private int TIME = 2000;

    private DbUtils dbUtils = null;

    private Handler handler = null;

    /**
     * Selection set received from the adapter through handleMessage; it stays null until the
     * adapter sends one.
     */
    private Set<Integer> mSelectedPositions = null;

    /**
     * DownloadStoreDO rows in the reversed order set up by onResume; the adapter, row clicks and
     * both index sets all use its positions.
     */
    private List<DownloadStoreDO> ddsList = null;

    private LayoutInflater mInflater = null;

    /**
     * Indexes of rows whose download is paused; the adapter receives it after every change so it
     * can draw those rows as paused.
     */
    private Set<Integer> pausedPositions = null;

    /**
     * Polling task on the main thread. It re-posts itself before doing any work, so an exception
     * caught below does not stop later polls.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            try {
                handler.postDelayed(this, TIME);
                // With active downloads, progress is copied into single-item rows; with none, the
                // else branch marks rows finished.
                if (Constants.downloads.size() > 0) {
                    int len = Constants.downloads.size();
                    boolean flag = false;
                    // For each row in pos, copies the progress of the download with the same cid
                    // into episode. A row whose download reports 下载已完成 is dropped from pausedPositions.
                    if (pos != null && ddsList != null && ddsList.size() > 0)  {

                        // Each single-item row is matched against every download by cid; a later
                        // match overwrites an earlier one's episode text.
                        for (Integer p : pos) 
                        {
                        	int finishedPos = -1;
                        	flag = false;
                        	
                            for (int i = 0; i < len; i++) 
                            {
                                // p is checked against the list size because pos can be replaced
                                // separately from ddsList.
                                if (p < ddsList.size()  && ddsList.get(p) != null && ddsList.get(p).cid.equals(Constants.downloads.get(i).getId())) 
                                {
                                    flag = true;
                                    
                                    if(Constants.downloads.get(i).getProcess().equals(Download.FINISHED))
                                    {
                                    	finishedPos = p;
                                    }
                                    
                                    ddsList.get(p).episode = Constants.downloads.get(i).getProcess();
                                }
                            }
                            // A row that matched no download is marked 下载已完成 here; types 2, 3
                            // and 4 keep their cached-count text.
                            if (!flag && !ddsList.get(p).type.equals("2") && !ddsList.get(p).type.equals("3")
                                    && !ddsList.get(p).type.equals("4")) {
                                ddsList.get(p).episode = Download.FINISHED;
                            }
                            
                            // A finished download no longer counts as paused, so its row is
                            // dropped from pausedPositions.
                            if(finishedPos >= 0)
                            {
                            	pausedPositions.remove(finishedPos);
                            	adapter.setPausedPositions(pausedPositions);
                            }
                        }
                    }

                    // The whole list is pushed to the adapter on every tick while downloads exist,
                    // even if nothing changed.
                    adapter.setData(ddsList);
                    adapter.notifyDataSetChanged();
                    // Disk usage is redrawn on each tick so the bar follows a running download.
                    refreshDiskCount();
                } else 
                {
                    // Without active downloads, every row except types 2, 3 and 4 is set to
                    // Download.FINISHED, including types 11, 37 and 19; the adapter refreshes only
                    // if at least one row was set.
                    if (ddsList != null) 
                    {
                        int len = ddsList.size();
                        boolean flag = false;
                        for (int i = 0; i < len; i++) {
                            if (!ddsList.get(i).type.equals("2") && !ddsList.get(i).type.equals("3")
                                    && !ddsList.get(i).type.equals("4")) {
                                flag = true;
                                ddsList.get(i).episode = Download.FINISHED;

                            }
                        }
                        if (flag) {
                            adapter.setData(ddsList);
                            adapter.notifyDataSetChanged();
                        }
                        
                        
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    // Handler callback---------------------------------------------------------------------------
    @Override
    public boolean handleMessage(Message msg) {
        // Only the adapter's selection message changes state; the other handled codes just log.
        switch (msg.what) {
        case LocalAdapter.SELECTED_POSITIONS:
            if (msg.obj != null) {

                // Keeps the adapter's own selection set so the edit button can clear it and pass
                // it back.
                mSelectedPositions = (Set<Integer>) (msg.obj);
            }
            break;
        case 64:
        case 65:
            // Logs success only when arg1 is 10001 and an object is attached, and failure
            // otherwise.
            if (msg.arg1 == 10001 && msg.obj != null) {
                MyLog.Loge("wasu 剧集同步 success", "获取剧集同步数据成功");
            } 
            else 
            {
                MyLog.Loge("wasu 剧集同步 fail", "获取剧集同步数据为空");
            }
            break;
        default:
            break;
        }

        // Returning false leaves the message unconsumed by this callback.
        return false;
    }

    @Override
    public void onResume() {

        MyLog.Loge("------", "onResume");

        try {
            // If the query throws, ddsList keeps whatever it held before, and that older list is
            // shown.
            ddsList = dbUtils.findAll(DownloadStoreDO.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (ddsList != null && ddsList.size() > 0) 
        {
            allNone.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            // Reversed so rows appear in the opposite of findAll's order. pos, pausedPositions, the
            // selection and click positions all index this reversed list.
            Collections.reverse(ddsList);
            // pos is rebuilt on every resume, while pausedPositions persists and is only changed
            // for rows that match a download.
            pos = new HashSet<Integer>();

            // Indexes of group rows with no children; these rows are deleted from storage and from
            // the list below.
            List<Integer> emptyLst = new ArrayList<Integer>(); // 记录为空的数据库,删除

            int leng = ddsList.size();
            int count = Constants.downloads.size();
            for (int i = 0; i < leng; i++) 
            {
                // Single-item types join pos; group types 2, 3, 4, 11, 37 and 19 instead show the
                // cached child count as their episode text.
                if (!ddsList.get(i).type.equals("2") && !ddsList.get(i).type.equals("3")
                        && !ddsList.get(i).type.equals("4") && !ddsList.get(i).type.equals("11")
                        &&  !ddsList.get(i).type.equals("37") && !ddsList.get(i).type.equals("19"))
                {
                    pos.add(i);
                } 
                else 
                {
                	try
                    {
                         List<DownloadStoreSubDO> subRows =  dbUtils.findAll(Selector.from(DownloadStoreSubDO.class).where("pid", "=", ddsList.get(i).cid)) ; 
                         if(subRows != null)
                         {
                        	// For example, 3 child rows set the text to "已缓存3个视频"; 0 child rows
                        	// also queue the row for removal.
                        	ddsList.get(i).episode = "已缓存" + subRows.size() + "个视频";
                        	if(subRows.size() == 0)
                        	{
                        	   emptyLst.add(i);   
                        	}
                         }
                    }
                    catch(DbException  e)
                    {
                    	e.printStackTrace();
                    }
                }

                // A matching download overrides the episode text with its progress and decides
                // whether the row counts as paused.
                for (int k = 0; k < count; k++) {
                    if (Constants.downloads.get(k).getId().equals(ddsList.get(i).cid)) {
                        ddsList.get(i).episode = Constants.downloads.get(k).getProcess();
                        
                        if(Constants.downloads.get(k).isPause)
                        {
                        	pausedPositions.add(i);
                        }
                        else
                        {
                        	pausedPositions.remove(i);
                        }
                        
                        // Stops at the first download with this cid.
                        break;
                    }
                }
            }

            // remove from the end so earlier removals don't shift later indices
            Collections.reverse(emptyLst);
            // Example: empty rows at {1, 3} and pausedPositions {4}. j = 3 gives {3}, then j = 1
            // gives {2}, matching the row's new index after both removals.
            for(int j : emptyLst)
            {
            	try
                {
                   // A failed delete is logged and the row is still removed from the list.
                   dbUtils.delete(ddsList.get(j));
                }
                catch(DbException  e)
                {
                	e.printStackTrace();
                }
            	// j is an int here, so List.remove(int) removes by position, not by value.
            	ddsList.remove(j);
            	pos = without(pos, j);
            	pausedPositions = without(pausedPositions, j);
            }


            allNone.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        	edit.setVisibility(View.VISIBLE);
        } 
        else 
        {
            // Empty result: shows the placeholder, hides list and edit controls, and leaves edit
            // mode.
            allNone.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        	edit.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
            
            TabActivity act = (TabActivity) getActivity();
            act.radioGroup.setVisibility(View.VISIBLE);
            
            isEdit = false;
            edit.setText("编辑");
        }

        // The adapter and click listener are built once for each view. Later resumes just push
        // fresh data and state into the existing adapter.
        if (adapter == null) {
            MyLog.Loge("0000000", "---"+pausedPositions.size());
            // The adapter gets the handler and this fragment so it can send selection changes
            // back; mSelectedPositions may still be null here.
            adapter = new LocalAdapter(mInflater, ddsList, mSelectedPositions, handler, this);
            adapter.setEdit(isEdit);
            adapter.setPausedPositions(pausedPositions);
            listview.setAdapter(adapter);
            // Row clicks read ddsList by position, which matches the adapter rows because both use
            // the same list.
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
                {

                    // Clicks act only outside edit mode. For single items the row's download is
                    // looked up by cid. Once its progress reads 下载已完成, a detail panel is pushed;
                    // until then each click toggles pause and resume and updates pausedPositions by
                    // position. If no download matches, the click does nothing.
                    if (!isEdit) 
                    {
                        // Each branch fills bd with the values its target panel needs and pushes
                        // that panel through PanelManage.
                        DownloadStoreDO co = ddsList.get(position);
                        Bundle bd = new Bundle();
                        // Type 1 behaves like the other single types but opens the player panel
                        // with a category looked up by a fixed id.
                        if (co.type.equals("1")) 
                        {	
	                        	int len = Constants.downloads.size();
	                            for (int i = 0; i < len; i++) 
	                            {
	                                if (ddsList.get(position).cid.equals(Constants.downloads.get(i).getId())) 
	                                {
	                                    if(Constants.downloads.get(i).getProcess().equals(Download.FINISHED))
	                                    {
	                                        bd.putString("url", "http://clientapi.vendor.example/Phone/vodinfo/id/" + co.cid);
	                                        bd.putSerializable("DATA", Constants.getCategory(null, "1000679", null) );
	                                       PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
	                                        
	                                    }
	                                    else
	                                    {
		                                    if(!Constants.downloads.get(i).isPause)
		                                    {
		                                    	Constants.downloads.get(i).pauseDownloading();
		                                    	Constants.downloads.get(i).isPause = true;
		                                    	
		                                    	pausedPositions.add(position);
		                                    }
		                                    else
		                                    {
		                                    	Constants.downloads.get(i).resumeDownloading();
		                                    	Constants.downloads.get(i).isPause = false;
		                                    	
		                                    	pausedPositions.remove(position);
		                                    }
		                                    
		                                    adapter.setEdit(isEdit);
		                                    adapter.setSelected(mSelectedPositions);
		                                    adapter.setPausedPositions(pausedPositions);
		                                    adapter.notifyDataSetChanged();

	                                    }
                                        
                                        // Returns after the first matching download whether it
                                        // opened the player or toggled pause.
                                        return;
	                                    
	                                }
	                            } 
	                            
         
                        } 
                        else if (co.type.equals("2"))
                        {
                            // Group types 2, 3 and 4 open ID_LocalMore with pid set to this row's
                            // cid, the same key DownloadStoreSubDO rows carry in pid; they differ
                            // only in the category id.
                            bd.putString("name", co.name);
                            bd.putString("pid", co.cid);
                            bd.putSerializable("DATA", Constants.getCategory(null, "1000681", null) );
                            PanelManage.getInstance().PushView(PanelInfo.ID_LocalMore, bd);
                        } 
                        else if (co.type.equals("3"))
                        {
                            bd.putString("name", co.name);
                            bd.putString("pid", co.cid);
                            bd.putSerializable("DATA", Constants.getCategory(null, "1000684", null) );
                            PanelManage.getInstance().PushView(PanelInfo.ID_LocalMore, bd);
                        } 
                        else if (co.type.equals("4")) 
                        {
                            bd.putString("pid", co.cid);
                            bd.putString("name", co.name);
                            bd.putSerializable("DATA", Constants.getCategory(null, "1000687", null) );
                            PanelManage.getInstance().PushView(PanelInfo.ID_LocalMore, bd);
                        } 
                        else if (co.type.equals("5"))
                        {
                        	// Type 5 opens ID_FilmDetail with only the detail URL once finished,
                        	// and otherwise toggles pause like type 1.
                        	int len = Constants.downloads.size();
                            for (int i = 0; i < len; i++) 
                            {   
                                if (ddsList.get(position).cid.equals(Constants.downloads.get(i).getId())) 
                                {
                                    if(Constants.downloads.get(i).getProcess().equals(Download.FINISHED))
                                    {
                                        bd.putString("url",  "http://clientapi.vendor.example/Phone/vodinfo/id/" + co.cid);
                                        PanelManage.getInstance().PushView(PanelInfo.ID_FilmDetail, bd);
                                        return;
                                    }
                                    if(!Constants.downloads.get(i).isPause)
                                    {
                                    	Constants.downloads.get(i).pauseDownloading();
                                    	Constants.downloads.get(i).isPause = true;
                                    	
                                    	pausedPositions.add(position);
                                    }
                                    else
                                    {
                                    	Constants.downloads.get(i).resumeDownloading();
                                    	Constants.downloads.get(i).isPause = false;
                                    	
                                    	pausedPositions.remove(position);
                                    }
                                    
                                    adapter.setEdit(isEdit);
                                    adapter.setSelected(mSelectedPositions);
                                    adapter.setPausedPositions(pausedPositions);
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        } 
                        else if (co.type.equals("6")) 
                        { 	// 所有资讯 频道
                        	// Type 6 looks up its category by name instead of by id before opening
                        	// the player.
                        	int len = Constants.downloads.size();
                            for (int i = 0; i <len; i++) 
                            { 
                                if (ddsList.get(position).cid.equals(Constants.downloads.get(i).getId())) 
                                { 
                                	
                                	 if(Constants.downloads.get(i).getProcess().equals(Download.FINISHED))
                                     {
                                         bd.putString("url",  "http://clientapi.vendor.example/Phone/vodinfo/id/" + co.cid);
                                         bd.putSerializable("DATA", Constants.getCategory("资讯", null, null) );
                                         PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
                                         return;
                                     }
                                	 if(!Constants.downloads.get(i).isPause)
                                	 {
                                		 Constants.downloads.get(i).pauseDownloading();
                                		 Constants.downloads.get(i).isPause = true;
                                		 
                                		 pausedPositions.add(position);
                                	 }
                                	 else
                                	 {
                                		 Constants.downloads.get(i).resumeDownloading();
                                		 Constants.downloads.get(i).isPause = false;
                                		 
                                		 pausedPositions.remove(position);
                                	 }
                                	adapter.setEdit(isEdit);
                                	adapter.setSelected(mSelectedPositions);
                     				adapter.setPausedPositions(pausedPositions);
                                	adapter.notifyDataSetChanged();
                                    return;
                                } 
                            }
                        } 
                        else   // 其他频道 
                        { 
                        	// Every other type, including 11, 19 and 37, uses its own type string
                        	// as the category id and adds a ListAmuseDO with detail URLs.
                        	int len = Constants.downloads.size();
                            for (int i = 0; i <len; i++) 
                            { 
                                if (ddsList.get(position).cid.equals(Constants.downloads.get(i).getId())) 
                                {
                                	
                                	if(Constants.downloads.get(i).getProcess().equals(Download.FINISHED))
                                     {
                                         bd.putString("url", "http://clientapi.vendor.example/Phone/vodinfo/id/" + co.cid);
                                         bd.putSerializable("DATA", Constants.getCategory(null, co.type, null) );
                                         ListAmuseDO detailData = new ListAmuseDO();
                                         detailData.url = "http://clientapi.vendor.example/Phone/vodinfo/id/" + co.cid;
                                         // Type 37 gets the columninfo path for info; every other
                                         // type here gets the same vodinfo path as url.
                                         if(co.type.equals("37"))
                                         {
                                        	 detailData.info = "http://clientapi.vendor.example/Phone/columninfo/id/" + co.cid;
                                         }
                                         else
                                         {
                                        	 detailData.info = "http://clientapi.vendor.example/Phone/vodinfo/id/" + co.cid;
                                         }
                                         
                                         bd.putSerializable("DETAIL", detailData);
                                         
                                         PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
                                         return;
                                     }
                                 	 if(!Constants.downloads.get(i).isPause)
                                 	 {
                                 		 Constants.downloads.get(i).pauseDownloading();
                                 		 Constants.downloads.get(i).isPause = true;
                                 		 
                                 		 pausedPositions.add(position);
                                 	 }
                                 	 else
                                 	 {
                                 		 Constants.downloads.get(i).resumeDownloading();
                                 		 Constants.downloads.get(i).isPause = false;
                                 		 
                                 		 pausedPositions.remove(position);
                                 	 }
                                 	
                     				// Unlike the branches above, this one does not push edit and
                     				// selection state into the adapter before refreshing.
                     				adapter.setPausedPositions(pausedPositions);
                                 	adapter.notifyDataSetChanged();
                                     return;
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // On later resumes the adapter is kept and receives the reloaded list and current
            // state; notifyDataSetChanged below redraws it.
            adapter.setData(ddsList);
            adapter.setEdit(isEdit);
            adapter.setSelected(mSelectedPositions);
            adapter.setPausedPositions(pausedPositions);

        }

        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    /**
     * Leaves edit mode if it is active and reports whether it was. The selection is not cleared
     * here, unlike with the edit button.
     */
    public boolean hasEdit() 
    {
    	boolean wasEditing = false;
        if (isEdit) 
        {
        	isEdit = false;
            edit.setText("编辑");
            // adapter must be non-null when isEdit is true, which holds once onResume has built it
            // for this view.
            adapter.setEdit(false);
            adapter.notifyDataSetChanged();
            bottom.setVisibility(View.GONE);
            
            TabActivity act = (TabActivity) getActivity();
            act.radioGroup.setVisibility(View.VISIBLE);
            
            wasEditing = true;
        }
        return wasEditing;

    }

}
