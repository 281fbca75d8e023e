/*
 * Builds a tabbed screen of the folders under one category: a strip of title views above a
 * ViewPager whose pages are fragments chosen by mType. onActivityCreated sends a folder query for
 * mCid through getTask. The reply callback drops hidden folders, fills liveTitles and
 * liveFragmentsList at matching indices, then sets up the pager and the title strip. folders,
 * liveTitles, liveFragmentsList and the children of layout01 share those indices, which the click,
 * page-change and bottom-line code rely on. Selecting a page recolours the titles, slides the
 * bottom line under the chosen title and reports the folder to MobclickAgent.
 */
package com.nornezo.xinjiang.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.buriedpoint.api.MobclickAgent;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unicom.idiandian.R;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.xinjiang.adapter.AssertListFragmentPagerAdapter;
import com.nornezo.xinjiang.bean.AsyncTaskUtil;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.components.MyProgressDialog;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class LivePagersFragment extends Fragment {

	private static final String TAG = "LivePagersFragment";
	private ViewPager mPager;//页卡内容
	AssertListFragmentPagerAdapter mPagerAdapter;
	private List<String> liveTitles;//页标题
	private ArrayList<Fragment> liveFragmentsList;
	@ViewInject(R.id.top_history)
	private ImageView topHistory = null;
	@ViewInject(R.id.top_download)
	private ImageView topDownload = null;
	@ViewInject(R.id.top_search)
	private ImageView topSearch = null;
	@ViewInject(R.id.local_more_name)
	private TextView localTitle = null;
	@ViewInject(R.id.top)
	private RelativeLayout topLayout = null;
	@ViewInject(R.id.top_divide)
	private View topDivide = null;
	/**
	 * Indicator under the selected title, moved by showBottomLine.
	 */
	private ImageView ivBottomLine;  
	/**
	 * Index of the highlighted title; showBottomLine reads it as the old position before replacing
	 * it.
	 */
	private int currIndex = 0;//当前选中的位置 
	/**
	 * Placeholder until initWidth reads the real screen width in pixels.
	 */
	int mScreenWidth=320;
	
	private LinearLayout layout01;
	private ArrayList<Folder> folders;
	
	int mFolderSize;
	
	private Context context;
	
	HorizontalScrollView mHlayout04;
	
	/**
	 * Subtracted from both ends of the bottom-line animation; initWidth replaces it with 22 dp
	 * converted by Tools.dip2px.
	 */
	int mLeftPadding=10;
	
	String mCid=null;
	
	/**
	 * 直播栏目的类型
	 */
	int mType=0;
	
	public static LivePagersFragment newInstance(String cid){
		LivePagersFragment fragment=new LivePagersFragment();
		Bundle args=new Bundle();
		args.putString("CID", cid);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * TYPE picks the page fragments in the reply handler, and the value 999 keeps the header bar.
	 */
	public static LivePagersFragment newInstance(String cid,int type){
		LivePagersFragment fragment=new LivePagersFragment();
		Bundle args=new Bundle();
		args.putString("CID", cid);
		args.putInt("TYPE", type);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_live_pagers, null);
		//视图注入
		ViewUtils.inject(this, view); 
		context=getActivity();
		mPager = (ViewPager) view.findViewById(R.id.pager1);
		ivBottomLine = (ImageView) view.findViewById(R.id.iv_bottom_line);
		layout01 = (LinearLayout) view.findViewById(R.id.layout01);
		mHlayout04=(HorizontalScrollView) view.findViewById(R.id.layout04);
		if(getArguments()!=null){
			if(getArguments().containsKey("CID")){
				mCid=getArguments().getString("CID");
			}
			if(getArguments().containsKey("TYPE")){
				// Type 999 keeps the header, hides history and download, shows a title and opens
				// the search panel; other types, or no TYPE, hide the header and its divider,
				// while no arguments at all leave the layout as inflated.
				mType=getArguments().getInt("TYPE");
				//获取数据类型
				if(mType==999){
					topHistory.setVisibility(View.GONE);
					topDownload.setVisibility(View.GONE);
					localTitle.setVisibility(View.VISIBLE);
					localTitle.setText("直播");
					topSearch.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PanelManage.getInstance().PushView(PanelInfo.ID_Search,null);
						}
					});
				}else{
					topLayout.setVisibility(View.GONE);
					topDivide.setVisibility(View.GONE);
				}
			}else{
				topLayout.setVisibility(View.GONE);
				topDivide.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getLiveList only starts the request; the lists are created both in initData and in the
		// reply handler, so either order works.
		getLiveList();
		initWidth();
		initData();
	}

	@Override
	public void onDestroy() {
		// Cancels requests HttpDataClient holds for this activity, skipped once the fragment has
		// no activity.
		if(getActivity()!=null){
			HttpDataClient.cancel(getActivity());
		}
		super.onDestroy();
	}

	private void initData() {
		if(liveFragmentsList==null){
			liveFragmentsList = new ArrayList<Fragment>();
		}
		if(liveTitles==null){
			liveTitles=new ArrayList<String>();
		}
	}
	
	
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		// The adapter uses the child fragment manager, so the page fragments belong to this
		// fragment.
		mPagerAdapter=new AssertListFragmentPagerAdapter(getChildFragmentManager(), liveFragmentsList, null);
		if(getActivity()==null||mPager==null||mPagerAdapter==null){
			return;
		}
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
		// The first page is shown without a page-change event, so its folder is reported here.
		if(!folders.isEmpty()){
			MobclickAgent.onFolderClick(context,mCid, folders.get(0).getCode(), folders.get(0).getName());
		}
		mPager.setOnPageChangeListener(new AssertListOnPageChangeListener());
	}
	
	/**
	 * 初始化屏幕宽度
	 */
	private void initWidth(){
		DisplayMetrics dm = new DisplayMetrics(); 
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// Used later to centre the selected title in the strip.
		mScreenWidth = dm.widthPixels;//屏幕宽度
		mLeftPadding=Tools.dip2px(getActivity(), 22);
	}
	
	/**
	 * 初始化页标题
	 */
	private void initTextView(int startIndex) {
		if(getActivity()==null){
			return;
		}
		// Titles are appended to layout01 from startIndex, each listener holding its own i, which
		// is also the page and folder index.
		for(int i=startIndex;i<liveTitles.size();i++){
			TextView tv=(TextView) LayoutInflater.from(getActivity()).inflate(R.layout.live_title_text, null);
			String title=liveTitles.get(i);
			tv.setText(title);
			LinearLayout.LayoutParams para=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(para);
			
			tv.setOnClickListener(new AssertListOnClickListener(i));
			
			layout01.addView(tv);
		}
	}
	
	
	/**
	 * 动态改变字体颜色
	 * @return
	 */
	private TextView clearTitles(int index){
		// Colours the title at index as selected and all others as normal; returns null when index
		// is not a child position.
		TextView retTv=null;
		for(int i=0;i<layout01.getChildCount();i++){
			TextView tv=(TextView) layout01.getChildAt(i);
			if(i==index){
				tv.setTextColor(getResources().getColor(R.color.recommend_title_color));
				retTv=tv;
			}else{
				tv.setTextColor(getResources().getColor(R.color.text_series));
			}
		}
		return retTv;
	}
	private TextView getCurrentTextView(int index){
		// Returns the child at index, or null when index is out of range.
		TextView retTv=null;
		for(int i=0;i<layout01.getChildCount();i++){
			TextView tv=(TextView) layout01.getChildAt(i);
			if(i==index){
				retTv=tv;
			} 
		}
		return retTv;
	}
	
	private class AssertListOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageSelected(int index) {
			// Swipes reach here, and so do title taps, because setCurrentItem to another page
			// fires this listener.
			showBottomLine(index);
			MobclickAgent.onFolderClick(context,mCid, folders.get(index).getCode(), folders.get(index).getName());
		}
		
	}
	
	public class AssertListOnClickListener implements View.OnClickListener {
		private int index = 0;
		public AssertListOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			clearTitles(index);
			mPager.setCurrentItem(index);
			MobclickAgent.onFolderClick(context,mCid, folders.get(index).getCode(), folders.get(index).getName());
		}
		
	}
	
	private void showBottomLine(int index){
		// The old title is read before currIndex changes, so the animation starts where the line
		// was left.
		TextView oldTextView=getCurrentTextView(currIndex);
		currIndex=index;
		TextView currentTv=clearTitles(currIndex);
		// Each position is the title's centre minus half the line width minus mLeftPadding: a
		// title spanning 100 to 200 with a 40-pixel line and padding 44 gives (300-40)/2-44 = 86,
		// one spanning 200 to 320 gives 196, so the line slides from 86 to 196.
		int oldPos=(oldTextView.getLeft()+oldTextView.getRight()-ivBottomLine.getWidth())/2-mLeftPadding;
		int newPos=(currentTv.getLeft()+currentTv.getRight()-ivBottomLine.getWidth())/2-mLeftPadding;
		Animation animation = new TranslateAnimation(oldPos,newPos, 0, 0); 
		if(animation!=null){
			// fillAfter keeps the line drawn at the end position, since the animation does not
			// move the view itself.
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}
		//让选中的标题滚动到屏幕中间
		int scrollPos=currentTv.getLeft()-(mScreenWidth-currentTv.getWidth())/2;
		// A title at left 500 and width 120 on a 720-pixel screen gives 500-300 = 200; a negative
		// result for a title near the start is clamped by the scroll view to 0.
		mHlayout04.smoothScrollTo(scrollPos, 0);
	}
	
	private void getLiveList() {
		// mCid is the parent folder code whose child folders become the tabs.
		String request=RequestAndParserXml.requestFactory("RELATIVE_FOLDER_QUERY",mCid,"wasu",	null, null, null, null, null);
		getTask get=new getTask(request);
		AsyncTaskUtil.startTaskWithString(get);
	}
	
	class getTask extends AsyncTask<String, Void, Void>{
		
		private String request=null;
		
		public getTask(String req){
			request =req;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays until onSuccess or onFailure closes it.
			MyProgressDialog.display(getActivity());
		}

		@Override
		protected Void doInBackground(String... params) {
			// 获取数据
			HttpUtils httpUtils = new HttpUtils();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("Content-Type", "application/xml");
			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(request);
				requestParams.setBodyEntity(stringEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:8080/wasu_catalog/catalog",
					requestParams, new RequestCallBack<Object>() {
						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							MyProgressDialog.closeDialog();
							String result = responseInfo.result.toString();
							if (result != null) {
								if(liveFragmentsList==null){
									liveFragmentsList = new ArrayList<Fragment>();
								}
								if(liveTitles==null){
									liveTitles=new ArrayList<String>();
								}
								// folders is replaced on each response (a recreated view asks
								// again), and the titles and pages with it.
								folders = new ArrayList<Folder>();
								liveTitles.clear();
								liveFragmentsList.clear();
								RequestAndParserXml.parserFolderXml(result,folders);
								// 去掉不可见的栏目
								for(int i=0;i<folders.size();i++){
									// Going back one index after a removal rechecks the element
									// that shifted into index i.
									if(folders.get(i).getVisible().equals("0")){
										folders.remove(i);
										i--;
									}
								}
								mFolderSize=folders.size();
								if(mFolderSize>0){
									for(int i=0;i<mFolderSize;i++){
										liveTitles.add(folders.get(i).getName());
										// Type 1 gives a folder-mode LiveListFragment except for
										// one folder name that gets NewsListFragment, 2 gives
										// NewsListFragment, 3 gives AssertListFragment with mCid,
										// and any other type, 0 and 999 included, gives a
										// content-mode LiveListFragment keyed by mCid.
										switch(mType){
										case 1:
											if(folders.get(i).getName().equals("北大荒集团")){
												liveFragmentsList.add(NewsListFragment.newInstance(folders.get(i)));
											}else{
												liveFragmentsList.add(LiveListFragment.newInstance(folders.get(i),mType));
											}
											break;
										case 2:
											liveFragmentsList.add(NewsListFragment.newInstance(folders.get(i)));
											break;
										case 3:
											liveFragmentsList.add(AssertListFragment.newInstance(folders.get(i),mCid));
											break;
										default:
											liveFragmentsList.add(LiveListFragment.newInstance(folders.get(i),mCid));
											break;
										}
										
									}
								}
								// The pager is set up before the titles are added; with no visible
								// folders both stay empty.
								initViewPager();
								initTextView(0);
								
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure only the dialog closes, leaving the pager and titles
							// unset.
							MyProgressDialog.closeDialog();
						}

					});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// send has only queued the request: the reply closes the dialog.
		}

	}
	
}
