/*
 * Shows one content category: it reads the "CID" intent extra, falling back to "1000664", puts the
 * matching category name in the title bar, and places a pager fragment into R.id.content. onCreate
 * runs view injection, listener wiring, title lookup and fragment placement in that order.
 * setFragment needs mFragManager, which initEvents sets, so initEvents must run first. The back
 * and search buttons move through PanelManage's view stack instead of starting activities
 * themselves. Four specific cid groups get a LivePagersFragment, and every other cid gets an
 * AssertPagersFragment.
 */
package com.nornezo.xinjiang;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.buriedpoint.api.MobclickAgent;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unicom.idiandian.R;
import com.nornezo.sdk.models.item.FilterInfo;
import com.nornezo.xinjiang.components.CategoryPopupView;
import com.nornezo.xinjiang.fragment.AssertPagersFragment;
import com.nornezo.xinjiang.fragment.LivePagersFragment;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.MyLog;

import java.util.HashMap;
import java.util.Map;

public class AssertListActivity extends RootFragmentActivity{
	
	@ViewInject(R.id.live_back)
	private ImageView back = null;
	
	@ViewInject(R.id.top_name)
	private TextView topName = null;
	
	//弹窗
	@ViewInject(R.id.top_layout)
	LinearLayout topLayout = null;
	
	@ViewInject(R.id.imgvSanjiaoxing)
	ImageView imgvSanjiaoxing = null;
	
	
	
	@ViewInject(R.id.live_search)
	private ImageView search = null;
	CategoryPopupView popupView = null;
	
	private int mPopCategoryIndex = 0;
	
	private int currIndex = 0;// 当前页卡编号
	private int bottomLineWidth;// 底部动画线的宽度
	private int offset = 0;// 动画图片偏移量
	private int position_one=0;
	private int position_two=0;
	private String filterStr = "time";
	private String type = "";
	private String area = "";
	private String year = "";
	private Map<String,String> filterMap = new HashMap<String,String>();
	
	String mCid = "96";
	public static final int TYPE_TU_WEN_CHANNEL = 1;
	public static final int TYPE_TU_WEN_LIST = 2;
	public static final int TYPE_VIDEO_LIST = 3;
	private Resources resources;
	private Context context;
	
	LivePagersFragment mLiveFragment;
	AssertPagersFragment mAssertFragment;
	private FragmentManager mFragManager;
	@ViewInject(R.id.layout03)
	RelativeLayout layout03;
	
	FilterInfo mFilterInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_assert_list);
		context = this;
		// Fills the @ViewInject fields from the layout just set. It has to come after
		// setContentView and before initEvents, or back and search would still be null when their
		// listeners are attached.
		ViewUtils.inject(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Both branches assign mCid, so the "96" initializer never reaches initDatas or
		// setFragment.
		if (getIntent().hasExtra("CID"))
		{
			mCid = getIntent().getStringExtra("CID");
		} else
		{
			mCid = "1000664";
		}
		initViews();
		initEvents();
		initDatas();
		setFragment();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		MyLog.e("onRestoreInstanceState");
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		MyLog.e("onRetainCustomNonConfigurationInstance");
		return super.onRetainCustomNonConfigurationInstance();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_AssertList;
	}
	
	protected void initViews()
	{
	}
	
	protected void initEvents()
	{
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PanelManage.getInstance().PopView(null);
			}
		});
		
		// Stored for setFragment, which onCreate calls only after this method has run.
		mFragManager = this.getSupportFragmentManager();		
	}
	
	/**
	 * Looks up the category for mCid and retries with "1000664" if the first lookup returns null.
	 * The title text and mPopCategoryIndex change only when the category found has a non-null
	 * name.
	 */
	private void initDatas() {
		if (topName != null){
			CategoryDO category = null;
			if (mCid != null && mCid.length() > 0) {
				category = Constants.getCategory(null, mCid, null);
			}
			if (category == null) {
				category = Constants.getCategory(null, "1000664", null);
			}
			
			if (category.name != null)
			{
				topName.setText(category.name);
				mPopCategoryIndex = category.index;
			}
		}
	}

	/**
	 * 设置Fragment
	 */
	public void setFragment() 
	{
		FragmentTransaction transaction = mFragManager.beginTransaction();
		
		// Clears the whole back stack, including the bottom entry, so the replace below starts
		// from an empty stack.
		mFragManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    
		// The cid picks the fragment type and the second newInstance argument: "1000523" gets 1,
		// "1000664" gets none, "1000652", "1000661" or "1000651" get 3, and "1000525" gets 2.
		// Nulling the other type's field makes the next switch build a fresh instance of that
		// type.
		if(mCid.equals("1000523")){
			// An existing live fragment is reused as it is and is not given the new cid, while an
			// existing asset fragment gets it through refleshData below.
			if (mLiveFragment == null){
				mLiveFragment = LivePagersFragment.newInstance(mCid, 1);
			}
			transaction.replace(R.id.content, mLiveFragment);
			mAssertFragment = null;
		}
		else if (mCid.equals("1000664")){
			if (mLiveFragment == null){
				mLiveFragment = LivePagersFragment.newInstance(mCid);
			}
			transaction.replace(R.id.content, mLiveFragment);
			mAssertFragment = null;
		}
		else if(mCid.equals("1000652") || mCid.equals("1000661") || mCid.equals("1000651")){
			if (mLiveFragment == null){
				mLiveFragment = LivePagersFragment.newInstance(mCid, 3);
			}
			transaction.replace(R.id.content, mLiveFragment);
			mAssertFragment = null;
		}
		else if(mCid.equals("1000525")){
			if (mLiveFragment == null){
				mLiveFragment = LivePagersFragment.newInstance(mCid, 2);
			}
			transaction.replace(R.id.content, mLiveFragment);
			mAssertFragment = null;
		} else {
			if (mAssertFragment == null) {
				mAssertFragment = AssertPagersFragment.newInstance(mCid);
			} else
			{
				mAssertFragment.refleshData(mCid);
			}
			transaction.replace(R.id.content, mAssertFragment);
			mLiveFragment = null;
		}

		// commit only schedules the transaction, so the fragment is attached on a later pass of
		// the main thread, not at this line.
		transaction.commit();
		
	}
	
	
	
}
