/*
 * Shows the locally stored CollectDO rows in a list, in the reverse of the order the database
 * returns them, and opens a tapped row in the player panel. An edit mode adds a bottom bar with a
 * select-all toggle and a delete button; the delete button removes the selected rows from both the
 * database and the list. On each resume the rows are reloaded and the adapter is rebuilt. The ids
 * of the series rows are sent to a sync request, and handleMessage later writes the returned
 * episodes back into those rows. The fields colls, synced, pos, deleteCount, isselectall and
 * isEdit are shared by these handlers and keep the screen consistent.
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

import com.android.buriedpoint.api.MobclickAgent;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unicom.idiandian.R;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.SeriesItem;
import com.nornezo.xinjiang.adapter.HistoryAdapter;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.model.CollectDO;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.request.Request;
import com.nornezo.xinjiang.request.builder.SynchronizeBuild;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.DataBaseHelper;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.StatisticsTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements Handler.Callback so that one Handler, created in onCreate on the main thread,
 * delivers both the adapter's selection messages and the sync results to handleMessage.
 */
@ContentView(R.layout.history)
public class HistoryActivity extends RootActivity implements Handler.Callback {
    private Context context;
    private LayoutInflater inflater = null;
    @ViewInject(R.id.history_listview)
    private ListView listView = null;
    @ViewInject(R.id.history_back)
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
    /**
     * True while the toggle offers "全不选" (select none); setDeleteCount recomputes it from the
     * selected count.
     */
    private boolean isselectall = false;
    private HistoryAdapter adapter = null;
    /**
     * Edit mode shows the bottom bar and tells the adapter to draw selection state; item taps and
     * any key press behave differently while it is true.
     */
    private boolean isEdit = false;
    @ViewInject(R.id.delete_count)
    private TextView delete_count = null;
    @ViewInject(R.id.delete_count_icon)
    private ImageView countIcon = null;
    private DbUtils dbUtils = null;
    /**
     * The list the adapter shows. The delete handler replaces it with a new list, so it can stop
     * being the same object as synced.
     */
    List<CollectDO> colls = null;
    /**
     * Number of rows currently marked for deletion; the delete button does nothing while it is 0.
     */
    private int deleteCount = 0;

    /**
     * Indexes into synced of the series rows, in ascending order. LinkedHashSet keeps that
     * insertion order, which matches the order of the ids sent for syncing.
     */
    private Set<Integer> pos = null;
    // The rows the episode sync was asked for, as they stood then; pos indexes this list.
    private List<CollectDO> synced = null;
    private Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Injection must run before any of the @ViewInject fields is used below.
        ViewUtils.inject(this);
        dbUtils = DataBaseHelper.getInstance(this);
        inflater = LayoutInflater.from(this);
        handler = new Handler(this);
        this.context = this;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (!isEdit) {
                    // The position indexes colls, which is always the list last given to the
                    // adapter, so the tapped row and the shown row match.
                    CollectDO co = colls.get(position);
                    Bundle bd = new Bundle();
                    // Series rows pass no FOLDER, only the category looked up by their type plus
                    // the content and episode codes.
                    if ("dsj".equals(co.type)) {
                        CategoryDO typeData = Constants.getCategory(null, null, co.type);
                        bd.putSerializable("DATA", typeData);

                        SeriesItem item = new SeriesItem();
                        item.setCode(co.pid);
                        item.setIndex(co.episode);
                        bd.putInt("mFrom", 6);

                        Content detailData = new Content();
                        detailData.setCode(co.cid);
                        bd.putSerializable("DETAIL", detailData);
                        bd.putSerializable("SERIES_ITEM", item);
                    } else {
                        CategoryDO typeData = Constants.getCategory(null, null, co.type);
                        Folder folder = new Folder();
                        folder.setCode(co.folder_code);
                        folder.setName(co.folder_name);
                        bd.putSerializable("FOLDER", folder);
                        SeriesItem item = new SeriesItem();
                        item.setCode(co.pid);
                        item.setIndex(co.episode);
                        bd.putSerializable("SERIES_ITEM", item);
                        Content detailData = new Content();
                        detailData.setCode(co.cid);
                        bd.putString("SEARCH_FOLDER", co.folder_code);
                        bd.putSerializable("DETAIL", detailData);
                        // When the row's type gives no category, the category looked up by the
                        // name "资讯" is used instead.
                        if (typeData == null) {
                            typeData = Constants.getCategory("资讯", null, null);
                        }
                        bd.putSerializable("DATA", typeData);
                        bd.putInt("mFrom", 6);
                    }
                    PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PanelManage.getInstance().PopView(null);
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles edit mode. The label switches between "编辑" (edit) and "取消" (cancel), and
                // the adapter redraws with or without selection controls.
                if (isEdit) {
                    isEdit = false;
                    edit.setText("编辑");
                    bottom.setVisibility(View.GONE);
                    adapter.setEdit(isEdit);
                    adapter.notifyDataSetChanged();
                } else {
                    isEdit = true;
                    edit.setText("取消");
                    bottom.setVisibility(View.VISIBLE);
                    adapter.setEdit(isEdit);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        deletely.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between selecting every row and none. setDeleteCount then rewrites the
                // toggle's text, colour and isselectall from the count it is given.
                if (isselectall) {
                    countIcon.setBackgroundResource(R.drawable.shanchu);
                    isselectall = false;
                    deletetext.setText("全选");
                    setDeleteCount(0);
                    adapter.donotselectAll();
                    adapter.notifyDataSetChanged();
                    deletetext.setTextColor(getResources()
                            .getColor(R.color.tab_text_on));
                    deleteicon.setBackgroundResource(R.drawable.quanbuxuan);
                } else {
                    countIcon.setBackgroundResource(R.drawable.delete2);
                    isselectall = true;
                    deletetext.setText("全不选");
                    setDeleteCount(adapter.getCount());
                    adapter.selectAll();
                    adapter.notifyDataSetChanged();
                    deletetext.setTextColor(getResources().getColor(
                            R.color.tab_text_off));
                    deleteicon.setBackgroundResource(R.drawable.quanxuan);
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps unselected rows in a new list and deletes selected ones from the database
                // one by one. A failing delete is only printed, and that row still leaves the
                // list. Example: four rows with {1,3} selected leave rows 0 and 2.
                if (colls != null && deleteCount > 0) {
                    Set<Integer> selected = adapter.getSelected();
                    int len = colls.size();
                    List<CollectDO> temp = new ArrayList<CollectDO>();
                    for (int i = 0; i < len; i++) {
                        CollectDO col = colls.get(i);
                        if (!selected.contains(i)) {
                            temp.add(col);
                        } else {

                            try {
                                dbUtils.delete(col);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    setDeleteCount(0);
                    colls = temp;
                    // An empty result hides the list, the edit button and the bottom bar, and
                    // shows the empty-state layout.
                    if (colls != null && colls.size() > 0) {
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
                    // temp is the same object now held by colls, so later taps and syncs see the
                    // shortened list.
                    adapter.setData(temp);
                    adapter.donotselectAll();
                    adapter.notifyDataSetChanged();
                }
            }
        });


        StatisticsTools.sendPgy(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        try {
            // On a database error colls keeps its previous value, which is null on the first
            // resume.
            colls = dbUtils.findAll(CollectDO.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (colls != null && colls.size() > 0) {
            allNone.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The list is reversed in place, and synced refers to this same list object, so pos
            // indexes agree with the shown order until a delete replaces colls.
            Collections.reverse(colls);
            pos = new LinkedHashSet<Integer>();
            synced = colls;
            int leng = colls.size();
            // Builds the ids with a leading comma, for example ",12,34". The substring below drops
            // that comma and sends "12,34".
            StringBuffer strs = new StringBuffer();
            for (int i = 0; i < leng; i++) {
                // Rows store the category type name; only series ("dsj") get their episode synced.
                if ("dsj".equals(colls.get(i).type)) {
                    pos.add(i);
                    strs.append(",").append(colls.get(i).cid);
                }
            }

            // A request is sent only when the id string is longer than two characters; ",12"
            // (length 3) qualifies.
            if (strs.toString().length() > 2) {
                SynchronizeBuild sbuild = new SynchronizeBuild(handler);
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("ids", strs.toString().substring(1));
                // The builder is given this activity's handler; handleMessage reads the episode
                // list it delivers.
                Request.getInstance().reuqstData(param, 0, null, sbuild);
            }

        } else {
            allNone.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
        }
        // The adapter is rebuilt on every resume with the current rows and the last selection set,
        // and isEdit is re-applied so edit mode survives a pause.
        adapter = new HistoryAdapter(inflater, colls, mSelectedPositions, handler, this);
        adapter.setEdit(isEdit);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        MyLog.e("isEdit=" + isEdit);
    }

    /**
     * Sets the delete label to "删除 (n )" and chooses icon and colour by whether n is positive. It
     * also sets the select-all toggle by whether n equals the number of rows. Example: with three
     * rows, c = 3 shows "全不选" and sets isselectall to true.
     */
    public void setDeleteCount(int c) {
        delete_count.setText("删除 (" + c + " )");
        deleteCount = c;
        if (c > 0) {
            countIcon.setBackgroundResource(R.drawable.delete2);
            delete_count.setTextColor(getResources().getColor(
                    R.color.tab_text_off));
        } else {
            countIcon.setBackgroundResource(R.drawable.shanchu);
            delete_count.setTextColor(getResources().getColor(
                    R.color.tab_text_on));
        }
        if (colls != null && colls.size() == c) {
            isselectall = true;
            deletetext.setText("全不选");
            deletetext.setTextColor(getResources().getColor(
                    R.color.tab_text_off));
            deleteicon.setBackgroundResource(R.drawable.quanxuan);
        } else {
            isselectall = false;
            deletetext.setText("全选");
            deletetext.setTextColor(getResources()
                    .getColor(R.color.tab_text_on));
            deleteicon.setBackgroundResource(R.drawable.quanbuxuan);
        }

    }

    /**
     * Holds the selection set last reported by the adapter; it is only read when a new adapter is
     * built in onResume.
     */
    private Set<Integer> mSelectedPositions = null;

    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Whatever the key, edit mode is left and the event is consumed. Outside edit mode the
        // default handling runs.
        if (isEdit) {
            isEdit = false;
            edit.setText("编辑");
            bottom.setVisibility(View.GONE);
            adapter.setEdit(false);
            adapter.notifyDataSetChanged();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public int getPanelID() {
        return PanelInfo.ID_History;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // A null object leaves the previous selection set in place.
            case HistoryAdapter.SELECTED_POSITIONS:
                if (msg.obj != null) {
                    mSelectedPositions = (Set<Integer>) msg.obj;
                }
                break;
            // Both message codes go through the same episode-sync handling.
            case 64:
            case 65:
                // 10001: episode sync result for the series entries
                if (msg.arg1 == 10001 && msg.obj != null) {
                    List<String> list = (List<String>) msg.obj;
                    if (colls != null && colls.size() > 0 && list != null && list.size() > 0) {
                        int count = 0;
                        // Each element of the result is assigned to the next index taken from pos.
                        // The list must therefore hold one episode for each entry collected in
                        // onResume, or get(count++) runs past its end. Rows deleted meanwhile have
                        // left colls, not synced.
                        for (Integer p : pos) {
                            CollectDO cdo = synced.get(p);
                            cdo.episode = list.get(count++);
                        }
                        // colls, not synced, is redrawn. Synced rows that were deleted meanwhile
                        // are updated but no longer shown.
                        adapter.setData(colls);
                        adapter.notifyDataSetChanged();
                    }

                    MyLog.Loge("wasu 剧集同步 success", "获取剧集同步数据成功");
                } else {
                    MyLog.Loge("wasu 剧集同步 fail", "获取剧集同步数据为空");
                }
                break;
            default:
                break;
        }

        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }


}
