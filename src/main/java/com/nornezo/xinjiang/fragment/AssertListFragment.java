/*
 * Shows one category's content as a paged grid, filled by POSTing an XML filter request and
 * parsing the XML reply. onCreateView reads the arguments into mCid, mSort, mFolder and the image
 * type; then initData sizes the grid and asks for the first page, and initEvent wires item taps
 * and pulls. The Volley reply reaches handleMessage through mHandler, which builds the adapter on
 * the first data and later replaces or appends items according to mPageIndex. getData, the pull
 * handlers and the item-click handler share the filters, page index and folder, and the click
 * handler packs them into a bundle for the player panel.
 */
package com.nornezo.xinjiang.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.unicom.idiandian.R;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.xinjiang.adapter.AssertListAdapter;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.request.Request;
import com.nornezo.xinjiang.request.SimpleXmlRequest;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class AssertListFragment extends Fragment implements Handler.Callback {

    private static final String TAG = "AssertListFragment";
    /**
     * Message what code for a reply body delivered to handleMessage.
     */
    private static final int GET_DATA_SUCCESS = 1;

    /**
     * Arguments for a category id and a sort order; onCreateView reads SORT and CID.
     */
    public static AssertListFragment newInstance(String cid, int sort) {
        AssertListFragment f = new AssertListFragment();
        Bundle args = new Bundle();
        args.putString("CID", cid);
        args.putInt("SORT", sort);
        f.setArguments(args);
        return f;
    }

    int mSort = 0;
    String mCid = null;
    View mEmptyView;

    /**
     * Arguments for a folder and a category id; onCreateView reads DATA after CID, so this folder
     * replaces the one looked up from the id.
     */
    public static AssertListFragment newInstance(Folder data, String cid) {
        AssertListFragment fragment = new AssertListFragment();
        Bundle args = new Bundle();
        args.putSerializable("DATA", data);
        args.putString("CID", cid);
        fragment.setArguments(args);
        return fragment;
    }


    PullToRefreshGridView mGridSeries;

    /**
     * 1-based page number sent with each request; pull-up raises it and a failed request lowers it
     * again.
     */
    int mPageIndex = 1;
    List<Content> mDatas;
    Handler mHandler;
    /**
     * Set by getData when the type filter names a folder, so the click handler looks the folder up
     * by type.
     */
    boolean mTypeIsFolder = false;
    String mArea;
    String mYear;
    String mType;
    private Context mContext;
    AssertListAdapter mAdapter = null;
    Folder mFolder;
    CategoryDO mCategoryType;
    /**
     * Default image type; initData gives it 2 columns unless the category supplies another type.
     */
    int mImageType = AssertListAdapter.TYPE_H;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_assert_list, null);
        // Handler(Callback) binds to the current thread's looper, which is the main thread since
        // onCreateView runs there.
        mHandler = new Handler(this);
        mContext = getActivity();
        mGridSeries = (PullToRefreshGridView) view.findViewById(R.id.grid_series);
        mEmptyView = view.findViewById(R.id.empty_view);
        // The arguments must be read before initData, which uses mImageType to pick the column
        // count and mFolder or mCid to build the first request.
        if (getArguments() != null) {
            if (getArguments().containsKey("SORT")) {
                mSort = getArguments().getInt("SORT");
            }
            if (getArguments().containsKey("CID")) {
                mCid = getArguments().getString("CID");
                // CID must name a category that Constants.getCategory finds, because its
                // show_list_type is read at once.
                mCategoryType = Constants.getCategory(null, mCid, null);
                mImageType = mCategoryType.show_list_type;
                if (mCid != null && mCid.equals("1000687")) {
                    mCid = "1000687";
                }
                mFolder = Constants.getFolder(null, mCid, null);
            }

            if (getArguments().containsKey("DATA")) {
                mFolder = (Folder) getArguments().getSerializable("DATA");
            }

        }
        initData();
        initEvent();
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Returning false lets the Handler's own handleMessage run, which does nothing for a plain
     * Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case GET_DATA_SUCCESS:
                String result = msg.obj.toString();
                if (result != null) {
                    ContentListBean contentListBean = new ContentListBean();
                    RequestAndParserXml.parserContentXml(result, contentListBean);
                    mDatas = contentListBean.getContentList();
                    // An empty or missing further page leaves the grid as it was; an empty first
                    // page empties it, so the empty view shows.
                    if (mDatas != null && mDatas.size() > 0) {
                        // The first non-empty reply creates the adapter with the column count set
                        // earlier. Only later replies adjust columns and image type for the three
                        // listed folder names.
                        if (mAdapter == null) {
                            mAdapter = new AssertListAdapter(getActivity(), mDatas, mCategoryType, mImageType);
                            mGridSeries.setAdapter(mAdapter);
                        } else {
                            if (mFolder != null && "资讯".equals(mFolder.getName())) {
                                mGridSeries.getRefreshableView().setNumColumns(2);
                                mAdapter.setImageType(AssertListAdapter.TYPE_H);
                            }

                            if (mFolder != null && "电影".equals(mFolder.getName())) {
                                mGridSeries.getRefreshableView().setNumColumns(3);
                                mAdapter.setImageType(AssertListAdapter.TYPE_V);
                            }

                            if (mFolder != null && "剧集".equals(mFolder.getName())) {
                                mGridSeries.getRefreshableView().setNumColumns(3);
                                mAdapter.setImageType(AssertListAdapter.TYPE_V);
                            }

                            // Page 1, from the first load or a pull-down, replaces the items;
                            // higher pages are appended.
                            if (mPageIndex <= 1) {
                                mAdapter.setData(mDatas);
                            } else {
                                mAdapter.addDatas(mDatas);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (mPageIndex <= 1 && mAdapter != null) {
                        mAdapter.setData(new ArrayList<Content>());
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Image type 1 gets 2 columns, any other type gets 3. A fresh view has no mDatas, so the first
     * page is fetched with empty filters. A recreated view reuses the adapter, with every page
     * already loaded.
     */
    private void initData() {
        mGridSeries.setEmptyView(mEmptyView);
        if (mImageType == AssertListAdapter.TYPE_H) {
            mGridSeries.getRefreshableView().setNumColumns(2);
        } else {
            mGridSeries.getRefreshableView().setNumColumns(3);
        }
        if (mDatas != null) {
            if (mAdapter == null) {
                mAdapter = new AssertListAdapter(getActivity(), mDatas, mCategoryType, mImageType);
            }
            mGridSeries.setAdapter(mAdapter);
        } else {
            getData("", "", "");
        }
    }

    private void initEvent() {

        mGridSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Content item = (Content) mAdapter.getItem(position);
                Bundle bd = new Bundle();
                bd.putString("code", item.getCode());
                // CHOOSE_TYPE and CHOOSE_NAME list the set filters in the order type, area, year.
                // Example: type "A", an empty area and year "2015" give "type,year" and "A,2015";
                // type alone gives "type," and "A,".
                StringBuffer type_name = new StringBuffer();
                StringBuffer choose_name = new StringBuffer();
                if (mType != null && !mType.equals("")) {
                    type_name.append("type,");
                    choose_name.append(mType + ",");
                }
                if (mArea != null && !mArea.equals("")) {
                    type_name.append("area,");
                    choose_name.append(mArea + ",");
                }
                if (mYear != null && !mYear.equals("")) {
                    type_name.append("year");
                    choose_name.append(mYear);
                }
                if (type_name.length() > 0) {
                    bd.putString("CHOOSE_TYPE", type_name.toString());
                    bd.putString("CHOOSE_NAME", choose_name.toString());
                }
                // For this id the folder is looked up again from the id, and a folder-type filter
                // then overrides it, so the type wins when both apply.
                if (mCid.equals("1000684")) {
                    mFolder = Constants.getFolder(null, mCid, null);
                }


                if (mTypeIsFolder) {
                    mFolder = Constants.getFolder(mType, null, null);
                }

                // Here SEARCH_FOLDER is set only for the one listed folder name; the id branch
                // below may set it again.
                if (mFolder != null) {
                    bd.putSerializable("FOLDER", mFolder);
                    if (mFolder.getName().equals("资讯")) {
                        bd.putString("SEARCH_FOLDER", mFolder.getCode());
                    }
                    bd.putString("parent_folder_code", mFolder.getParent_folder_code());
                } else {
                    if (!item.getType().equals("电视剧")) {

                    } else if (item.getType().equals("电视剧专栏档")) {

                    }
                }
                // This id needs mFolder to be set, since the folder's code becomes the cid of the
                // category looked up by key.
                if (mCid.equals("1000651")) {
                    CategoryDO categoryDO = Constants.getCategory(null, null, "dy");
                    categoryDO.cid = mFolder.getCode();
                    bd.putSerializable("DATA", categoryDO);
                    bd.putString("SEARCH_FOLDER", mFolder.getCode());
                } else {
                    bd.putString("cid", mCid);
                    if (mCid != null && mCid.equals("1000687")) {
                        mCid = "1000687";
                    }
                    bd.putSerializable("DATA", Constants.getCategory(null, mCid, null));
                }
                // DETAIL carries the tapped item, and the player panel is pushed with everything
                // gathered above.
                bd.putSerializable("DETAIL", item);
                PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
            }
        });

        // Both pull directions are enabled: pulling down reloads page 1 and pulling up loads the
        // next page.
        mGridSeries.setMode(PullToRefreshBase.Mode.BOTH);

        mGridSeries.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The stored filters are reused, so a refresh keeps whatever area, year and type
                // were last requested.
                mPageIndex = 1;
                getData(mArea, mYear, mType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The page is raised before the request; onErrorResponse lowers it again if the
                // request fails.
                mPageIndex++;
                getData(mArea, mYear, mType);
            }
        });


    }

    /**
     * Switches the shown category on a live fragment, so mGridSeries must already exist. It
     * empties the grid and sets the columns but fetches nothing. It leaves mFolder as it was, so a
     * later getData still uses that folder's code over the new mCid unless the type names a
     * folder.
     */
    public void initFragment(String cid) {

        mCid = cid;
        mCategoryType = Constants.getCategory(null, mCid, null);
        if (mCategoryType != null) {
            mImageType = mCategoryType.show_list_type;
        }
        if (mImageType == AssertListAdapter.TYPE_H) {
            mGridSeries.getRefreshableView().setNumColumns(2);
        } else {
            mGridSeries.getRefreshableView().setNumColumns(3);
        }
        if (mAdapter != null) {
            mAdapter.setImageType(mImageType);
            mAdapter.setData(new ArrayList<Content>());
            mAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels HttpDataClient work tied to the activity when the view is torn down.
        HttpDataClient.cancel(getActivity());
    }


    /**
     * The filters are stored so that pull refreshes reuse them. type must be non-null. A known
     * type name sets mTypeIsFolder and replaces mFolder; any other type leaves the previous folder in
     * place.
     */
    public void getData(String area, String year, String type) {
        mArea = area;
        mYear = year;
        mType = type;
        if (mType.equals("电影") || mType.equals("剧集") || mType.equals("资讯")
                || mType.equals("娱乐") || mType.equals("纪实") || mType.equals("科学")
                || mType.equals("记录") || mType.equals("生活") || mType.equals("自然")
                || mType.equals("体坛风云") || mType.equals("赛事集锦") || mType.equals("电子竞技")) {
            mTypeIsFolder = true;
            mFolder = Constants.getFolder(mType, null, null);
        } else {
            mTypeIsFolder = false;
        }
        // The folder's code takes precedence over mCid. Each page asks for 12 items, and
        // mPageIndex is sent as it stands because it is not reset here.
        String requestXml = null;
        if (mFolder != null) {
            requestXml = RequestAndParserXml.requestFiler(mFolder.getCode(), area, type,
                    year, mSort, String.valueOf(mPageIndex), "12");
        } else {
            requestXml = RequestAndParserXml.requestFiler(mCid, area, type,
                    year, mSort, String.valueOf(mPageIndex), "12");
        }
        MyLog.i("request " + requestXml);
        volleyPost(requestXml);
    }

    /**
     * On success the response goes to mHandler and the refresh indicator stops. On error the
     * indicator stops and the grid is left as it was; a page that failed to load is asked for again
     * by the next pull-up.
     */
    public void volleyPost(String req) {
        RequestQueue queue = Request.getInstance().getQueue();
        SimpleXmlRequest<String> simpleRequest = new SimpleXmlRequest<String>(
                com.android.volley.Request.Method.POST, "http://203.0.113.10:8080/media_catalog/catalog", req,
                new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The reply is passed through mHandler instead of being parsed here, so all
                // adapter updates happen in handleMessage.
                Message msg = new Message();
                msg.obj = response;
                msg.what = GET_DATA_SUCCESS;
                MyLog.i("result " + msg.obj.toString());
                mHandler.sendMessage(msg);
                mGridSeries.onRefreshComplete();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // mPageIndex never drops below 1, so a failed first load is asked for again as
                // page 1.
                if (mPageIndex > 1) {
                    mPageIndex--;
                }
                mGridSeries.onRefreshComplete();
            }
        });
        queue.add(simpleRequest);
    }

}
