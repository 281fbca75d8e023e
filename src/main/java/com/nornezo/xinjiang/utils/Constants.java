/*
 * Holds app-wide static configuration plus global fields that other code reads and writes.
 * setCategory rebuilds categoryMainList from server folders, and getCategory and
 * getCategoryForContent search that list and hand back copies. So those lookups return null until
 * setCategory has filled the list. folderMainList is a fixed table filled once at class load, and
 * getFolder searches it and returns the shared entries themselves.
 */
package com.nornezo.xinjiang.utils;

import com.lidroid.xutils.HttpUtils;
import com.unicom.idiandian.R;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.xinjiang.model.CategoryDO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Constants {
	
	public static final String CHANNEL_URL= "http://service.example/WsFace/http/extendedVersionOrder.do";
	
	public static final String CHANNEL_CODE="YOUR_CHANNEL_CODE";
	public static final String CHANNEL_KEY="YOUR_CHANNEL_KEY";

	/**
	 * USER_AGENT_KEY is the header name and USER_AGENT_NAME the value paired with it.
	 */
	public static final String USER_AGENT_NAME   = "wasutv_player";
	public static final String USER_AGENT_KEY    = "User-Agent";
	public static final String LOGIN_DESCRIPTOR  = "com.umeng.login";   //umeng-登陆
	public static final String SHARE_DESCRIPTOR  = "com.umeng.share";   //umeng-分享
	public static final String KEY_Preference = "wasu_player_key";
	public static final String CLIENT_SRC_NAME   = "vendor.example";
	
	public static final String EXITING_TXT = "再按一次退出";
	
	public static final String M3U8_DOMAIN="http://203.0.113.16";
	public static final String platform_code="1000650";
	
	/**
	 * Version, screen and density values start at zero or empty, and this class never reassigns
	 * them.
	 */
	public static int versionCode=0;
	public static String versionName="";
	
	public static int screen_width=0;
	public static int screen_height=0;
	public static float density=0;
	public static float scaledDensity=0;

	public static boolean isAppOpening=false;
	public static final boolean RELEASE_TYPE=true;
	
	
	public static List<Download> downloads=new ArrayList<Download>();
	
	public static boolean isSwitchOn=false;
	
	/**
	 * Cleared and refilled by setCategory; getCategory walks it in list order.
	 */
	public static List<CategoryDO> categoryMainList=new ArrayList<CategoryDO>();  
	
	/**
	 * One shared client, built with 30*1000, that is 30 000 milliseconds, as its timeout argument.
	 */
	public static HttpUtils httpUtils=new HttpUtils(30*1000);
	public static String baseUrl="";

	
	/**
	 * Maps a numeric code "1" to "19" or its Chinese label to a category in categoryMainList,
	 * passing the label as name and, for some types, a type_name. Because getCategory tests name
	 * and type_name on each item before moving on, "2" returns the first item named 电视剧 or typed
	 * "dsj", whichever comes earlier in the list. An unmatched code, or an empty list, yields
	 * null.
	 */
	public static CategoryDO getCategoryForContent(String contentType){
		CategoryDO cdo=null;
		// A null contentType throws NullPointerException here.
		if(contentType.equals("1")||contentType.equals("电影")){
			cdo=getCategory("电影", null, "dy");
		}else if(contentType.equals("2")||contentType.equals("电视剧")){
			cdo=getCategory("电视剧", null, "dsj");
		}else if(contentType.equals("3")||contentType.equals("电视剧系列")){
			cdo=getCategory("电视剧系列", null, "dsj");
		}else if(contentType.equals("4")||contentType.equals("电视专栏档")){
			cdo=getCategory("电视专栏档", null, "zy");
		}else if(contentType.equals("5")||contentType.equals("直播")){
			cdo=getCategory("直播", null, "zb");
		}else if(contentType.equals("6")||contentType.equals("新闻/资讯")){
			// No type_name is passed for this and the other null cases, so only an exact name
			// match can find them.
			cdo=getCategory("新闻/资讯", null, null);
		}else if(contentType.equals("7")||contentType.equals("栏目")){
			cdo=getCategory("栏目", null, null);
		}else if(contentType.equals("8")||contentType.equals("资讯")){
			cdo=getCategory("资讯", null, null);
		}else if(contentType.equals("9")||contentType.equals("节目单")){
			cdo=getCategory("节目单", null, null);
		}else if(contentType.equals("10")||contentType.equals("音乐")){
			cdo=getCategory("音乐", null, "yy");
		}else if(contentType.equals("11")||contentType.equals("人物")){
			cdo=getCategory("人物", null, null);
		}else if(contentType.equals("12")||contentType.equals("图文")){
			cdo=getCategory("图文", null, null);
		}else if(contentType.equals("13")||contentType.equals("文章")){
			cdo=getCategory("文章", null, null);
		}else if(contentType.equals("14")||contentType.equals("电子书")){
			cdo=getCategory("电子书", null, null);
		}else if(contentType.equals("15")||contentType.equals("专题")){
			cdo=getCategory("专题", null, null);
		}else if(contentType.equals("16")||contentType.equals("游戏")){
			cdo=getCategory("游戏", null, null);
		}else if(contentType.equals("17")||contentType.equals("静态链接")){
			cdo=getCategory("静态链接", null, null);
		}else if(contentType.equals("18")||contentType.equals("微博")){
			cdo=getCategory("微博", null, null);
		}else if(contentType.equals("19")||contentType.equals("电视剧子集")){
			cdo=getCategory("电视剧子集", null, "dsj");
		}
		return cdo;
	}
	
	/**
	 * Rebuilds categoryMainList from the given folders, keeping only those whose getVisible() is
	 * "1". The matched folder code sets type_name, the two show types and both icons. Several
	 * branches then store a different cid than the code they matched. A folder with a null visible
	 * flag throws NullPointerException and leaves the list partly rebuilt.
	 */
	public static void setCategory(ArrayList<Folder> folders){
		if(Constants.categoryMainList.size()>0){
			Constants.categoryMainList.clear();
		}
		// index counts only visible folders, so the input [visible, hidden, visible] gives indexes
		// 0 and 1 with no gap.
		int index=0;
		for (Folder folder : folders) {
			if(folder.getVisible().equals("1")){
				CategoryDO cd=new CategoryDO();
				cd.cid=folder.getCode();
				cd.index=index++;
				cd.name=folder.getName();
				cd.icon_url=folder.getIcon_url();
				// Matching always uses the folder's own code, read again here, so rewriting cd.cid
				// inside a branch does not affect which branch is chosen.
				if(folder.getCode().equals("1000664")){
					cd.type_name="zb";
					cd.show_type=1;
					cd.show_list_type=1;
					cd.iconId=R.drawable.zhibo;
					cd.iconId_y=R.drawable.zhibo;  //竖屏图标设置
				}else if(folder.getCode().equals("1000655")){
					// Example: a folder with code 1000655 is stored with cid 1000681, so
					// getCategory(null, "1000655", null) will not find it afterwards.
					cd.cid="1000681";
					cd.type_name="dsj";
					cd.show_type=2;
					cd.show_list_type=2;
					cd.iconId=R.drawable.dianshiju;
					cd.iconId_y=R.drawable.dianshiju;  //竖屏图标设置
				}else if(folder.getCode().equals("1000654")){
					cd.cid="1000679";
					cd.type_name="dy";
					cd.show_type=2;
					cd.show_list_type=2;
					cd.iconId=R.drawable.dianying;
					cd.iconId_y=R.drawable.dianying;  //竖屏图标设置
				}else if(folder.getCode().equals("1000658")){
					cd.cid="1000687";
					cd.type_name="zy";
					cd.show_type=1;
					cd.show_list_type=2;
					cd.iconId=R.drawable.zongyi;
					cd.iconId_y=R.drawable.zongyi;  //竖屏图标设置
				}else if(folder.getCode().equals("1000656")){
					cd.cid="1000683";
					cd.type_name="wdy";
					cd.show_type=2;
					cd.show_list_type=2;
					cd.iconId=R.drawable.weidianying;
					cd.iconId_y=R.drawable.weidianying;  //竖屏图标设置
				}else if(folder.getCode().equals("1000657")){
					cd.cid="1000684";
					cd.type_name="dm";
					cd.show_type=2;
					cd.show_list_type=2;
					cd.iconId=R.drawable.dongman;
					cd.iconId_y=R.drawable.dongman;  //竖屏图标设置
				}else if(folder.getCode().equals("1000660")){
					cd.cid="1000694";
					cd.type_name="ty";
					cd.show_type=1;
					cd.show_list_type=1;
					cd.iconId=R.drawable.tiyu;
					cd.iconId_y=R.drawable.tiyu;  //竖屏图标设置
				}else if(folder.getCode().equals("1000652")){
					cd.type_name="yl";
					cd.show_type=1;
					cd.show_list_type=1;
					cd.iconId=R.drawable.yule;
					cd.iconId_y=R.drawable.yule;  //竖屏图标设置
				}else if(folder.getCode().equals("1000662")){
					cd.cid="1000700";
					cd.type_name="eg";
					cd.show_type=1;
					cd.show_list_type=1;
					cd.iconId=R.drawable.yuanchuang;
					cd.iconId_y=R.drawable.yuanchuang;  //竖屏图标设置
				}else if(folder.getCode().equals("1000663")){
					cd.cid="1000701";
					cd.type_name="mn";
					cd.show_type=1;
					cd.show_list_type=1;
					cd.iconId=R.drawable.weixiu;
					cd.iconId_y=R.drawable.weixiu;  //竖屏图标设置
				}else if(folder.getCode().equals("1000661")){
					cd.type_name="yy";
					cd.show_type=1;
					cd.show_list_type=1;
					cd.iconId=R.drawable.column_icon_zonghe_n;
					cd.iconId_y=R.drawable.column_icon_zonghe_n;  //竖屏图标设置
				}else if(folder.getCode().equals("1000651")){
					cd.type_name="bdh";
					cd.show_type=1;
					cd.show_list_type=1;
					cd.iconId=R.drawable.zixun;
					cd.iconId_y=R.drawable.zixun;  //竖屏图标设置
				}else{
					cd.type_name=folder.getName();
					cd.show_type=1;
					cd.show_list_type=1;
				}
				categoryMainList.add(cd);
			}
		}
	}
	
	/**
	 * Checks each item in order against name, then cid, then type_name, skipping null arguments.
	 * The first item matching any of them wins. It returns item.copy() rather than the list
	 * element, and null when nothing matches or all three arguments are null.
	 */
	public static CategoryDO getCategory(String name,String cid,String type_name){
		CategoryDO cdo=null;
		for (CategoryDO item : categoryMainList) {
			if(name!=null&&name.equals(item.name)){
				cdo=item.copy();
				break;
			}
			if(cid!=null&&cid.equals(item.cid)){
				cdo=item.copy();
				break;
			}
			if(type_name!=null&&type_name.equals(item.type_name)){
				cdo=item.copy();
				break;
			}
		}
		return cdo;
	}
	
	/**
	 * Must stay declared above the static block, since Java rejects the block's use of a field
	 * declared after it.
	 */
	public static List<Folder> folderMainList=new ArrayList<Folder>();
	static{
		// One variable is reused, but each entry is a new Folder, so the list holds distinct
		// objects.
		Folder fd=null;
		
		fd=new Folder();
		fd.name="电影";
		fd.code="1000684";
		fd.parent_folder_code="1000657";
		folderMainList.add(fd);		
		fd=new Folder();
		fd.name="剧集";
		fd.code="1000685";
		fd.parent_folder_code="1000657";
		folderMainList.add(fd);		
		fd=new Folder();
		fd.name="资讯";
		fd.code="1000686";
		fd.parent_folder_code="1000657";
		folderMainList.add(fd);				
		fd=new Folder();
		fd.name="科学";
		fd.code="1000592";
		fd.parent_folder_code="1000553";
		folderMainList.add(fd);	
		fd=new Folder();
		fd.name="记录";
		fd.code="1000594";
		fd.parent_folder_code="1000553";
		folderMainList.add(fd);	
		fd=new Folder();
		fd.name="生活";
		fd.code="1000611";
		fd.parent_folder_code="1000553";
		folderMainList.add(fd);	
		fd=new Folder();
		fd.name="自然";
		fd.code="1000612";
		fd.parent_folder_code="1000553";
		folderMainList.add(fd);	
		
		//体育
		
		fd=new Folder();
		fd.name="体坛风云";
		fd.code="1000694";
		fd.parent_folder_code="1000660";
		folderMainList.add(fd);	
		
		
		fd=new Folder();
		fd.name="赛事集锦";
		fd.code="1000695";
		fd.parent_folder_code="1000660";
		folderMainList.add(fd);	
		
		fd=new Folder();
		fd.name="电子竞技";
		fd.code="1000696";
		fd.parent_folder_code="1000660";
		folderMainList.add(fd);	
		
		fd=new Folder();
		fd.name="娱乐";
		fd.code="1000687";
		fd.parent_folder_code="1000658";
		folderMainList.add(fd);	
		
		fd=new Folder();
		fd.name="纪实";
		fd.code="1000688";
		// This parent code is the code of the 娱乐 entry in this same table, whereas the other
		// entries point to codes outside it.
		fd.parent_folder_code="1000687";
		folderMainList.add(fd);
	}
	
	/**
	 * Same first-match rule as getCategory, testing name, then code, then parent code for each
	 * entry. It returns the shared list element itself, so a caller that changes its fields
	 * changes the table. A parent-code lookup yields only the first child, e.g. "1000660" gives
	 * 体坛风云.
	 */
	public static Folder getFolder(String name,String code,String parent_code){
		Folder folder=null;
		for (Folder f : folderMainList) {
			if(name!=null&&name.equals(f.name)){
				folder=f;
				break;
			}
			if(code!=null&&code.equals(f.code)){
				folder=f;
				break;
			}
			if(parent_code!=null&&parent_code.equals(f.parent_folder_code)){
				folder=f;
				break;
			}
		}
		return folder;
	}
	
	/**
	 * Re-adding a word already present neither duplicates it nor moves it to the end.
	 */
	public static Set<String> searchHistoryWords=new LinkedHashSet<String>();  //保证顺序，去重
	/**
	 * Device and account identifiers start empty or zero and are only defaults here.
	 */
	public static String androidId="";
	public static String ua="";
	public static String imei="";
	public static String imsi="";
	public static String mac="";
	public static int wasu_channel=0;
	public static String aid="";
	public static String aid2="";
	public static String SecureLIVEID="YOUR_SECURE_LIVE_ID";
	public static String SecureID="YOUR_SECURE_ID";
	
	
	public static boolean isOrder=false;
	public static String userPhone="";
	
}
