/*
 * Hosts two AssertListFragment pages in a ViewPager under a two-tab header with a sliding
 * underline, plus a filter bar that opens a SeriesFilterPopupView2. Both pages are created for the
 * same column id, one with index 0 and one with index 1. onCreateView reads the column id, then
 * wires the filter bar, builds the pages, builds the filter lists and popup, measures the
 * underline and styles the tabs. A choice made in the popup goes through filterClickListener into
 * the type, area and year fields and filterMap, and every page is then reloaded with those three
 * values. A page change moves the underline, recolors the tabs and pushes filterMap back into the
 * popup, with "time" for page 0 or "hot" for page 1.
 */
package com.nornezo.xinjiang.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.buriedpoint.api.MobclickAgent;
import com.unicom.idiandian.R;
import com.nornezo.sdk.models.item.FilterInfo;
import com.nornezo.sdk.models.item.FilterItem;
import com.nornezo.xinjiang.adapter.AssertListFragmentPagerAdapter;
import com.nornezo.xinjiang.components.SeriesFilterPopupView2;
import com.nornezo.xinjiang.utils.ShowMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssertPagersFragment extends Fragment{

	private static final String TAG = "AssertPagersFragment";
	private Context mContext;
	private ViewPager mPager;//页卡内容  
    private ArrayList<Fragment> mFragmentsList;  
    
    private TextView tvTab1;//页卡头标  
    private TextView tvTab2; 
    
    //上部布局
    private Button series_filter_icon = null;
	private TextView series_filter_name = null;
	private LinearLayout filter = null;
	/**
	 * Created by getFilterData and replaced on each call; it is null until then, so the page
	 * listener and the option listener check it before use.
	 */
	SeriesFilterPopupView2 filterPopupView = null;

    private ImageView ivBottomLine;
    private LinearLayout layout02;
    /**
     * Holds the page shown before the latest onPageSelected; that method reads it to choose the
     * underline direction, then overwrites it.
     */
    private int currIndex = 0;//当前页卡编号  
    private int bottomLineWidth;//底部滚动条宽度  
    private int offset = 0;//偏移量  
    private int position_one;//一个滚动条位移长度  
    private int position_two;//两个滚动条位移长度  
    private Resources resources;
    
	/**
	 * Reused across getFilterData calls, so a list not assigned for the current column id keeps
	 * whatever an earlier call stored.
	 */
	FilterInfo mFilterInfo = new FilterInfo(); // 影片筛选面板数据

	 String mCid = null; // 所属栏目id
	 /**
	  * Sort key handed to the popup: "time" while page 0 is shown, "hot" while page 1 is shown.
	  */
	 private String filterStr = "time";

	 
    /**
     * Each of these holds the chosen label for its group, or "" when nothing is chosen or the "全部"
     * option was picked; all three are passed to every page's getData.
     */
    private String type = "" ; //类型
	private String area = "" ; //区域
	private String year = "" ; //时间

	/**
	 * Holds only the groups with a concrete choice, because "全部" removes the key; an empty map
	 * means no filter is set.
	 */
	private Map<String,String> filterMap = new HashMap<>();
    
	AssertListFragmentPagerAdapter mPagerAdapter;
	/**
	 * The id is stored under "CID", which onCreateView reads back from the arguments.
	 */
	public static AssertPagersFragment newInstance(String cid) {
		AssertPagersFragment fragment = new AssertPagersFragment();
		Bundle args = new Bundle();
		args.putString("CID", cid);
		fragment.setArguments(args);
        return fragment;
	}    
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_assert_pagers,null);
        ivBottomLine = (ImageView) view.findViewById(R.id.iv_bottom_line);
        mContext=getActivity();
        layout02 = (LinearLayout) view.findViewById(R.id.layout02);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        
        //上部布局部件
        series_filter_icon = (Button) view.findViewById(R.id.series_filter_icon);
		series_filter_name = (TextView) view.findViewById(R.id.series_filter_name);
		filter = (LinearLayout) view.findViewById(R.id.series_filter);
		
        tvTab1 = (TextView) view.findViewById(R.id.tv_tab1);
        tvTab2 = (TextView) view.findViewById(R.id.tv_tab2);
        
        
		if (getArguments() != null
				&& getArguments().containsKey("CID")) {
        	mCid = getArguments().getString("CID");	
        	if(mCid != null ) {
        		// For these three column ids the filter bar is hidden, but the filter lists and
        		// popup are still built.
        		if(mCid.equals("1000683") || mCid.equals("1000700") || mCid.equals("1000701")) {
        			filter.setVisibility(View.GONE);
        		}
        	}
		}
		
		// Order matters: initViewPager needs mCid set above to create the pages, getFilterData
		// creates the popup that the filter and page listeners use, and initWidth sets
		// position_one before any page change animates the underline.
		initEvent();
        initViewPager();  
        getFilterData();
        initWidth();
        initTextView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * For a cid different from the current one, this rebuilds the filter lists and popup,
	 * re-initialises each page with the new id, and reloads it. The current area, year and type
	 * choices are kept rather than reset. Each element of mFragmentsList is cast to
	 * AssertListFragment, so the list must hold only those.
	 */
	public void refleshData(String cid) {
		if (mCid != cid) {
			mCid = cid;
			getFilterData();
			for (Fragment fg : mFragmentsList) {
				AssertListFragment fragment = (AssertListFragment) fg;
				fragment.initFragment(mCid);
				fragment.getData(area,year,type);
			}
		}
	}

	private void initEvent() {
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// filterPopupView is read when the click happens, so the toggle acts on the popup
				// made by the latest getFilterData call.
				if (mFilterInfo == null) {
					ShowMessage.TostMsg("正在获取筛选信息...");

				} else {
					filterPopupView.togglePopupView(v);
				}
			}
		});
	}
	
	private void initViewPager() {
        // Pages are created only once; a later call reuses them and rebuilds only the adapter. The
        // adapter takes the child fragment manager because the pages are nested inside this
        // fragment.
        if (mFragmentsList == null) {
            mFragmentsList = new ArrayList<Fragment>();  
            
            Fragment fragment1 = AssertListFragment.newInstance(mCid, 0) ;
            Fragment fragment2 = AssertListFragment.newInstance(mCid, 1);

            mFragmentsList.add(fragment1);  
            mFragmentsList.add(fragment2);  
		}

		mPagerAdapter = new AssertListFragmentPagerAdapter(getChildFragmentManager(),
				mFragmentsList, null);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so the first selection does not reach
		// onPageSelected; initTextView colors tab 1 instead.
		mPager.setOnPageChangeListener(new AssertListOnPageChangeListener());
	}
    
    /** 
     * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据 
     */  
    private void initWidth() {  
		if(bottomLineWidth<=0){//只初始化一次
			bottomLineWidth = ivBottomLine.getLayoutParams().width;
			int screenW=layout02.getLayoutParams().width;
			// Centres the underline within one half of the header. For example, with a header
			// width of 720 and a line width of 120, offset is (360 - 120) / 2 = 120, and
			// position_one, the distance one tab step moves the line, is 360. Both widths come
			// from layout params, not from measured sizes.
			offset = (int)((screenW/2.0 -bottomLineWidth )/2.0);
			position_one = (int)(screenW/2.0);
			position_two = position_one *2;
		}
    }  
    
    /** 
     * 初始化头标 
     */  
    private void initTextView() {
    	// A tab click only changes the pager page; the recoloring and the underline move happen in
    	// onPageSelected.
    	tvTab1.setOnClickListener(new AssertListOnClickListener(0));  
        tvTab2.setOnClickListener(new AssertListOnClickListener(1));  
         
        //初始化
        tvTab1.setTextColor(getResources().getColor(R.color.recommend_title_color));
       
        
    }
		
	/** 
	 * 头标点击监听
	 */
	public class AssertListOnClickListener implements View.OnClickListener {
		private int index = 0;  
        public AssertListOnClickListener(int i) {  
            index = i;  
        }  
        @Override  
        public void onClick(View v) {  
            mPager.setCurrentItem(index);  
        }
	};
	
	/** 
     * 为选项卡绑定监听器 
     */  
	private class AssertListOnPageChangeListener implements ViewPager.OnPageChangeListener {  
  
	        @Override  
	        public void onPageScrollStateChanged(int state) {  
	        }  
	  
	        @Override  
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
	        }  
	  
	        @Override  
	        public void onPageSelected(int position) {  
	            // The underline moves only when arriving from the other page. If the page selected
	            // is already the one in currIndex, animation stays null and only that tab is
	            // recolored.
	            Animation animation = null;
	            switch (position) {  
		            case 0: 
		            	if (currIndex == 1) {  
	                        animation = new TranslateAnimation(position_one,0,0,0);  
	                        tvTab2.setTextColor(getResources().getColor(R.color.text_series));  
	                    }
						tvTab1.setTextColor(getResources().getColor(R.color.recommend_title_color));
						break;
		           
		            case 1:  
		            	if (currIndex == 0) {  
	                        // Going from page 0 to page 1 slides the line from x 0 to
	                        // position_one, for example 0 to 360 px, and tab 1 goes back to the
	                        // unselected color.
	                        animation = new TranslateAnimation(0,position_one,0,0);  
	                        tvTab1.setTextColor(getResources().getColor(R.color.text_series)); 
	                    }
		            	tvTab2.setTextColor(getResources().getColor(R.color.recommend_title_color));
		            	break;  
	            }  
	            // Updated only after the switch, because the switch compares against the previous
	            // page.
	            currIndex = position;  
	            if (animation != null) {
                    animation.setFillAfter(true);// True:图片停在动画结束位置  
                    animation.setDuration(300);  
                    ivBottomLine.startAnimation(animation);  
                }

				// Gives the popup the current choices and the sort key of the page now shown.
				if (filterPopupView != null) {					
					if (mPager.getCurrentItem() == 0) {
						filterStr = "time" ;
					}else {
						filterStr = "hot" ;
					}
					filterPopupView.setManualFilter(filterMap,filterStr);
				}
	        }  
	  
	}

	/**
	 * Shared by every option in the popup. It expects v to be a TextView inside a LinearLayout
	 * whose children are all TextViews, with a tag that names its group (type, area or year).
	 */
	private View.OnClickListener filterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView txt = (TextView)v;
			String str = txt.getText().toString();

			LinearLayout parent = (LinearLayout)txt.getParent();
			int count = parent.getChildCount();
			TextView t;
			// Resets every option in the same row to the normal color before highlighting the
			// clicked one, so only one option per row looks selected.
			for(int i=0;i<count;++i)
			{
				t = (TextView)parent.getChildAt(i);
				t.setTextColor(getResources().getColor(R.color.text_series));
			}
			txt.setTextColor(getResources().getColor(R.color.tab_text_off));
			String group = txt.getTag().toString();

			// The group is matched with contains. A tag that matches none of the three groups
			// still recolors the row, and the pages then reload with unchanged values.
			if(group != null && group.contains("type"))
			{
				// The "全部" option clears the group: the field becomes "" and its key leaves
				// filterMap. Any other label is stored in both places and reported through
				// MobclickAgent.onContentChoose together with mCid.
				if(str.equals("全部"))
				{
					type = "" ;
					filterMap.remove("type");
				} else {
					type = txt.getText().toString();	
					filterMap.put("type",str);
					MobclickAgent.onContentChoose(mContext,null,mCid,null,"type",null,str);
				}
			}
			else if(group != null && group.contains("area"))
			{
				if(str.equals("全部"))
				{
					area = "" ;
					filterMap.remove("area");
				} else {
					area = txt.getText().toString();
					filterMap.put("area",str);
					MobclickAgent.onContentChoose(mContext,null,mCid,null,"area",null,str);
				}
			}	
			else if(group != null && group.contains("year"))
			{
				if(str.equals("全部"))
				{
					year = "" ;
					filterMap.remove("year");
				} else {
					year = txt.getText().toString();
					filterMap.put("year",str);
					MobclickAgent.onContentChoose(mContext,null,mCid,null,"year",null,str);
				}
			}	

			// If any group has a choice, the filter header takes the active color and the
			// series_filter icon. With all three groups empty, the popup is cleared and the header
			// returns to its idle look. Both updates happen only once filterPopupView exists.
			if(!year.equals("") || !area.equals("") || !type.equals("")) {
				if(filterPopupView != null) {
					if (mPager.getCurrentItem() == 0) {
						filterStr = "time" ;
					}else {
						filterStr = "hot" ;
					}
					series_filter_name.setTextColor(getResources().getColor(R.color.tab_text_off));
					series_filter_icon.setBackgroundResource(R.drawable.series_filter);
				}
			}else {
				if(filterPopupView != null) {
					filterPopupView.clearFilter();
					series_filter_name.setTextColor(getResources().getColor(R.color.text_series));
					series_filter_icon.setBackgroundResource(R.drawable.series_filter_no);
				}
			}

			// Every page restarts from page index 1 and fetches again with the same choices,
			// passed in the order area, year, type.
			for (Fragment fg : mFragmentsList) {
				AssertListFragment fragment = (AssertListFragment) fg;
				fragment.mPageIndex = 1;
				fragment.getData(area,year,type);
			}

		}
	};

	/**
	 * Builds the candidate filter lists locally, assigns to mFilterInfo the lists that fit mCid,
	 * and creates a new popup from it. The year list holds the current year and the four years
	 * before it, newest first, then "其他" as a sixth entry, and every year item uses the url
	 * "/year". Area items use "/area" and every type list uses "/type". mCid must be non-null
	 * here, because it is compared with equals and used in a switch.
	 */
	public void getFilterData() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		List<FilterItem> time = new ArrayList<FilterItem>();
		for (int i = 0; i <= 5; i++) {
			FilterItem item = new FilterItem();
			if (i == 5) {
				item.key = "其他";
				item.url = "/year";
			} else {
				item.key = String.valueOf(year - i);
				item.url = "/year";
			}

			time.add(item);
		}
		// 区域
		String[] areaString = { "内地", "港台", "韩日", "欧美", "东南亚", "其他"};
		List<FilterItem> area = new ArrayList<FilterItem>();
		for (int i = 0; i < areaString.length; i++) {
			
			// For these two column ids the area list leaves out "东南亚", giving five areas instead
			// of six.
			if((mCid.equals("1000684") && (areaString[i].equals("东南亚")))
					|| (mCid.equals("1000592") && (areaString[i].equals("东南亚"))) ){
			}else {
				FilterItem item = new FilterItem();
				item.key = areaString[i];
				item.url = "/area";
				area.add(item);
			}
		}
		// 类型
		String[] movieTypeString = {"战争","动作","爱情","科幻","恐怖","喜剧","其他"};
		List<FilterItem> movieType = new ArrayList<FilterItem>();
		for (int i = 0; i < movieTypeString.length; i++) {
			FilterItem item = new FilterItem();
			item.key = movieTypeString[i];
			item.url = "/type";
			movieType.add(item);
		}

		String[] SeriesTypeString = { "粤剧","悬疑", "偶像", "情感", "军旅", "古装", "武侠", "其他"};
		List<FilterItem> seriesType = new ArrayList<FilterItem>();
		for (int i = 0; i < SeriesTypeString.length; i++) {
			FilterItem item = new FilterItem();
			item.key = SeriesTypeString[i];
			item.url = "/type";
			seriesType.add(item);
		}

		String[] animationTypeString = { "电影", "剧集", "资讯"};
		List<FilterItem> animationType = new ArrayList<FilterItem>();
		for (int i = 0; i < animationTypeString.length; i++) {
			FilterItem item = new FilterItem();
			item.key = animationTypeString[i];
			item.url = "/type";
			animationType.add(item);
		}

		String[] sportTypeString = { "体坛风云", "赛事集锦", "电子竞技"};
		List<FilterItem> sportType = new ArrayList<FilterItem>();
		for (int i = 0; i < sportTypeString.length; i++) {
			FilterItem item = new FilterItem();
			item.key = sportTypeString[i];
			item.url = "/type";
			sportType.add(item);
		}

		String[] discoveryTypeString = { "科学", "记录", "生活", "自然" };
		List<FilterItem> discoveryType = new ArrayList<FilterItem>();
		for (int i = 0; i < discoveryTypeString.length; i++) {
			FilterItem item = new FilterItem();
			item.key = discoveryTypeString[i];
			item.url = "/type";
			discoveryType.add(item);
		}

		String[] varietyTypeString = { "娱乐", "纪实"};
		List<FilterItem> varietyType = new ArrayList<FilterItem>();
		for (int i = 0; i < varietyTypeString.length; i++) {
			FilterItem item = new FilterItem();
			item.key = varietyTypeString[i];
			item.url = "/type";
			varietyType.add(item);
		}

		// Each case assigns only the lists that id uses, and an id not listed leaves mFilterInfo
		// unchanged. For example, "1000687" sets only type, so year and area keep any values from
		// an earlier call.
		switch (mCid) {
			case "1000679":
				mFilterInfo.year = time;
				mFilterInfo.area = area;
				mFilterInfo.type = movieType;
				break;

			case "1000687":
				mFilterInfo.type = varietyType;
				break;

			case "1000681":
				mFilterInfo.year = time;
				mFilterInfo.area = area;
				mFilterInfo.type = seriesType;
				break;

			case "1000684":
				mFilterInfo.year = time;
				mFilterInfo.area = area;
				mFilterInfo.type = animationType;
				break;

			case "1000592":
				mFilterInfo.area = area;
				mFilterInfo.type = discoveryType;
				break;

				case "1000694":
				mFilterInfo.type = sportType;
				break;

			}

		// A new popup replaces the previous one on each call. It is bound to filterClickListener,
		// so every option click lands in that listener.
		filterPopupView = new SeriesFilterPopupView2(getActivity(), mFilterInfo, filterClickListener);
	}
    
    
}
