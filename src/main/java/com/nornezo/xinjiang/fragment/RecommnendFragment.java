/*
 * Builds the home list by sending nine catalog queries strictly one after another and drawing once
 * at the end. Each GetDataTask posts its XML reply to handler, and handleMessage parses it,
 * appends a section to mDatas when it has items and starts the next query. The order runs ads,
 * banner, guonei, international, series, variety, movie, animation, then short movie, whose case
 * calls drawView. The banner step creates a fresh mDatas, so a new run replaces the old sections
 * instead of adding to them. mIsLoading and mDatas are shared between onResume, the refresh
 * callbacks and drawView, and taps on items are routed by onClick to panels through PanelManage.
 */
package com.nornezo.xinjiang.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.buriedpoint.api.MobclickAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unicom.idiandian.R;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.MainData;
import com.nornezo.xinjiang.TabActivity;
import com.nornezo.xinjiang.adapter.RecommendAdapter;
import com.nornezo.xinjiang.bean.AsyncTaskUtil;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.components.BannerView;
import com.nornezo.xinjiang.components.MyProgressDialog;
import com.nornezo.xinjiang.components.OnAssertItemClickListener;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * Implements Handler.Callback so that replies from the background requests are handled on the
 * thread that created handler. It implements OnAssertItemClickListener so that the banner and the
 * adapter rows send their taps back here for routing.
 */
@TargetApi(11)
public class RecommnendFragment extends Fragment implements Handler.Callback,
        OnAssertItemClickListener {
    private static final String TAG = "RecommnendFragment";

    /**
     * Filled by ViewUtils.inject in onCreateView and null before it runs. Header and footer views
     * go on the inner ListView returned by getRefreshableView, not on this wrapper.
     */
    @ViewInject(R.id.listview_recomm)
    private PullToRefreshListView listView = null;
    @ViewInject(R.id.top_history)
    private ImageView topHistory = null;
    @ViewInject(R.id.top_download)
    private ImageView topDownload = null;
    @ViewInject(R.id.top_search)
    private ImageView topSearch = null;

    /**
     * Becomes the empty view of listView in onCreateView, so it shows until an adapter with rows
     * is set.
     */
    @ViewInject(R.id.empty_view)
    LinearLayout empty_view = null;

    @ViewInject(R.id.tv_empty_msg)
    TextView tv_empty_msg;

    @ViewInject(R.id.tv_empty_title)
    TextView tv_empty_title;


    // 广告
    private static final int TYPE_ADS = 7;
    // 动漫
    private static final int TYPE_ANIMATION = 6;
    // 电影
    private static final int TYPE_MOVIE = 2;
    // 电视剧
    private static final int TYPE_SERIES = 3;
    // 综艺
    private static final int TYPE_VARIETY = 4;
    // 微电影
    private static final int TYPE_SHORT_MOVIE = 5;
    // 国内新闻
    private static final int TYPE_NEWS_GUONEI = 8;
    // 国际新闻
    private static final int TYPE_NEWS_INTERNATIONAL = 9;
    // 轮播图
    private static final int TYPE_BANNER = 1;
    private Context mContext;

    /**
     * Null until the banner step of the first run, and onResume and the empty-view tap read null
     * as never loaded. Its sections are in chain order, and a run that fails partway leaves a
     * partial list that is not drawn.
     */
    private List<MainData> mDatas;
    private List<Content> mAdsList;

    private Handler handler;
    private LayoutInflater mInflater = null;
    private RecommendAdapter adapter = null;

    /**
     * Removed from the list and rebuilt on every drawView, and onDestroy stops its handler.
     */
    private BannerView mBannerView = null;
    private View liveView = null;

    /**
     * Rebuilt on every drawView, so the old one must be removed first or footers would pile up.
     */
    private View mFootView = null;

    private int visibleLastIndex = 0; // 最后的可视项索引
    private List<Integer> list = null;

    /**
     * Set only by onResume and cleared in drawView or when a request of the chain fails.
     * Pull-to-refresh and the empty-view tap start the chain without checking it.
     */
    private boolean mIsLoading = false;

    /**
     * The views are unusable until inject has run, so every listener is set after it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, null);

        ViewUtils.inject(this, view);

        // Created on the main thread here, so handleMessage and every UI change it makes run on
        // that thread even though the replies come from background work.
        handler = new Handler(this);

        mContext = getActivity();
        mInflater = inflater;
        
        topSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {                
                PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);
            }
        });

        topDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PanelManage.getInstance().PushView(PanelInfo.ID_Local, null);
            }
        });

        topHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {               
                PanelManage.getInstance().PushView(PanelInfo.ID_PlayHistory, null);
            }
        });

        
        empty_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // Only restarts while nothing has loaded. Once the banner step has run, mDatas is
               // non-null and taps do nothing.
               if(mDatas == null){
                   getHomeDataList("1000729",TYPE_ADS);
               }
            }
        });  
        
      

        // Only pull-down is enabled, so onPullUpToRefresh below is never triggered.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
                // Restarts the whole chain from the ads step. The banner step swaps in a new
                // mDatas, so a refresh replaces the sections and does not duplicate them.
                getHomeDataList("1000729", TYPE_ADS);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
            }
        });

        listView.setEmptyView(empty_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Starts the first load the first time the fragment shows. Returning to it mid-chain skips
     * this because mIsLoading is still true, and returning after a load skips it because mDatas is
     * set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mDatas == null) {
        	if(!mIsLoading){
        		getHomeDataList("1000729", TYPE_ADS);
        		// Set after the call, which only queues background work, so no reply can arrive
        		// and clear it first.
        		mIsLoading = true;
        	}
        }
    }

    
    /**
     * Runs only from the short-movie case, when every step of the chain has answered.
     */
    private void drawView() {
    	mIsLoading = false;
        if (listView != null) {
            listView.onRefreshComplete();
        }
        // Old headers and footers are taken off first so that a refresh shows one banner and one
        // footer, not one more per refresh.
        if (mBannerView != null) {
            listView.getRefreshableView().removeHeaderView(mBannerView);
        }
        if (liveView != null) {
            listView.getRefreshableView().removeHeaderView(liveView);
        }
         if (mFootView != null) {
             listView.getRefreshableView().removeFooterView(mFootView);
         }
         MainData bannerItem = null;
         // mDatas is non-null here because the banner step of this run created it. Only the first
         // section typed "banner" is used.
         for (MainData item : mDatas) {
        	if("banner".equals(item.getType())){
        		bannerItem = item;
        		break;
        	}
		 }
        
         // The banner step adds a banner section only when the reply had items, so an empty banner
         // reply means no header. The activity check skips the header if the fragment has been
         // detached.
         if(bannerItem != null && getActivity() != null){
        		mBannerView = new BannerView(mContext,bannerItem);
                mBannerView.setOnAssertItemClickListener(this);
         		listView.getRefreshableView().addHeaderView(mBannerView, null, true);
         		listView.getRefreshableView().setHeaderDividersEnabled(false);
         }    
         // Tapping the footer image scrolls the list back to its first row, including the header.
         mFootView = mInflater.inflate(R.layout.item_recommend_foot, null);
         ImageView imgvRecommendFoot = (ImageView)mFootView.findViewById(R.id.imgvRecommendFoot);
         imgvRecommendFoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listView.getRefreshableView().setSelectionFromTop(0, 0);  
				
			}
		});
         listView.getRefreshableView().addFooterView(mFootView, null, true);
         listView.getRefreshableView().setFooterDividersEnabled(false);        
        // The first draw creates and sets the adapter, and later draws hand the new list to the
        // same adapter and refresh it.
        if (adapter == null) {
            adapter = new RecommendAdapter(mContext, mDatas);
            adapter.setOnAssertItemClickListener(this);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(mDatas);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what is the type given to getHomeDataList, so each case handles one step and ends by
        // asking for the next folder id.
        switch (msg.what) {
        	case TYPE_BANNER: {
                String banner_result = msg.obj.toString();
                if (banner_result != null) {
                    ContentListBean contentListBean = new ContentListBean();
                    RequestAndParserXml.parserContentXml(banner_result,contentListBean);
                    // A fresh list is created at this step, which is the reset point for every
                    // run. The banner section is added only if the reply has items, and the chain
                    // goes on either way.
                    mDatas = new ArrayList<MainData>();
                    final MainData banner = new MainData();
                    banner.setType("banner");
                    // An empty or unparsable reply adds no section, but the next request is still
                    // sent.
                    if( contentListBean.getContentList() != null && contentListBean.getContentList().size() > 0){
                    	banner.setContentList(contentListBean.getContentList());
                    	mDatas.add(banner);
                    }
                    getHomeDataList("1000670", TYPE_NEWS_GUONEI);
                }
                break;
            }
            case TYPE_ANIMATION: {
                String play_result = msg.obj.toString();
                if (play_result != null) {
                    ContentListBean contentListBean = new ContentListBean();
                    RequestAndParserXml.parserContentXml(play_result,contentListBean);
                    final MainData play = new MainData();
                    if( contentListBean.getContentList() != null && contentListBean.getContentList().size() > 0){
                    	play.setType("dm");
                    	play.setContentList(contentListBean.getContentList());
                    	mDatas.add(play);
                    }
                    getHomeDataList("1000683", TYPE_SHORT_MOVIE);
                }
                break;
            }
            case TYPE_MOVIE: {
                String movie_result = msg.obj.toString();
                if (movie_result != null) {
                    ContentListBean contentListBean = new ContentListBean();
                    RequestAndParserXml.parserContentXml(movie_result,contentListBean);
                    MainData movie = new MainData();
                    if( contentListBean.getContentList() != null && contentListBean.getContentList().size() > 0){
                    	movie.setType("dy");
                    	movie.setContentList(contentListBean.getContentList());
                    	mDatas.add(movie);
                    }
                   
                    getHomeDataList("1000684", TYPE_ANIMATION);
                }
                break;
            }
            case TYPE_NEWS_INTERNATIONAL: {

                String international_result = msg.obj.toString();
                if (international_result != null) {
                    ContentListBean contentListBean = new ContentListBean();
                    RequestAndParserXml.parserContentXml(international_result,contentListBean);
                    MainData international = new MainData();
                    List<Content> newInternational = new ArrayList<Content>();
                    if( contentListBean.getContentList() != null && contentListBean.getContentList().size() > 0){
                    	// Keeps at most the first two items. A reply of 10 items gives a section
                    	// of 2, and a reply of 1 item gives a section of 1.
                    	for (int i = 0; i < 2 && i < contentListBean.getContentList().size(); i++) {
                        	newInternational.add(contentListBean.getContentList().get(i));
    					}
                    	international.setType("international");
                    	international.setContentList(newInternational);
                    	mDatas.add(international);
                    }
                    
                    // 查电视剧
                    getHomeDataList("1000681", TYPE_SERIES);
                }

                break;
            }
            case TYPE_NEWS_GUONEI: {

                String guonei_result = msg.obj.toString();
                if (guonei_result != null) {
                    ContentListBean contentListBean = new ContentListBean();
                    RequestAndParserXml.parserContentXml(guonei_result,contentListBean);
                    MainData guonei = new MainData();
                    if( contentListBean.getContentList() != null && contentListBean.getContentList().size() > 0){
                    	List<Content> newGuonei = new ArrayList<Content>();
                    	// Same cap of two items as the international step.
                    	for (int i = 0; i < 2 && i < contentListBean.getContentList().size(); i++) {
                    		newGuonei.add(contentListBean.getContentList().get(i));
    					}
                    	guonei.setType("guonei");
                    	guonei.setContentList(newGuonei);
                    	 mDatas.add(guonei);
                    }
                   
                    getHomeDataList("1000671", TYPE_NEWS_INTERNATIONAL);
                }

                break;
            }

            case TYPE_SERIES: {
                String series_result = msg.obj.toString();
                if (series_result != null) {
                    ContentListBean contentListBean = new ContentListBean();
                    RequestAndParserXml.parserContentXml(series_result,contentListBean);
                    MainData series = new MainData();
                    if( contentListBean.getContentList() != null && contentListBean.getContentList().size() > 0){
                    	series.setType("dsj");
                    	series.setContentList(contentListBean.getContentList());
                    	mDatas.add(series);
                    }
                    
                    getHomeDataList("1000687", TYPE_VARIETY);
                }
                break;
            }
            case TYPE_VARIETY: {
                String variety_result = msg.obj.toString();
                if (variety_result != null) {
                    ContentListBean contentListBean = new ContentListBean();
                    RequestAndParserXml.parserContentXml(variety_result,contentListBean);
                    MainData variety = new MainData();
                    if( contentListBean.getContentList() != null && contentListBean.getContentList().size() > 0){
                    	variety.setType("zy");
                    	variety.setContentList(contentListBean.getContentList());
                    	mDatas.add(variety);
                    }
                    getHomeDataList("1000679", TYPE_MOVIE);
                }
                break;
            }
            case TYPE_SHORT_MOVIE: {
                String short_movie_result = msg.obj.toString();
                if (short_movie_result != null) {
                    ContentListBean contentListBean = new ContentListBean();
                    RequestAndParserXml.parserContentXml(short_movie_result,contentListBean);
                    MainData short_movie = new MainData();
                    if( contentListBean.getContentList() != null && contentListBean.getContentList().size() > 0){
                    	short_movie.setType("wdy");
                    	short_movie.setContentList(contentListBean.getContentList());
                    	mDatas.add(short_movie);
                    }
                    
                    // Last step, so the list is drawn here, and the user info refresh on
                    // TabActivity only follows a full run.
                    drawView();

                    // 获取用户信息
                    if (getActivity() != null) {
                        ((TabActivity) getActivity()).getUserInfo();
                    }
                }
                // Closes the dialog opened in the ads step.
                MyProgressDialog.closeDialog();
                break;
            }
            case TYPE_ADS: {
            	// The dialog appears when the first reply arrives, not when the first request is
            	// sent, and stays until the short-movie step or a failed request closes it.
            	MyProgressDialog.display(mContext);
                String ads_result = msg.obj.toString();
                if (ads_result != null) {
                    ContentListBean contentListBean = new ContentListBean();
                    RequestAndParserXml.parserContentXml(ads_result, contentListBean);
                    // Parsed from the ads reply. The chain then goes to the banner query whether
                    // or not any ads came back.
                    mAdsList = contentListBean.getContentList();
                    getHomeDataList("1000728", TYPE_BANNER);
                }

                break;
            }
            default:
                break;
        }

        // Returning false marks the message as not handled by this callback, and the Handler then
        // passes it to its own handleMessage.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBannerView != null) {
            mBannerView.removeHandler();
        }
    }

    /**
     * Builds a RELATIVE_CONTENT_QUERY request for the given folder id with fixed arguments and
     * runs it on a background task.
     */
    private void getHomeDataList(String id, int type) {
        
        String request = RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY", 
        		id, "wasu", null, null, "1", "10", null);
      
        // type travels with the task and comes back as msg.what, which selects the case in
        // handleMessage.
        GetDataTask task = new GetDataTask(request, type);
        AsyncTaskUtil.startTaskWithString(task);
    }

    /**
     * doInBackground only starts an asynchronous HttpUtils send and returns. The reply reaches the
     * fragment later through the callback.
     */
    class GetDataTask extends AsyncTask<String, Void, Void> {
        private String request = null;
        private int type = 0;

        public GetDataTask(String req, int what) {
            request = req;
            type = what;
        }

        @Override
        protected Void doInBackground(String... params) {
        	
        	HttpUtils httpUtils = new HttpUtils();

        	RequestParams requestParams = new RequestParams();
        	// The body is the XML from requestFactory, sent as application/xml.
        	requestParams.addHeader("Content-Type", "application/xml");
			try {
				requestParams.setBodyEntity(new StringEntity(request));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	// POSTs to the catalog service, and the callbacks below run once the reply or the
        	// error arrives.
        	httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/wasu_catalog/catalog", requestParams, new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						// The raw reply goes to handler, so parsing and list changes happen in
						// handleMessage on the handler's thread.
						Message msg = new Message();
						msg.obj = responseInfo.result;
						msg.what = type;
	                    handler.sendMessage(msg);

					}

					// A failure posts nothing. The chain ends at this step and drawView is not
					// reached, so the load is ended here and the next onResume may start it again.
					@Override
					public void onFailure(HttpException e, String s) {
						mIsLoading = false;
						// Stops the pull spinner, so a failed pull-down does not leave the list
						// stuck refreshing.
						listView.onRefreshComplete();
						MyProgressDialog.closeDialog();
					}
				});
            return null;
        }

    }

    /**
     * Active items with a remark open a web page or a category, and all other items open a detail
     * screen. Any exception on the way also falls back to the detail screen.
     */
    @Override
    public void onClick(CategoryDO typeData, Content item) {
        try {
            if (item != null && item.getIsAct()
                    && !TextUtils.isEmpty(item.getRemark())) {
                String remark = item.getRemark();

                // A remark shorter than four characters throws here, and the outer catch then
                // opens the detail view. For example, a remark of "abc" ends in toDetailView.
                if ("http".equals(remark.substring(0, 4))) {
                    toWebView(typeData, item);
                } else {
                    try {
                        // Takes the part before the first "#" and drops "code:". A remark of
                        // "code:1000679#x" opens the category for "1000679".
                        String[] result = remark.split("#");
                        if (result != null && result.length > 0) {
                            String code = result[0].replace("code:", "");
                            toCategory(code);
                        }
                    } catch (Exception e) {
                        toWebView(typeData, item);
                    }
                }
            } else {
                toDetailView(typeData, item);
            }
        } catch (Exception e) {
            toDetailView(typeData, item);
        }
    }

    @Override
    public void onMore(CategoryDO typeData) {
        toListView(typeData);
    }

    /**
     * The same cid is stored under both "cid" and "CID", next to the whole category, for the list
     * panel.
     */
    private void toListView(CategoryDO typeData) {
        Bundle bd = new Bundle();

        bd.putString("name", typeData.name);
        bd.putString("cid", typeData.cid);
        bd.putString("CID", typeData.cid);
        bd.putSerializable("DATA", typeData);

        PanelManage.getInstance().PushView(PanelInfo.ID_AssertList, bd);
    }

    /**
     * 打开url
     * 
     * @param item
     */
    private void toWebView(CategoryDO type, Content item) {
        Bundle bd = new Bundle();

        // The remark, which begins with "http" on this path, is passed as the page address.
        bd.putString("url", item.getRemark());
        bd.putString("name", item.getName());
        PanelManage.getInstance().PushView(PanelInfo.ID_BANNER_WEB, bd);
    }

    /**
     * An unknown code gives a null category, and the tap then does nothing.
     */
    private void toCategory(String code) {
        CategoryDO categoryDO = Constants.getCategory("", code, "");
        if (categoryDO != null) {
            Bundle bd = new Bundle();
            bd.putSerializable("DATA", categoryDO);
            bd.putString("name", categoryDO.name);
            bd.putString("CID", categoryDO.cid);
            // The folder click is reported before the list panel is pushed.
            MobclickAgent.onFolderClick(mContext, categoryDO.cid,
                    categoryDO.name);
            PanelManage.getInstance().PushView(PanelInfo.ID_AssertList, bd);
        }
    }

    /**
     * 进入详情界面。
     * 
     * @param item
     */
    private void toDetailView(CategoryDO type, Content item) {
        // At most one of the three branches below runs for a given item, chosen by its type.
        Bundle bd = new Bundle();

        // Picture stories and news open their own screen below, whatever the category.
        if (item != null && type != null && !"图文".equals(item.getType())
                && !"新闻/资讯".equals(item.getType())) {
            // This category gets its folder from Constants, and "1000684" below builds its folder
            // by hand.
            if (type.cid.equals("1000687")) {
                Folder folder = Constants.getFolder(null,
                        "1000687", null);
                bd.putSerializable("FOLDER", folder);
            }

            bd.putSerializable("DATA", type);
            bd.putSerializable("DETAIL", item);

            if (type.cid.equals("1000684")) {
                Folder folder = new Folder();
                folder.setName("电影");
                folder.setCode("1000684");
                bd.putSerializable("FOLDER", folder);
            }
           
            if(!type.cid.equals("1000681")){
        		
        		if(type.cid.equals("1000687") ){
        			
        		}
            }
            // Playable items go to the player with the category, the item and, for the two cids
            // above, a folder.
            PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
        }
        // Picture items open the news detail with a fixed folder code, whatever category the tap
        // came from.
        if (item != null && "图文".equals(item.getType())) {
            bd.putSerializable("DETAIL", item);
            bd.putString("FOLDER_CODE", "1000728");

            PanelManage.getInstance().PushView(PanelInfo.ID_NEWS_DETAIL, bd);
        }
        // News items also go to the player, but with the folder code of the item and the category
        // Constants gives for "1000679" and "dy".
        if (item != null
                && "新闻/资讯".equals(item.getType())) {
            bd.putSerializable("DETAIL", item);
            bd.putString("SEARCH_FOLDER", item.getFolder_code());
            CategoryDO categoryDO = Constants.getCategory(null,
                    "1000679", "dy");
            bd.putSerializable("DATA", categoryDO);
            PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
        }
    }
}
