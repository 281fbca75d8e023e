/*
 * Shows a paged, pull-to-refresh list of contents for the Folder passed in the arguments. getData
 * builds an XML request for the folder code and the current mPageIndex and runs it through a
 * getTask, which posts it with xUtils HttpUtils. A successful reply goes through mHandler as a
 * GET_DATA_SUCCESS message to handleMessage, which parses it into a ContentListBean and either
 * creates the adapter or hands the list to it. Pull-down resets the page to 1 and pull-up moves to
 * the next page, and a tapped item opens either the player or the news detail panel.
 */
package com.nornezo.xinjiang.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.unicom.idiandian.R;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.xinjiang.adapter.NewsListAdapter;
import com.nornezo.xinjiang.bean.AsyncTaskUtil;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.ShowMessage;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class NewsListFragment extends Fragment implements Handler.Callback {

    private Context mContext;
    private PullToRefreshListView mListSeries;
    private View mEmptyView;
    /**
     * handleMessage replaces this with each parsed reply's list, empty or not.
     */
    private List<Content> mData;
    private NewsListAdapter mAdapter;
    private Folder mFolder;
    private Handler mHandler;
    private static final int GET_DATA_SUCCESS = 1;
    /**
     * The page number, starting at 1, sent with every request: pull-down resets it to 1, pull-up
     * adds one, and a failed request for a later page takes one back off.
     */
    private int mPageIndex = 1;

    /**
     * The folder is stored as a Serializable under "DATA"; getData and the item click both
     * dereference mFolder, so the fragment has to be created with a non-null Folder.
     */
    public static NewsListFragment newInstance(Folder data) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("DATA", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // With a null container no view is built, null is returned, and mHandler, mListSeries and
        // the other fields stay unset.
        if (null != container) {
            // The Handler is bound to the thread running onCreateView, so replies forwarded from
            // onSuccess are parsed and shown on that thread.
            mHandler = new Handler(this);
            mContext = getActivity();
            view = inflater.inflate(R.layout.fragment_news_list, null);
            mListSeries = (PullToRefreshListView) view.findViewById(R.id.list_series);
            mEmptyView = view.findViewById(R.id.empty_view);
            if (null != getArguments() && getArguments().containsKey("DATA")) {
                mFolder = (Folder) getArguments().getSerializable("DATA");
            }
            initData();
            initEvent();
        }
        return view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case GET_DATA_SUCCESS:
                String result = msg.obj.toString();
                if (null != result) {
                    ContentListBean contentListBean = new ContentListBean();
                    RequestAndParserXml.parserContentXml(result, contentListBean);
                    mData = contentListBean.getContentList();
                    // A null or empty parsed list leaves both the adapter and the list untouched.
                    if (null != mData && mData.size() > 0) {
                        if (null == mAdapter) {
                            mAdapter = new NewsListAdapter(mContext, false, mData);
                            mListSeries.setAdapter(mAdapter);
                        } else {
                            // A page index of 1 or less sends the list to setData, and any later
                            // page sends it to addData; after a pull-down the index is 1, and
                            // after two pull-ups from the start it is 3.
                            if (mPageIndex <= 1) {
                                mAdapter.setData(mData);
                            } else {
                                mAdapter.addData(mData);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
        // Returning false lets the Handler go on to its own handleMessage, which does nothing by
        // default.
        return false;
    }

    private void initData() {
        // mData and mAdapter survive a view rebuild on the same fragment instance, so every page
        // loaded is shown again without a new request.
        if (null != mData) {
            if (null == mAdapter) {
                mAdapter = new NewsListAdapter(mContext, false, mData);
            }
            mListSeries.setAdapter(mAdapter);
        } else {
            getData();
        }
    }

    private void getData() {
        // Reads mFolder and mPageIndex at call time, so the page index has to be set before each
        // call, as both refresh callbacks do.
        String requestXml = RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY", mFolder.getCode(), "wasu", null, null, String.valueOf(mPageIndex), "3", null);
        getTask getTask = new getTask(requestXml);
        AsyncTaskUtil.startTaskWithString(getTask);
    }

    /**
     * The request XML is captured by the constructor; doInBackground ignores its varargs and sends
     * only this stored string.
     */
    class getTask extends AsyncTask<String, Void, Void> {

        private String request;

        public getTask(String req) {
            request = req;
        }

        @Override
        protected Void doInBackground(String... params) {
            final HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("Content-Type",
                    "application/xml");
            try {
                requestParams
                        .setBodyEntity(new StringEntity(
                                request));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/wasu_catalog/catalog",
                    requestParams,
                    new RequestCallBack<Object>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            // Both callbacks stop the pull-to-refresh indicator, whether the
                            // request succeeded or failed.
                            mListSeries.onRefreshComplete();
                            // The page that failed is asked for again by the next pull-up.
                            if (mPageIndex > 1) {
                                mPageIndex--;
                            }
                            ShowMessage.TostMsg("请稍后重试");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            mListSeries.onRefreshComplete();
                            Message msg = new Message();
                            msg.obj = responseInfo.result;
                            msg.what = GET_DATA_SUCCESS;
                            MyLog.i("result " + msg.obj.toString());
                            // Handing the reply to mHandler moves parsing and adapter updates onto
                            // the handler's thread.
                            mHandler.sendMessage(msg);
                        }
                    });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // HttpUtils.send only queues the request and returns: the reply stops the refresh
            // indicator.
        }
    }

    private void initEvent() {
        mListSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the parent's own adapter, so the position still lines up
                // when the list adds header views.
                Content item = (Content) parent.getAdapter().getItem(position);
                Bundle bd = new Bundle();
                bd.putSerializable("DETAIL", item);
                bd.putString("FOLDER_CODE", mFolder.getCode());
                // getType is dereferenced, so every Content needs a type. Items of the fixed news
                // type open the player with a category whose cid is replaced by this folder's
                // code, and every other type opens the news detail panel.
                if (item.getType().equals("新闻/资讯")) {
                    CategoryDO categoryDO = Constants.getCategory(null, "1000679", "dy");
                    categoryDO.cid = mFolder.getCode();
                    bd.putSerializable("DATA", categoryDO);
                    bd.putString("SEARCH_FOLDER", mFolder.getCode());
                    bd.putString("parent_folder_code", mFolder.getParent_folder_code());
                    bd.putBoolean("NEWS_WITH_VIDEO", true);
                    PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
                } else {
                    PanelManage.getInstance().PushView(PanelInfo.ID_NEWS_DETAIL, bd);
                }
            }
        });

        mListSeries.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 makes handleMessage replace the list data rather than add to it.
                mPageIndex=1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page before requesting it; onFailure takes this step back if
                // the request fails.
                mPageIndex++;
                getData();
            }
        });
        // mEmptyView is shown while the list has no adapter or no items, such as before the first
        // reply arrives.
        mListSeries.setEmptyView(mEmptyView);
    }
}
