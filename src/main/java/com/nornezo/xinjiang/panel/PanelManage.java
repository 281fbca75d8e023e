/*
 * Keeps an ordered list of live panels, with the last entry treated as the current screen, and
 * navigates between screens by panel ID. An ID is resolved to an Activity class name through a
 * fixed table. The top activity then starts the next one through an explicit intent, and a slide
 * animation is applied through reflection. Entries enter the list only through bindPanel;
 * RemovePanel and the pop, replace and stack methods take them out. Popping a lone main panel
 * leads to a two-press exit that ends the process.
 */
package com.nornezo.xinjiang.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unicom.idiandian.R;
import com.nornezo.xinjiang.BannerPlayActivity;
import com.nornezo.xinjiang.BannerWebActivity;
import com.nornezo.xinjiang.OrderActivity;
import com.nornezo.xinjiang.PassWordActivity;
import com.nornezo.xinjiang.ShareActivity;
import com.nornezo.xinjiang.TabActivity;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.ShowMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PanelManage {

	public static final String Bundle_Key = "finishdata";
	private static PanelManage panelmgr=null;
	/**
	 * One shared instance for the whole process; synchronized so two first callers cannot each
	 * create their own list.
	 */
	public  static synchronized PanelManage getInstance(){
	
		if(panelmgr == null){
			
			panelmgr = new PanelManage();
			
		}
		
		return panelmgr;
	}
	
	/**
	 * True during the two-second window after the first exit request; a second request inside that
	 * window ends the process.
	 */
	private boolean isExiting=false;
	private Timer exitTimer=null;
	private TimerTask task=null;

	/**
	 * Two-step exit: the first call shows a toast and opens a 2000 ms window; a call inside it
	 * finishes the top activity and kills the process. Example: calls at t=0 and t=1.5 s exit, but
	 * calls at t=0 and t=2.5 s only show the toast twice.
	 */
	public void RequestExit(){
		
		// The timer is created once and reused, so every window is scheduled on the same
		// background thread.
		if(exitTimer==null)
			exitTimer = new Timer();
		
		if(!isExiting){
			isExiting=true;
			
			ShowMessage.TostMsg(Constants.EXITING_TXT);
			task=new TimerTask(){
				
				@Override
				public void run() {
					
					// Runs on the timer thread and reopens the window, so the next request starts
					// over with a toast.
					isExiting=false;
				}
			};
			
			try {
				// Any scheduling failure is only printed, so isExiting stays true until something
				// else resets it.
				exitTimer.schedule(task, 2000);
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
		}else{
			
			
			Constants.isAppOpening=false;
			
			MyLog.Loge(getClass().getName(), "finish exit");
			// The top activity is finished before the process is killed.
			getLastWyActivity().finish();
			 android.os.Process.killProcess(android.os.Process.myPid());
		}
			
		
	}
	
	

	protected PanelManage(){
		
		panelcontext =new ArrayList<Panel>();
		
	}

	/**
	 * Insertion order is stack order: index 0 is the oldest bound panel, and the last index is the
	 * current screen.
	 */
	private ArrayList<Panel> panelcontext=null;
														// 保存已激活的Panel
	
	private PanelInfo[] panelInfolist = 
		{

			new PanelInfo(PanelInfo.ID_Main,TabActivity.class.getName()),
			new PanelInfo(PanelInfo.ID_Live, "com.nornezo.xinjiang.LiveActivity"),
			new PanelInfo(PanelInfo.ID_Series, "com.nornezo.xinjiang.SeriesActivity"),
			new PanelInfo(PanelInfo.ID_History, "com.nornezo.xinjiang.HistoryActivity"),
			new PanelInfo(PanelInfo.ID_TvDetail, "com.nornezo.xinjiang.TVDetailActivity"),
			new PanelInfo(PanelInfo.ID_LiveDetail, "com.nornezo.xinjiang.LiveDetailActivity"),
			
			
			
			new PanelInfo(PanelInfo.ID_AmuseDetail, "com.nornezo.xinjiang.AmuseDetailActivity"),
			new PanelInfo(PanelInfo.ID_FilmDetail, "com.nornezo.xinjiang.FilmDetailActivity"),
			new PanelInfo(PanelInfo.ID_InfoDetail, "com.nornezo.xinjiang.InfoDetailActivity"),
			
			new PanelInfo(PanelInfo.ID_Amuse, "com.nornezo.xinjiang.AmuseActivity"),
			new PanelInfo(PanelInfo.ID_Film, "com.nornezo.xinjiang.FilmActivity"),
			new PanelInfo(PanelInfo.ID_Animation, "com.nornezo.xinjiang.AnimationActivity"),
			new PanelInfo(PanelInfo.ID_Info, "com.nornezo.xinjiang.InfoActivity"),
			new PanelInfo(PanelInfo.ID_AnimDetail, "com.nornezo.xinjiang.AnimationDetailActivity"),
			
			new PanelInfo(PanelInfo.ID_Web, "com.nornezo.xinjiang.WebActivity"),
			new PanelInfo(PanelInfo.ID_Search, "com.nornezo.xinjiang.SearchActivity"),
			new PanelInfo(PanelInfo.ID_SearchMore, "com.nornezo.xinjiang.SearchMoreActivity"),
			new PanelInfo(PanelInfo.ID_LocalMore, "com.nornezo.xinjiang.LocalMoreActivity"),
			
			new PanelInfo(PanelInfo.ID_Variety, "com.nornezo.xinjiang.VarietyActivity"),
			new PanelInfo(PanelInfo.ID_VarietyDetail, "com.nornezo.xinjiang.VarietyDetailActivity"),
			
			new PanelInfo(PanelInfo.ID_PlayHistory, "com.nornezo.xinjiang.PlayHistoryActivity"),
			new PanelInfo(PanelInfo.ID_Local, "com.nornezo.xinjiang.LocalActivity"),
			new PanelInfo(PanelInfo.ID_Player, "com.nornezo.xinjiang.WasuDetailPlayerActivity"),
			new PanelInfo(PanelInfo.ID_SETTING, "com.nornezo.xinjiang.SettingActivity"),
			new PanelInfo(PanelInfo.ID_ABOUT, "com.nornezo.xinjiang.AboutActivity"),
			
			new PanelInfo(PanelInfo.ID_LOGIN, "com.nornezo.xinjiang.Login2Activity"),
			new PanelInfo(PanelInfo.ID_AssertList, "com.nornezo.xinjiang.AssertListActivity"),
			new PanelInfo(PanelInfo.ID_ALL_TEXT_NEWS, "com.nornezo.xinjiang.NewsListActivity"),
			new PanelInfo(PanelInfo.ID_NEWS_DETAIL, "com.nornezo.xinjiang.NewsDetailActivity"),
			new PanelInfo(PanelInfo.ID_FORGET_PASS, "com.nornezo.xinjiang.ForgetPassActivity"),
			new PanelInfo(PanelInfo.ID_VIDEO_NEWS, "com.nornezo.xinjiang.NewsVideoListActivity"), 
			new PanelInfo(PanelInfo.ID_ORDER_LIST, OrderActivity.class.getName()),
			new PanelInfo(PanelInfo.ID_BANNER_WEB, BannerWebActivity.class.getName()),
			new PanelInfo(PanelInfo.ID_BANNER_PLAY, BannerPlayActivity.class.getName()),
			new PanelInfo(PanelInfo.ID_PassWord, PassWordActivity.class.getName()),
			new PanelInfo(PanelInfo.ID_SHARE, ShareActivity.class.getName())
		};
	/**
	 * Returns an empty string for an unknown ID; every navigation method checks for it and returns
	 * without doing anything.
	 */
	private String GetClassName(int panelid){
		
		for(PanelInfo  item:panelInfolist){
			
			if(item.panelid==panelid)
				return item.panelname;
		}
		
		return "";
	}
	
	
	/**
	 * Linear scan that returns the oldest bound panel with this ID, or null if none is bound.
	 */
	public Panel getPanel(int panelid){
		
		for(Panel panel:panelcontext){
			
			if(panel.getPanelID()==panelid){
				return panel;
			}
		}
		return null;
	} 

	/**
	 * Returns the current top activity, or null, with a log line, when no panel is bound.
	 */
	public Activity getLastWyActivity() {
		
		Activity activity=null;
		if(panelcontext.size()>=1){
			activity=panelcontext.get(panelcontext.size()-1).getActivity();
			
		}else{
			
			MyLog.Loge(getClass().getName(), "panelcontext size");
		}
		return activity;
	}
	
	/**
	 * Starts the target screen from the top activity, finishes that activity, and forgets every
	 * tracked panel. Only the top activity is finished. Lower panels are just dropped from the
	 * list, leaving it empty until the next bindPanel.
	 */
	public void ReplaceView(int panelid,Bundle data){
		String classname=GetClassName(panelid);
		if(classname.length()<=0)
			return;
		// Assumes at least one bound panel; on an empty list, get(-1) throws
		// IndexOutOfBoundsException.
		Activity temp = panelcontext.get(panelcontext.size()-1).getActivity();
		Intent intent = new Intent();
		try {
			
			// A class lookup failure is only printed, and the intent is still started without a
			// target class.
			intent.setClass(temp,Class.forName(GetClassName(panelid)));
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		if(data!=null)
			intent.putExtras(data);
		
		// The list is cleared before startActivity, so the new screen's bindPanel lands in an
		// empty list.
		panelcontext.clear();
		temp.startActivity(intent);
		overridePendingTransition(temp, R.anim.push_left_in, R.anim.push_left_out);
		temp.finish();
	}
	/**
	 * Starts the target screen from the top activity but does not add it to the list. With an
	 * empty list, nothing is started.
	 */
	public void PushView(int panelid,Bundle data){
		String classname=GetClassName(panelid);
		MyLog.Loge("PushView", classname);
		if(classname.length()<=0)
			return;
		Activity temp=null;
		int size=panelcontext.size()-1;
		// Clamps the index to 0. Example: size 1 gives index 0; size 0 also gives 0, but the size
		// check below then skips everything.
		if(size<=0){
			size=0;
		}
		if(panelcontext.size()>0){
			temp = panelcontext.get(size).getActivity();
			MyLog.Loge("curActivity", temp.getClass().getName());
			Intent intent = new Intent();
			try {
				intent.setClass(temp,Class.forName(GetClassName(panelid)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(data!=null)
				intent.putExtras(data);
			temp.startActivity(intent);
			// Applied right after startActivity, so the slide animation replaces the default
			// transition for this start.
			overridePendingTransition(temp, R.anim.push_left_in, R.anim.push_left_out);
		}
		
	}

	/**
	 * 
	 * @param showmode : R.anim.push_bottom_out
	 */
	public void PushView(int panelid,Bundle data ,int showmode){
		
		String classname=GetClassName(panelid);
		MyLog.Loge("PushView", classname);
		if(classname.length()<=0)
			return;
		Activity temp = panelcontext.get(panelcontext.size()-1).getActivity();
		MyLog.Loge("curActivity", temp.getClass().getName());
		Intent intent = new Intent();
		try {
			
			intent.setClass(temp,Class.forName(GetClassName(panelid)));
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		if(data!=null)
			intent.putExtras(data);
		temp.startActivity(intent);
		MyLog.Loge("PanelManage:PushView_anim", showmode+ "");
		// Example: push_right_in animates only the entering screen, because exit 0 means no exit
		// animation. Any value not listed keeps the default transition.
		switch (showmode) {
		case R.anim.push_bottom_in:
			overridePendingTransition(temp, R.anim.push_bottom_in, R.anim.push_bottom_out);
			break;
		case R.anim.push_left_in:
			overridePendingTransition(temp, R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.anim.push_right_in:
			overridePendingTransition(temp, R.anim.push_right_in, 0);
			break;
		case R.anim.push_bottom_out:
			overridePendingTransition(temp, R.anim.push_bottom_out, 0);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Starts the screen with request code 0, so the top activity receives the finishing screen's
	 * result in onActivityResult.
	 */
	public void PushViewForResult(int panelid,Bundle data){
		
		String classname=GetClassName(panelid);
		if(classname.length()<=0)
			return;
		Activity temp = panelcontext.get(panelcontext.size()-1).getActivity();
		Intent intent = new Intent();
		try {
			
			intent.setClass(temp,Class.forName(GetClassName(panelid)));
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		if(data!=null)
			intent.putExtras(data);
		temp.startActivityForResult(intent, 0);

		overridePendingTransition(temp, R.anim.push_left_in, R.anim.push_left_out);
		
		
		
	}

	/**
	 * Returns to the oldest bound panel with this ID by finishing everything above it, or pushes a
	 * new screen if none is found. If the match is already on top, nothing happens.
	 */
	public void PushViewFromStack(int panelid,Bundle data){
		int i=0;
		Panel findpanel=null;
		
		for(i=0;i<panelcontext.size();i++){
			findpanel=panelcontext.get(i);
			if(findpanel.getPanelID()==panelid){
				break;
				
			}else
				findpanel=null;
		}
		
		if(findpanel==null){
			
			PushView(panelid,data);
		}else{
			MyLog.Loge(getClass().getName(), "i="+i+"size="+panelcontext.size());
			if(i>=0&&i<panelcontext.size()-1){
				
				// Walks down from the top to index i+2, so each remove(j) never shifts an index
				// still to be visited. Example: size 5 and i=1 finish and remove indices 4 and 3,
				// leaving index 2 as top.
				for(int j=panelcontext.size()-1;j>i+1;j--){
					
					panelcontext.get(j).getActivity().finish();
					panelcontext.remove(j);
				}
				// The one remaining panel above the target gets the result data and the animation.
				Activity temp=getLastWyActivity();
				if(data!=null){
					Intent intent=new Intent(); 
					intent.putExtras(data);
					// Result code 0, unlike PopView(Bundle), which sends RESULT_OK.
					temp.setResult(0, intent);
				}
				temp.finish();

				overridePendingTransition(temp, R.anim.push_left_in, R.anim.push_left_out);
				// remove(Object) matches by equals, so the entry only leaves the list if the panel
				// and its activity are the same object.
				panelcontext.remove(temp);
				
			}
		}
		 
	}

	/**
	 * Goes back one screen with a caller-chosen animation. Two or more panels finish the top one.
	 * A lone main panel asks to exit, and a lone other panel is replaced by a new main screen.
	 */
	public void PopView(Bundle data,int showmode){
		MyLog.Loge(getClass().getName(), "PopView(Bundle bundle)");
		 if (panelcontext.size() >= 2){
			 
			 Activity temp = panelcontext.get(panelcontext.size() - 1).getActivity();
			
			 if(data!=null){
				 Intent intent = new Intent();
				 intent.putExtras(data);
				 temp.setResult(0, intent);
			 }
			 panelcontext.remove(temp);
			 temp.finish();
			 // Only push_bottom_in and push_left_in are mapped here; any other showmode leaves the
			 // default transition.
			 switch (showmode) {
				case R.anim.push_bottom_in:
					overridePendingTransition(temp, R.anim.push_bottom_in, R.anim.push_bottom_out);
					break;
				case R.anim.push_left_in:
					overridePendingTransition(temp, R.anim.push_left_in, R.anim.push_left_out);
					break;
				default:
					break;
				}
		 }else if(panelcontext.size()==1){
			 if(panelcontext.get(0).getPanelID() == PanelInfo.ID_Main){
				
				 
				 // Routes into the two-press exit, so one back press from the main screen only
				 // shows the toast.
				 RequestExit();
			 }else{
				 
				 // The main screen must be started before the lone activity is finished, because
				 // that activity is the context that starts it.
				 PushView(PanelInfo.ID_Main,data);
				 Activity temp = panelcontext.get(0).getActivity();
				 temp.finish();
				 panelcontext.remove(temp);
			 }
		 }else{
			 
			 PushView(PanelInfo.ID_Main,data);
		 }
	}
	
	/**
	 * Goes back one screen like PopView(Bundle, int), but always returns RESULT_OK with the data
	 * and always slides to the right.
	 */
	public void PopView(Bundle data){
		MyLog.Loge(getClass().getName(), "PopView(Bundle bundle)"+panelcontext.size());
		 if (panelcontext.size() >= 2){
			 
			 Activity temp = panelcontext.get(panelcontext.size() - 1).getActivity();
			
			 if(data!=null){
				 Intent intent = new Intent();
				 intent.putExtras(data);
				 temp.setResult(Activity.RESULT_OK, intent);
			 }
			 temp.finish();
			 panelcontext.remove(temp);
			 overridePendingTransition(temp, R.anim.push_right_in, R.anim.push_right_out3);
		 }else if(panelcontext.size()==1){
			 if(panelcontext.get(0).getPanelID() == PanelInfo.ID_Main){
				 
				 //退出
				 RequestExit();
			 }else{
				 
				 PushView(PanelInfo.ID_Main,data);
				 Activity temp = panelcontext.get(0).getActivity();
				 temp.finish();
				 panelcontext.remove(temp);
			 }
		 }else{
			 
			 PushView(PanelInfo.ID_Main,data);
		 }
	}

	/**
	 * Looks up the public overridePendingTransition(int, int) on the runtime class and calls it.
	 * Any lookup or invocation error is printed and the default transition stays.
	 */
	private void overridePendingTransition(Activity a,int inanimid,
			int outanimid) {
		Class activityClass = a.getClass();
		try {
			Method method = activityClass.getMethod("overridePendingTransition", new Class[]{int.class,int.class});
			method.invoke(a, new Object[]{inanimid,outanimid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the panel as the new top unless it is already tracked; a second bind does not move it
	 * to the top.
	 */
	public void bindPanel(Panel panel) {
		if (!panelcontext.contains(panel)) {
			panelcontext.add(panel);
		}
	}

	/**
	 * Ignores null and untracked panels; otherwise drops the panel from the list and finishes its
	 * activity.
	 */
	public void RemovePanel(Panel panel) {
		if (panel != null) {
			if (panelcontext.contains(panel)) {
				panelcontext.remove(panel);
				panel.getActivity().finish();
			}
		}
	}
	
}
