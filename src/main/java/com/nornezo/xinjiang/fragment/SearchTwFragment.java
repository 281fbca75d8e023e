/*
 * Shows search results for one type and keyword as a paged pull-to-refresh list. getData builds a
 * CONTENT_SEARCH request for mPageIndex, volleyPost sends it on the shared Volley queue, and the
 * reply reaches handleMessage through mHandler. handleMessage parses it and either replaces or
 * extends the adapter. Pull-down goes back to page 1, pull-up asks for the next page, and a failed
 * request steps the page back. An optional listener is told after each reply or error whether
 * items came back.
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
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.unicom.idiandian.R;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.xinjiang.adapter.NewsListAdapter;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.components.OnSearchFinishListener;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.request.Request;
import com.nornezo.xinjiang.request.SimpleXmlRequest;
import com.nornezo.xinjiang.utils.MyLog;

import java.util.List;

/**
 * Implements Handler.Callback so that Volley replies are parsed and shown through mHandler.
 */
public class SearchTwFragment extends Fragment implements Handler.Callback{

    private static final int GET_DATA_SUCCESS = 1;

    private static final String TAG = "AssertListFragment";

    private View view;

    public String tag = "";

    CategoryDO mCategoryType;

    /**
     * Holds only the page parsed last, while the adapter holds every page shown so far.
     */
    List<Content> mDatas;

    PullToRefreshListView mListSeries;

    View mEmptyView;

    Handler mHandler;

    /**
     * Kept as "time" when the arguments carry no KEY_WORD.
     */
    String mKeyWord = "time";
    
    String mType;

    String mCid = "";

    /**
     * The page sent with the next request. It starts at 1 and is changed by the refresh listeners
     * and by a failed request.
     */
    int mPageIndex = 1;
    
    NewsListAdapter mAdapter = null;

    private static final int PAGE_SIZE = 18;

    int mImageType = 1;
    
    /**
     * Gets true when a reply has items, and false when it is empty or the request fails.
     */
    private OnSearchFinishListener listener ;
    
    public void setOnSearchFinishListener(OnSearchFinishListener listener){
    	this.listener = listener;
    }
    
    public void removeOnSearchFinishListener(){
    	listener = null;
    }

    /**
     * The type and keyword travel as arguments, so onCreateView reads them again each time the
     * view is created.
     */
    public static SearchTwFragment newInstance(String type, String key){
        SearchTwFragment f = new SearchTwFragment();
        Bundle args = new Bundle();
        args.putString("TYPE", type);
        args.putString("KEY_WORD", key);
        f.setArguments(args);
        return f;
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept across calls, so the list and its adapter survive when the
        // view is recreated.
        if (view == null) {
            view = inflater.inflate(
                    R.layout.fragment_search_tw, null);
        }
        // A new Handler is made on each creation, and replies that arrive later go through the
        // newest one.
        mHandler = new Handler(this);
        mListSeries = (PullToRefreshListView)view.findViewById(R.id.list_series);
        mEmptyView = view.findViewById(R.id.empty_view);
        if (getArguments() != null) {        	          
            if (getArguments().containsKey("KEY_WORD")) {
                mKeyWord = getArguments().getString("KEY_WORD");
            }
            if (getArguments().containsKey("TYPE")) {
            	mType = getArguments().getString("TYPE");
            }
        } 
        // When data is already held, the adapter that holds every page loaded is set again instead
        // of sending a new request.
        if(mDatas != null){
        	if(mAdapter == null){
        		mAdapter = new NewsListAdapter(getActivity(),false, mDatas);
        	}
            mListSeries.setAdapter(mAdapter);	
        }else{
        	getData();	
        }       
        initEvent();
        // The kept view may still be attached to its old parent, and it has to be removed before
        // it can be returned and attached again.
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
        switch (msg.what) {
            case GET_DATA_SUCCESS:
            	String result = msg.obj.toString();
            	if(result != null){
                	ContentListBean contentListBean = new ContentListBean();
                	RequestAndParserXml.parserContentXml(result, contentListBean);
                    // A reply that cannot be parsed into items gives null or an empty list, and
                    // only the listener is told.
                    mDatas = contentListBean.getContentList();
                    if(mDatas != null && mDatas.size() > 0){
                    	 if (mAdapter == null) {
                    		// The first reply with items creates and sets the adapter, so the
                    		// empty view shows until then.
                    		mAdapter = new NewsListAdapter(getActivity(), false, mDatas);
                    		mListSeries.setAdapter(mAdapter);
                         } else {
                             // Page 1 replaces the rows and later pages add to them. A pull-up
                             // from page 1 asks for page 2, whose items are appended.
                             if (mPageIndex <= 1) {
                                 mAdapter.setData(mDatas);
                             } else {
                                 mAdapter.addData(mDatas);
                             }
                             
                             mAdapter.notifyDataSetChanged();
                         }                        
                    	 if(listener != null){
                         	listener.onFinish(true);
                         }
                    }else{
                    	 if(listener != null){
                         	listener.onFinish(false);
                         }
                    }                   
            	}                
                break;
        }
        return false;
    }



    private void initEvent(){
    	mListSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item is taken from the adapter of the clicked list, so the position matches
				// the rows that list shows.
				Content item = (Content)parent.getAdapter().getItem(position);
				  Bundle bd = new Bundle();
		          bd.putSerializable("DETAIL", item);
		          bd.putString("FOLDER_CODE", item.getFolder_code());
		          PanelManage.getInstance().PushView(PanelInfo.ID_NEWS_DETAIL, bd); 
		          
			}
		});
        mListSeries.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mPageIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request, so the request asks for the next page.
                mPageIndex = mPageIndex + 1;
                getData();
            }

        });
        mListSeries.setEmptyView(mEmptyView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending HttpDataClient requests for this activity are cancelled when the view goes away.
        HttpDataClient.cancel(getActivity());
    }

    /**
     * Sends mType, mKeyWord and the current page with a fixed "12" argument.
     */
    public void getData() {
    	String requestXml = RequestAndParserXml.requestFactory("CONTENT_SEARCH",
    			mType, mKeyWord, "", null, String.valueOf(mPageIndex), "12", null);
        MyLog.i("request "+requestXml);
    	volleyPost(requestXml);
    }
    
   
    public void volleyPost(String req) {
    	    	
    	// Uses the queue shared through the Request singleton, so the request is not tied to this
    	// fragment.
    	RequestQueue queue = Request.getInstance().getQueue();	
        SimpleXmlRequest<String> simpleRequest = new SimpleXmlRequest<String>(
                com.android.volley.Request.Method.POST, "http://203.0.113.10:8080/wasu_catalog/catalog", req,new Response.Listener<String>() {
            
            @Override
            public void onResponse(String response) {
                Message msg = new Message();
                msg.obj = response;
                msg.what = GET_DATA_SUCCESS;
                MyLog.i("result "+response);
                mHandler.sendMessage(msg);
                // The spinner stops after the message is posted, so the rows may change just after
                // it stops.
                mListSeries.onRefreshComplete();
                
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError arg0) {
            	// The page that failed is asked for again by the next pull-up.
            	if(mPageIndex > 1){
            		mPageIndex = mPageIndex - 1;
            	}
            	mListSeries.onRefreshComplete();
                if(listener != null){
                	listener.onFinish(false);
                }
            }
        });
        queue.add(simpleRequest);
    }

}
