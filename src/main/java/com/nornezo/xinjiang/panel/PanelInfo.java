/*
 * Lists the integer panel IDs that PanelManage maps to Activity class names, and defines a small
 * record pairing one ID with one class name. Screens are addressed by these numbers in every
 * navigation call.
 */
package com.nornezo.xinjiang.panel;

public class PanelInfo {
	/**
	 * ID_Main is the fallback that PopView starts when the stack runs out, and a lone main panel
	 * triggers the exit path.
	 */
	public static final int ID_Main = 1; // 首页
	public static final int ID_Live = 2; // 直播
	public static final int ID_Series= 3; // 连续剧
	public static final int ID_History = 4;
	public static final int ID_TvDetail = 5;
	public static final int ID_LiveDetail  = 6;
	public static final int ID_AmuseDetail  = 7;
	public static final int ID_FilmDetail  = 8;
	public static final int ID_InfoDetail  = 9;
	public static final int ID_Amuse  = 10;
	public static final int ID_Animation  = 11;
	public static final int ID_Film  = 12;
	public static final int ID_Info  = 13;
	public static final int ID_AnimDetail  = 14;
	public static final int ID_Web  = 15;
	public static final int ID_Search  = 16;
	public static final int ID_SearchMore  = 17;
	public static final int ID_LocalMore  = 18;
	public static final int ID_Variety  = 20;
	public static final int ID_VarietyDetail  = 21;	
	public static final int ID_PlayHistory  = 23;	
	public static final int ID_Local  = 24;
	public static final int ID_Player  = 25;
	public static final int ID_SETTING  = 26;
	public static final int ID_ABOUT  = 27;
	public static final int ID_LOGIN = 28;
	public static final int ID_AssertList = 29;//缓存列表
	public static final int ID_ALL_TEXT_NEWS= 30;
	public static final int ID_NEWS_DETAIL = 31;
	public static final int ID_FORGET_PASS = 32;
	public static final int ID_VIDEO_NEWS = 33;
	public static final int ID_ORDER_LIST = 34;//点播列表
	public static final int ID_BANNER_WEB = 35;
	public static final int ID_BANNER_PLAY = 36;
	public static final int ID_PassWord = 37;
	public static final int ID_SHARE = 38;
	/**
	 * Compared against Panel.getPanelID() and against the IDs passed to the navigation calls.
	 */
	public int panelid;
	/**
	 * Must be a fully qualified class name, because PanelManage passes it straight to
	 * Class.forName.
	 */
	public String panelname;
	/**
	 * Fields are public and mutable, so the lookup table relies on entries not being changed after
	 * construction.
	 */
	public PanelInfo(int id,String name){
		panelid = id;
		panelname = name;
	}
}
