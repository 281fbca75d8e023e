/*
 * Shows the play history stored in the local database, newest first, and lets the user open an
 * entry in the player or delete entries. On every resume, initData reloads the rows and rebuilds
 * the adapter. It also sends the ids of series rows in one sync request, whose reply comes back
 * through handleMessage and overwrites each row's episode in memory. The edit toggle, the
 * select-all toggle and the delete button share isEdit, isselectall and deleteCount, and
 * setDeleteCount keeps their labels in step. Messages tagged PlayHistoryAdapter.SELECTED_POSITIONS
 * deliver a selection set to the same Handler, and the back key first leaves edit mode before
 * popping the panel.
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
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unicom.idiandian.R;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.SeriesItem;
import com.nornezo.xinjiang.adapter.PlayHistoryAdapter;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.model.PlayHistoryDO;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.request.Request;
import com.nornezo.xinjiang.request.builder.SynchronizeBuild;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.DataBaseHelper;
import com.nornezo.xinjiang.utils.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists local play history newest first. Edit mode allows multi-select deletion, and series rows
 * (type "dsj") have their episode field refreshed from a sync request.
 */
@ContentView(R.layout.play_history)
public class PlayHistoryActivity extends RootActivity implements Handler.Callback
{
    
    private LayoutInflater inflater = null;
    @ViewInject(R.id.history_listview) private ListView listView = null;
    @ViewInject(R.id.history_back) private ImageView back = null;
    @ViewInject(R.id.edit) private TextView edit = null;
    @ViewInject(R.id.delete_text) private TextView deletetext = null;
    @ViewInject(R.id.delete_text_icon) private ImageView deleteicon = null;
    @ViewInject(R.id.delete_choose_ly) private LinearLayout deletely = null;
    @ViewInject(R.id.delete_count_ly) private LinearLayout delete = null;
    @ViewInject(R.id.all_none) private LinearLayout allNone = null;
    @ViewInject(R.id.local_more_bottom) private LinearLayout bottom = null;
    /**
     * Whether the select-all toggle is in its all-selected state; setDeleteCount recomputes it by
     * comparing the count with the row count.
     */
    private boolean isselectall = false;
    private PlayHistoryAdapter adapter = null;
    /**
     * True while the bottom delete bar is shown; item clicks open nothing and any key press only
     * leaves this mode.
     */
    private boolean isEdit = false;
    @ViewInject(R.id.delete_count) private TextView delete_count = null;
    @ViewInject(R.id.delete_count_icon) private ImageView countIcon = null;
    private DbUtils dbUtils = null;
    /**
     * Rows currently shown, newest first; null until a load succeeds, and replaced by a new list
     * after each delete.
     */
    List<PlayHistoryDO> histories = null;
    /**
     * Last count passed to setDeleteCount; the delete button does nothing while it is 0.
     */
    private int deleteCount = 0;
    /**
     * Indexes into synced of the series rows, in ascending order because LinkedHashSet keeps
     * insertion order.
     */
    private Set<Integer> pos = null;
    // The rows the episode sync was asked for, as they stood then; pos indexes this list.
    private List<PlayHistoryDO> synced = null;
    /**
     * Created in onCreate, so its callbacks run on the main thread; it is given to the adapter and
     * to the sync request.
     */
    private Handler handler = null;
    /**
     * Last set received in a SELECTED_POSITIONS message; null until one arrives, and handed to
     * each adapter built in initData.
     */
    private Set<Integer> mSelectedPositions = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
        dbUtils = DataBaseHelper.getInstance(this);
        inflater = LayoutInflater.from(this);
        handler = new Handler(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (!isEdit)
                {
                    // position indexes histories directly, which holds only while the adapter
                    // shows that same list in the same order.
                    PlayHistoryDO co = histories.get(position);
                    Bundle bd = new Bundle();
                    // Series rows pass the category found from cid and type as is, even when null;
                    // the other branch also passes folder data and falls back to the category
                    // named "资讯" when the lookup finds none.
                    if ("dsj".equals(co.type))
                    {
                        CategoryDO typeData = Constants.getCategory(null, co.cid, co.type);
                        bd.putSerializable("DATA", typeData);
                        SeriesItem item = new SeriesItem();
                        item.setCode(co.pid);
                        // episode is the field handleMessage may have refreshed, so the player
                        // gets the synced value if the reply arrived before the click.
                        item.setIndex(co.episode);
                        item.setDuration(String.valueOf(co.duration));
                        item.setItem_name(co.name);
                        bd.putInt("mFrom", 6);
                        Content detailData = new Content();
                        detailData.setCode(co.cid);
                        bd.putSerializable("DETAIL", detailData);
                        bd.putSerializable("SERIES_ITEM", item);
                        
                    }
                    else
                    {
                        CategoryDO typeData = Constants.getCategory(null, co.cid, co.type);
                        Folder folder = new Folder();
                        folder.setCode(co.folder_code);
                        folder.setName(co.folder_name);
                        bd.putSerializable("FOLDER", folder);
                        SeriesItem item = new SeriesItem();
                        item.setCode(co.pid);
                        item.setIndex(co.episode);
                        item.setDuration(String.valueOf(co.duration));
                        item.setItem_name(co.name);
                        bd.putSerializable("SERIES_ITEM", item);
                        Content detailData = new Content();
                        detailData.setCode(co.cid);
                        bd.putString("SEARCH_FOLDER", co.folder_code);
                        bd.putSerializable("DETAIL", detailData);
                        if (typeData == null)
                        {
                            typeData = Constants.getCategory("资讯", null, null);
                        }
                        bd.putSerializable("DATA", typeData);
                        bd.putInt("mFrom", 6);
                    }
                    // Both branches open the player panel with DATA, DETAIL, SERIES_ITEM and
                    // mFrom; only non-series entries add FOLDER and SEARCH_FOLDER.
                    PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                PanelManage.getInstance().PopView(null);
            }
        });
        edit.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (isEdit)
                {
                    isEdit = false;
                    edit.setText("编辑");
                    bottom.setVisibility(View.GONE);
                    // The adapter is told the new mode and redrawn so every row reflects it; the
                    // selection and delete count are not reset here.
                    adapter.setEdit(false);
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    isEdit = true;
                    edit.setText("取消");
                    bottom.setVisibility(View.VISIBLE);
                    adapter.setEdit(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        deletely.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // When all are selected this clears every selection; otherwise it selects every
                // row, and setDeleteCount then also sets the toggle label and flag from its own
                // count check.
                if (isselectall)
                {
                    countIcon.setBackgroundResource(R.drawable.shanchu);
                    isselectall = false;
                    deletetext.setText("全选");
                    setDeleteCount(0);
                    adapter.donotselectAll();
                    adapter.notifyDataSetChanged();
                    deletetext.setTextColor(getResources()
                            .getColor(R.color.tab_text_on));
                    deleteicon.setBackgroundResource(R.drawable.quanbuxuan);
                }
                else
                {
                    countIcon.setBackgroundResource(R.drawable.delete2);
                    isselectall = true;
                    deletetext.setText("全不选");
                    // The count comes from adapter.getCount(); with 4 rows the label reads "删除 (4
                    // )", and setDeleteCount treats it as a full selection when histories also
                    // holds 4.
                    setDeleteCount(adapter.getCount());
                    adapter.selectAll();
                    adapter.notifyDataSetChanged();
                    deletetext.setTextColor(getResources()
                            .getColor(R.color.tab_text_off));
                    deleteicon.setBackgroundResource(R.drawable.quanxuan);
                    
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Selected positions index histories, so the loop keeps unselected rows in their
                // order in temp and deletes each selected one from the database.
                if (histories != null && deleteCount > 0)
                {
                    
                    Set<Integer> selected = adapter.getSelected();
                    int len = histories.size();
                    List<PlayHistoryDO> temp = new ArrayList<PlayHistoryDO>();
                    for (int i = 0; i < len; i++)
                    {
                        PlayHistoryDO col = histories.get(i);
                        if (!selected.contains(i))
                        {
                            temp.add(col);
                            
                        }
                        else
                        {
                            try
                            {
                                // A row whose database delete fails is still dropped from the list
                                // because it never reaches temp, so it shows up again on the next
                                // initData.
                                dbUtils.delete(col);
                            }
                            catch (DbException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reset before histories is replaced, so the label returns to "删除 (0 )" and,
                    // since the old list was non-empty, the toggle returns to "全选".
                    setDeleteCount(0);
                    
                    histories = temp;
                    if (histories != null && histories.size() > 0)
                    {
                        allNone.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        edit.setVisibility(View.VISIBLE);
                        // isEdit is unchanged, so the bottom bar stays visible for further
                        // deletions.
                        bottom.setVisibility(View.VISIBLE);
                        
                    }
                    else
                    {
                        // With no rows left, edit and the bottom bar are hidden while isEdit stays
                        // true.
                        allNone.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        edit.setVisibility(View.GONE);
                        bottom.setVisibility(View.GONE);
                    }
                    // The adapter gets the same new list as histories so positions match again,
                    // and its selection is cleared to agree with the zero count.
                    adapter.setData(temp);
                    adapter.donotselectAll();
                    adapter.notifyDataSetChanged();
                    
                }
            }
        });
        
    }
    
    @Override
    protected void onResume()
    {
        // Runs on every resume, so changes made to the table while another panel was shown appear
        // on return.
        initData();
        super.onResume();
    }
    
    private void initData()
    {
        try
        {
            // Sorted ascending by time and reversed below, so the newest row comes first; if the
            // query throws, histories keeps its previous value.
            histories = dbUtils.findAll(Selector.from(PlayHistoryDO.class)
                    .orderBy("time"));
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        if (histories != null && histories.size() > 0)
        {
            allNone.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            Collections.reverse(histories);
            pos = new LinkedHashSet<Integer>();
            synced = histories;
            // Records which rows take part in episode sync. handleMessage assigns returned
            // episodes to pos in its iteration order, so the reply must follow that same order and
            // have at least pos.size() entries. Rows deleted meanwhile leave histories, not synced.
            int leng = histories.size();
            StringBuffer strs = new StringBuffer();
            for (int i = 0; i < leng; i++)
            {
                // Rows store the category type name; only series ("dsj") take part.
                if ("dsj".equals(histories.get(i).type))
                {
                    pos.add(i);
                    // Each id is preceded by a comma; cids 12 and 34 give ",12,34".
                    strs.append(",").append(histories.get(i).cid);
                }
            }
            // The request goes out only when the text is longer than two characters; substring(1)
            // drops the leading comma, so ",12,34" is sent as ids "12,34".
            if (strs.toString().length() > 2)
            {
                SynchronizeBuild sbuild = new SynchronizeBuild(handler);
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("ids", strs.toString().substring(1));
                Request.getInstance().reuqstData(param, 0, null, sbuild);
            }
            
        }
        else
        {
            // Reached on an empty or failed load; pos and synced keep whatever the previous load
            // set.
            allNone.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
            
        }
        
        // A new adapter is built on each load, given histories even when it is null, the last
        // selection set received, and the current edit mode so that mode survives the reload.
        adapter = new PlayHistoryAdapter(inflater, histories, mSelectedPositions, handler,this);
        adapter.setEdit(isEdit);
        listView.setAdapter(adapter);
    }
    
    public void setDeleteCount(int c)
    {
        // The label is "删除 (" + c + " )", so 3 gives "删除 (3 )"; the icon and colour depend only on
        // whether c is above zero.
        delete_count.setText("删除 (" + c + " )");
        deleteCount = c;
        if (c > 0)
        {
            countIcon.setBackgroundResource(R.drawable.delete2);
            delete_count.setTextColor(getResources()
                    .getColor(R.color.tab_text_off));
        }
        else
        {
            countIcon.setBackgroundResource(R.drawable.shanchu);
            delete_count.setTextColor(getResources()
                    .getColor(R.color.tab_text_on));
            
        }
        
        // A count equal to the row count means all selected: 5 of 5 shows "全不选", while 4 of 5
        // shows "全选". An empty list with a count of 0 also counts as all selected.
        if (histories != null && histories.size() == c)
        {
            isselectall = true;
            deletetext.setText("全不选");
            deletetext.setTextColor(getResources()
                    .getColor(R.color.tab_text_off));
            deleteicon.setBackgroundResource(R.drawable.quanxuan);
        }
        else
        {
            isselectall = false;
            deletetext.setText("全选");
            deletetext.setTextColor(getResources()
                    .getColor(R.color.tab_text_on));
            deleteicon.setBackgroundResource(R.drawable.quanbuxuan);
        }
    }
    
    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event)
    {
        // Never intercepts, so RootActivity.onKeyDown pops this panel on back and passes other
        // keys to Activity.
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isIntercept = false;
        // In edit mode any key, not only back, just leaves edit mode and is reported as handled.
        if (isEdit)
        {
            isEdit = false;
            edit.setText("编辑");
            bottom.setVisibility(View.GONE);
            adapter.setEdit(false);
            adapter.notifyDataSetChanged();
            isIntercept = true;
            
        }
        else
        {
            isIntercept = super.onKeyDown(keyCode, event);
        }
        return isIntercept;
    }
    
    @Override
    public int getPanelID()
    {
        return PanelInfo.ID_PlayHistory;
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what)
        {
            case PlayHistoryAdapter.SELECTED_POSITIONS:
                if (msg.obj !=null)
                {
                    // A null obj leaves the previous set in place.
                    mSelectedPositions = (Set<Integer>) msg.obj;
                }
                break;
        case 64:
        case 65:// 剧集同步
            // arg1 10001 marks a usable reply. Episodes are written into the same PlayHistoryDO
            // objects held by synced (those still in histories show them), not saved to the database.
            if (msg.arg1 == 10001 && msg.obj != null)
            {
                List<String> list = (List<String>) msg.obj;
                if (histories != null && histories.size() > 0 && list != null
                        && list.size() > 0)
                {
                    int count = 0;
                    // Returned episodes are used in order. The first goes to the smallest index in
                    // pos, the next to the following one: pos {0,3} with reply ["5","8"] sets row
                    // 0 to "5" and row 3 to "8".
                    for (Integer p : pos)
                    {
                        PlayHistoryDO phdo = synced.get(p);
                        phdo.episode = list.get(count++);
                    }
                    // Rows still in histories are the same objects, so redrawing the adapter shows
                    // their new episodes.
                    adapter.setData(histories);
                    adapter.notifyDataSetChanged();
                }
                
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
        // Returning false reports each message as unhandled, so the Handler's own handleMessage
        // still runs after this callback.
        return false;
    }
    
}
