/*
 * Shows keyword search results as a pull-to-refresh grid of content items, loaded page by page
 * from a catalog service. newInstance stores type, category id and keyword as arguments, and
 * onCreateView reads them back, sets the column count, and either reattaches the kept adapter or
 * calls getData. getData builds an XML search request and posts it through the shared Volley
 * queue. Each response reaches handleMessage as a Handler message, which parses it, replaces or
 * extends the adapter's items and tells the OnSearchFinishListener whether anything came back.
 * Pull-down resets to page one, pull-up moves to the next page, and a failed request steps the
 * page back.
 */
package com.nornezo.xinjiang.fragment;

import android.os.AsyncTask;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.unicom.idiandian.R;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.xinjiang.adapter.AssertListAdapter;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.components.MyProgressDialog;
import com.nornezo.xinjiang.components.OnSearchFinishListener;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.request.Request;
import com.nornezo.xinjiang.request.SimpleXmlRequest;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.MyLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class SearchVideoFragment extends Fragment implements Handler.Callback{
    private static final int GET_DATA_SUCCESS = 1;
    private static final String TAG = "AssertListFragment";
    public String tag = "";
    private static final int PAGE_SIZE=18;
    /**
     * Told true when a response held at least one item, and false for an empty list or a failed
     * request; while null, no one is told.
     */
    private OnSearchFinishListener listener;
    private View view;
    private PullToRefreshGridView mGridSeries;
    private View mEmptyView;
    /**
     * Keyword sent with every search; stays empty when the arguments carry none.
     */
    private String mKeyWord="";
    /**
     * Search type from the arguments; it goes into every request and steers what onItemClick puts
     * in the bundle, so it must be set before any item is clicked.
     */
    private String mType;
    private String mCid=null;
    /**
     * Items of the latest parsed page only, not the whole list; being non-null when the view is
     * rebuilt tells initData to skip the first fetch.
     */
    private List<Content> mDatas;
    /**
     * 1-based page sent with each request; handleMessage also uses it to choose between replacing
     * the items (page 1) and appending them.
     */
    private int mPageIndex=1;
    private Handler mHandler;
    private AssertListAdapter mAdapter = null;
    private CategoryDO mCategoryType;
    /**
     * Taken from the category's show_list_type when one is found; TYPE_H gives two columns,
     * anything else three.
     */
    private int mImageType=AssertListAdapter.TYPE_H;
    public void setOnSearchFinishListener(OnSearchFinishListener listener){
        this.listener=listener;
    }
    public void removeOnSearchFinishListener(){
        this.listener=null;
    }
    public SearchVideoFragment() {

    }

    /**
     * The three keys are read back in onCreateView; a null cid is still stored under CID, so that
     * branch runs and looks up a category with null.
     */
    public static  SearchVideoFragment newInstance(String type,String cid,String key) {
        SearchVideoFragment f = new SearchVideoFragment();
        Bundle args = new Bundle();
        args.putString("TYPE", type);
        args.putString("CID", cid);
        args.putString("KEY_WORD",key);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so when the fragment's view is recreated the same
        // view, with its grid and adapter, is reused instead of inflated again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_assert_list, null);
        }
        // The Handler is bound to the calling thread's Looper, the main thread here, so
        // handleMessage runs there and may touch the grid.
        mHandler=new Handler(this);
        mGridSeries=(PullToRefreshGridView)view.findViewById(R.id.grid_series);
        mEmptyView=view.findViewById(R.id.empty_view);
        if (getArguments()!=null) {
            if (getArguments().containsKey("KEY_WORD")) {
                this.mKeyWord = getArguments().getString("KEY_WORD");
            }
            if (getArguments().containsKey("TYPE")) {
                this.mType = getArguments().getString("TYPE");
            }
            if (getArguments().containsKey("CID")) {
                this.mCid = getArguments().getString("CID");
                mCategoryType = Constants.getCategory(null,mCid,null);
                if(mCategoryType!=null) {
                    mImageType = mCategoryType.show_list_type;
                }
            }
        }
        // Must come after the arguments are read, since the column count depends on mImageType and
        // getData on mType and mKeyWord.
        initData();
        initEvent();
        // The cached view may still be attached to a previous parent
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == GET_DATA_SUCCESS) {
            String result=msg.obj.toString();
            if(result!=null) {
                ContentListBean contentListBean = new ContentListBean();
                RequestAndParserXml.parserContentXml(result, contentListBean);

                // Only this page is kept in mDatas; page 1 replaces the adapter's items and later
                // pages are appended, so after a pull-up to page 3 the grid shows pages 1 to 3.
                mDatas = contentListBean.getContentList();
                if(mDatas!=null&&mDatas.size()>0) {
                    // The first non-empty page creates the adapter; later pages go through setData
                    // or addDatas.
                    if (mAdapter == null) {
                        mAdapter = new AssertListAdapter(getActivity(), mDatas, mCategoryType, mImageType);
                        mGridSeries.setAdapter(mAdapter);
                    }else {
                        if(mPageIndex<=1){
                            mAdapter.setData(mDatas);
                        }else{
                            mAdapter.addDatas(mDatas);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    if(listener!=null){
                        listener.onFinish(true);
                    }
                }else if(listener!=null){
                    listener.onFinish(false);
                }
            }
        }
        // Returning false lets the Handler's own handleMessage run too; the plain Handler built in
        // onCreateView does nothing there.
        return false;
    }

    private void initData() {
        mGridSeries.setEmptyView(mEmptyView);
        if(mImageType==AssertListAdapter.TYPE_H) {
            mGridSeries.getRefreshableView().setNumColumns(2);
        }else{
            mGridSeries.getRefreshableView().setNumColumns(3);
        }
        // If mDatas survived from an earlier view, the adapter that holds every page loaded is set
        // again and no request is sent. Otherwise the first page is fetched.
        if(mDatas!=null){
            if(mAdapter==null) {
                mAdapter = new AssertListAdapter(getActivity(), mDatas, mCategoryType, mImageType);
            }
            mGridSeries.setAdapter(mAdapter);
        }else {
            getData();
        }
    }

    private void initEvent() {
        mGridSeries
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        Content item=(Content)mAdapter.getItem(position);
                        Bundle bd=new Bundle();
                        bd.putString("code",item.getCode());
                        String folderCode=item.getFolder_code();
                        // mType is compared as a string, so a null type throws on the first click.
                        // Type 6 adds the item's folder code; types 1 and 2 attach the category of
                        // mCid; any other type gets a fixed category only when the item has a
                        // folder code.
                        if(mType.equals("6")){
                            bd.putString("SEARCH_FOLDER",folderCode);
                        }
                        if(mType.equals("1")||mType.equals("2")){
                            bd.putSerializable("DATA",Constants.getCategory(null,mCid,null));
                        }else{
                            if(folderCode!=null){
                                bd.putSerializable("DATA",Constants.getCategory(null,"1000679","dy"));
                            }
                        }
                        bd.putSerializable("DETAIL",item );
                        // The bundle, with the clicked item under DETAIL, is handed to the panel
                        // manager to open the player panel.
                        PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
                    }
                });

        // BOTH enables pull-down and pull-up, which drive the two callbacks below.
        mGridSeries.setMode(PullToRefreshBase.Mode.BOTH);
        mGridSeries.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                mPageIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // The page is raised before the request; the error listener lowers it again if the
                // request fails.
                mPageIndex++;
                getData();
            }

        });
    }

    /**
     * Switches the category after the view exists; it uses mGridSeries, so calling it before
     * onCreateView throws. It empties the adapter but sends no request, and getData does not use
     * mCid, so only the layout, the image type and what item clicks attach change.
     */
    public void initFragment(String cid){
        this.mCid=cid;
        mCategoryType = Constants.getCategory(null,mCid,null);
        if(mCategoryType!=null) {
            mImageType = mCategoryType.show_list_type;
        }
        if(mImageType==AssertListAdapter.TYPE_H) {
            mGridSeries.getRefreshableView().setNumColumns(2);
        }else{
            mGridSeries.getRefreshableView().setNumColumns(3);
        }
        if(mAdapter!=null){
            mAdapter.setImageType(mImageType);
            mAdapter.setData(new ArrayList<Content>() );
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests registered with HttpDataClient for this activity when the view goes
        // away.
        HttpDataClient.cancel(getActivity());
    }
    /**
     * Builds the search request from mType, mKeyWord and mPageIndex with a page size of 12 and
     * posts it; the result comes back through volleyPost's listeners.
     */
    public void getData(){
        String request=RequestAndParserXml.requestFactory("CONTENT_SEARCH", mType, mKeyWord, "", null,
                String.valueOf(mPageIndex), "12",null);
        MyLog.i("request " + request);
        volleyPost(request);
    }
    public void volleyPost(String request){
        RequestQueue queue=Request.getInstance().getQueue();
        SimpleXmlRequest<String> simpleRequest=new SimpleXmlRequest<>(com.android.volley.Request.Method.POST,"http://203.0.113.10:8080/wasu_catalog/catalog",request,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The response is passed on as a message rather than parsed here, so parsing and
                // adapter updates run when the Handler takes the message, while the refresh
                // indicator is stopped at once.
                Message msg = new Message();
                msg.obj = response;
                msg.what = GET_DATA_SUCCESS;
                MyLog.i("result "+msg.obj.toString());
                mHandler.sendMessage(msg);
                mGridSeries.onRefreshComplete();
            }
        },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The page that failed is asked for again by the next pull-up.
                if(mPageIndex>1){
                    mPageIndex--;
                }
                // The refresh indicator is stopped on failure as well, or the grid would stay in
                // its refreshing state.
                mGridSeries.onRefreshComplete();
                if(listener!=null){
                    listener.onFinish(false);
                }
            }
        });
        queue.add(simpleRequest);
    }
    /**
     * Another way to load a page: it posts the same XML body with xUtils HttpUtils and sends the
     * result through the same Handler message as volleyPost.
     */
    class getTask extends AsyncTask<String, Void, Void>{
        private String request;
        public getTask(String request){
            this.request=request;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown only while no page has been parsed yet and the fragment
            // is attached.
            if(getActivity()!=null&&mDatas==null) {
                MyProgressDialog.display(getActivity());
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams=new RequestParams();
            requestParams.addHeader("Content-Type", "text/xml");
            try {
                // If the body can't be encoded, the exception is printed and the request is sent
                // without a body.
                requestParams.setBodyEntity(new StringEntity(request));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/wasu_catalog/catalog", requestParams, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    Message msg = new Message();
                    msg.obj = responseInfo.result;
                    msg.what = GET_DATA_SUCCESS;
                    MyLog.i("result "+msg.obj.toString());
                    mHandler.sendMessage(msg);
                }
                @Override
                public void onFailure(HttpException e, String s) {
                    // A failure reports false but leaves mPageIndex unchanged, unlike the Volley
                    // error listener.
                    if(listener!=null){
                        listener.onFinish(false);
                    }
                }
            });
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Ends the pull-to-refresh state and closes any progress dialog opened in
            // onPreExecute.
            mGridSeries.onRefreshComplete();
            MyProgressDialog.closeDialog();
        }
    }
}
