/*
 * Shows a grid of one folder's child folders or content entries, fetched from a catalog service.
 * The factory methods put the folder and either a category id or a mode into the arguments, and
 * onCreateView reads them. initData then sends an XML POST through getTask, or reuses lists
 * already passed to setData. The reply callback parses the XML, drops hidden folders and hands the
 * result to setData, which rebuilds the adapter. mType decides which query is sent and which panel
 * a tapped item opens.
 */
package com.nornezo.xinjiang.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.buriedpoint.api.MobclickAgent;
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
import com.nornezo.xinjiang.adapter.LiveItemAdapter;
import com.nornezo.xinjiang.bean.AsyncTaskUtil;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.components.MyProgressDialog;
import com.nornezo.xinjiang.model.CategoryDO;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * @Description 直播二级列表界面
 */
public class LiveListFragment extends Fragment{
	private static final String TAG = "LiveListFragment";
	Context context;
	/**
	 * 列表控件
	 */
	GridView mGridSeries;
	/**
	 * 空白区域
	 */
	View mEmptyView;
	/**
	 * 传入的栏目数据
	 */
	Folder mData;
	/**
	 * 列表数据
	 */
	ContentListBean mList;
	/**
	 * 列表
	 */
	List<Content>  mDatasList;
	List<Folder> mFolderList;
	/**
	 * 适配器
	 */
	LiveItemAdapter mAdapter;
	/**
	 * 分类id
	 */
	String mCid=null;
	
	/**
	 * 分类数据结构
	 */
	CategoryDO mCategoryType;
	
	
	/**
	 * 图片样式
	 */
	int mImageType=1;
	
	/**
	 * 分页类型
	 */
	int mType;
	
	String mKey;
	
	/**
	 * Builds a fragment in content mode: with no TYPE argument mType stays 0, and the CID argument
	 * selects a category whose show_list_type sets mImageType.
	 */
	public static LiveListFragment newInstance(Folder data,String cid){
		LiveListFragment fragment=new LiveListFragment();
		Bundle args=new Bundle();
		args.putSerializable("DATA", data);
		args.putString("CID", cid);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Builds a fragment without a CID, so mCid stays null; passing 1 selects folder mode, and any
	 * other value sends the content query.
	 */
	public static LiveListFragment newInstance(Folder data,int type){
		LiveListFragment fragment=new LiveListFragment();
		Bundle args=new Bundle();
		args.putSerializable("DATA", data);
		args.putInt("TYPE", type);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container no view is returned, and neither initData nor initEvent runs.
		if(container==null){
			return null;
		}
		context=getActivity();
		View view=inflater.inflate(R.layout.fragment_live_list, null);
		mGridSeries=(GridView) view.findViewById(R.id.grid_series);
		mEmptyView=view.findViewById(R.id.empty_view);
		if(getArguments()!=null){
			if(getArguments().containsKey("DATA")){
				mData=(Folder) getArguments().getSerializable("DATA");
			}
			if(getArguments().containsKey("TYPE")){
				mType=getArguments().getInt("TYPE");
				//获取数据类型
			}
			if(getArguments().containsKey("CID")){
				mCid=getArguments().getString("CID");
				// Only here is mCategoryType set; it and mImageType keep their defaults when no
				// CID is given.
				mCategoryType=Constants.getCategory(null, mCid, null);				
				mImageType=mCategoryType.show_list_type;
			}
		}
		// initData must follow the argument reads because it branches on mType and mData, and
		// initEvent needs mGridSeries already found.
		initData();
		initEvent();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initData() {
		// The empty view shows while the grid has no adapter or an empty one, which covers the
		// wait for the reply and a reply with no content.
		mGridSeries.setEmptyView(mEmptyView);
		if(mType==1){
			if(mData!=null){
				// The code of mData keys the query, so the reply fills the grid with that folder's
				// children.
				String request=RequestAndParserXml.requestFactory("RELATIVE_FOLDER_QUERY",mData.getCode(),"wasu", null, null, null, null, null);
				getTask get=new getTask(request,mType);
				AsyncTaskUtil.startTaskWithString(get);
			}else if(mFolderList!=null){
				setData(null,mFolderList);
			}
		}else{
			if(mData!=null){
				// The one-argument task leaves its type at 0, so the reply takes the content
				// branch.
				String request=RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY",mData.getCode(),"wasu", null, null, "1", "20", null);
				getTask get=new getTask(request);
				AsyncTaskUtil.startTaskWithString(get);
			}else if(mDatasList!=null){
				setData(mDatasList,null);
			}
		}
	}
	
	/**
	 * 设置数据
	 * @param datas
	 */
	public void setData(List<Content> datas,List<Folder> folders){
		// The lists are kept so initData can show them again; the adapter is attached only if the
		// grid exists, so a call before onCreateView just stores them.
		mDatasList=datas;
		mFolderList=folders;
		mAdapter=new LiveItemAdapter(context, datas, folders);
		if(mGridSeries!=null){
			mGridSeries.setAdapter(mAdapter);
		}
	}

	private void initEvent() {
		mGridSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Bundle bd=new Bundle();
				// The item type must follow mType: Folder objects in folder mode, Content objects
				// otherwise, matching what setData received. A list handed in through setData may
				// have no mData.
				if(mType==1){
					Folder folder=(Folder) mAdapter.getItem(position);
					bd.putSerializable("DETAIL", folder);
					MobclickAgent.onFolderClick(context,mData==null?null:mData.getCode(), folder.getCode(),
							folder.getName());
					// These two folder codes open the video news panel with the parent codes of
					// both folders; every other folder opens the text news panel.
					if("1000670".equals(folder.getCode())||"1000671".equals(folder.getCode())){
						bd.putString("CID", mData==null?null:mData.getParent_folder_code());
						bd.putString("parent_folder_code", folder.getParent_folder_code());
						PanelManage.getInstance().PushView(PanelInfo.ID_VIDEO_NEWS, bd);
					}else{
						PanelManage.getInstance().PushView(PanelInfo.ID_ALL_TEXT_NEWS, bd);
					}
					
				}else{
					Content content=(Content) mAdapter.getItem(position);
					if(mData!=null){
						bd.putString("parent_folder_code", mData.getParent_folder_code());
					}
					// The category is looked up again from mCid, which is null for fragments built
					// with a type.
					bd.putSerializable("DATA",Constants.getCategory(null, mCid, null));
					if(mData!=null){
						bd.putSerializable("FOLDER", mData);
					}
					bd.putSerializable("DETAIL", content);
					PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
				}
			}
		});
	}

	
	/**
	 * One task sends one POST; its type, fixed at construction, chooses how the reply is parsed.
	 */
	class getTask extends AsyncTask<String, Void, Void>{
		
		private String request=null;
		private int type;

		public getTask(String req,int type){
			request =req;
			this.type=type;
		}
		
		public getTask(String req){
			request =req;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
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
				// The XML from requestFactory becomes the body; if encoding fails the body stays
				// unset and the POST is still sent.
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
								// Type 1 reads the reply as a folder list; any other type reads it
								// as a content list.
								switch (type) {
								case 1:
									ArrayList<Folder> folders = new ArrayList<Folder>();
									RequestAndParserXml.parserFolderXml(result,folders);
									// 去掉不可见的栏目
									for(int i=0;i<folders.size();i++){
										if(folders.get(i).getVisible().equals("0")){
											folders.remove(i);
											// Stepping i back after a removal rechecks the element
											// that shifted into index i; hidden entries at 0 and 1
											// are then both removed.
											i--;
										}
									}
									setData(null,folders);
									break;

								default:
									mList=new ContentListBean();
									RequestAndParserXml.parserContentXml(result,mList);
									// An empty or missing content list leaves the grid as it was,
									// so the empty view stays.
									if(mList.getContentList()!=null&&mList.getContentList().size()>0){
										List<Content> contents=mList.getContentList();
										setData(contents,null);
									}
									break;
								}
								
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed request only closes the dialog; the grid keeps what it
							// showed.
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
