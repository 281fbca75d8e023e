/*
 * Runs the search screen: a keyword box, a row of recent keywords kept in
 * Constants.searchHistoryWords and saved to preferences, a grid of hot words fetched in the
 * background, and a result list topped by a header of up to three featured items. onCreate wires
 * the listeners, queues a delayed message that opens the keyboard, builds the history rows, starts
 * GetHotWordTask and shows a progress dialog. Network replies and delayed actions come back as
 * Messages to MyHandler, which closes the dialog on every message and then updates the views by
 * message id. Every way of choosing a keyword (typing, a history row or a hot word) ends by
 * pushing the PanelInfo.ID_SearchMore panel with the keyword under "search_name".
 */
package com.nornezo.xinjiang;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.buriedpoint.api.MobclickAgent;
import com.facebook.drawee.view.SimpleDraweeView;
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
import com.nornezo.sdk.models.item.Hotword;
import com.nornezo.xinjiang.adapter.SearchAdapter;
import com.nornezo.xinjiang.adapter.SearchHotAdapter;
import com.nornezo.xinjiang.bean.AsyncTaskUtil;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.components.MyProgressDialog;
import com.nornezo.xinjiang.model.ListAmuseDO;
import com.nornezo.xinjiang.panel.PanelInfo;
import com.nornezo.xinjiang.panel.PanelManage;
import com.nornezo.xinjiang.request.Request;
import com.nornezo.xinjiang.request.builder.SearchSuggestionBuild;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.MyLog;
import com.nornezo.xinjiang.utils.ShowMessage;
import com.nornezo.xinjiang.utils.StatisticsTools;
import com.nornezo.xinjiang.utils.StoragePreference;
import com.nornezo.xinjiang.utils.Tools;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class SearchActivity extends RootActivity {

	@ViewInject(R.id.grid_search_hot)
	private GridView hot_gridview;
	private Context mContext;
	@ViewInject(R.id.search_top)
	private RelativeLayout searchTop;
	@ViewInject(R.id.search_his_ly)
	private LinearLayout searchHisLy;
	@ViewInject(R.id.search_none)
	private LinearLayout searchNone;
	private LayoutInflater inflater = null;
	@ViewInject(R.id.search_input)
	private EditText etSearchInput = null;
	@ViewInject(R.id.btn_back)
	private ImageView btn_back = null;
	@ViewInject(R.id.img_logo)
	private ImageView img_logo = null;
	@ViewInject(R.id.imgvDel)
	private ImageView imgvDel = null;
	@ViewInject(R.id.search_icon)
	private ImageView search_icon = null;
	@ViewInject(R.id.listview_search)
	private ListView listView = null;
	/**
	 * Fetched in onCreate; each use checks for null except the keyboard case in MyHandler, which
	 * is only queued when this was non-null.
	 */
	private InputMethodManager imm = null;
	/**
	 * Created on the first successful result message and reused afterwards through setData, so the
	 * list keeps one adapter for the life of the screen.
	 */
	private SearchAdapter sAdapter = null;

	/**
	 * Width of each of the three header tiles: the screen width less 40dp of margins, split three
	 * ways. For example, on a 1080px screen where 40dp comes to 120px, this is 960 / 3 = 320.
	 */
	private int sixwidth = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 40)) / 3;
	/**
	 * Tile height, 171/318 of the usable width; multiplying before dividing keeps the integer
	 * result close, e.g. 960 * 171 / 318 = 516.
	 */
	private int sixheight = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 40)) * 171 / 318;
	/**
	 * Height of the picture frame inside a tile, 141/318 of the usable width, e.g. 960 * 141 / 318
	 * = 425, which leaves room under it for the title and type text.
	 */
	private int sixsubheight = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 40)) * 141 / 318;
	/**
	 * Shared by all five filter buttons in the result header, giving each a fifth of the screen
	 * width so the five fit on one line.
	 */
	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Constants.screen_width/5, LinearLayout.LayoutParams.MATCH_PARENT);
	/**
	 * Built when the activity is constructed, so it is already there when onCreate queues the
	 * keyboard message and when the hot-word callback posts its reply.
	 */
	private final MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		// Has to run straight after setContentView; all the listener wiring below dereferences the
		// injected views.
		ViewUtils.inject(this);
		mContext=this;
		
		inflater = LayoutInflater.from(this);
		StatisticsTools.sendPgy(this);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Back hides the keyboard first, then pops this panel off the PanelManage stack instead of
		// finishing the activity directly.
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imm != null) {
					imm.hideSoftInputFromInputMethod(
							etSearchInput.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(
							etSearchInput.getWindowToken(), 0);
				}
				PanelManage.getInstance().PopView(null);
			}
		});
		imgvDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the box only; results and history rows already shown stay as they are.
				etSearchInput.setText("");
			}
		});
		search_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				search();
			}
		});
		etSearchInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							android.view.KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							search();
						}
						// Returning false leaves the action unconsumed, so the default editor
						// handling still runs after the search.
						return false;
					}
				});

		// 显示键盘
		if (imm != null) {
			// Delayed by 600 ms so the input has been laid out and can take focus before MyHandler
			// forces the keyboard open.
			mHandler.sendEmptyMessageDelayed(keybord_what, 600);
		}

		// 历史搜索关键字
		Object strs[] = Constants.searchHistoryWords.toArray();
		// The loop walks the history from last to first, so the entry added most recently is shown
		// at the top.
		if (strs != null && strs.length > 0) {
			int leng = strs.length;
			for (int i = leng - 1; i >= 0; i--) {
				final View sub = inflater.inflate(
						R.layout.item_search_history, null);
				TextView txt = (TextView) sub
						.findViewById(R.id.search_his_name);
				final String s=String.valueOf(strs[i]);
				txt.setText(s);
				FrameLayout delete=(FrameLayout) sub.findViewById(R.id.his_delete);
				// The tag holds the raw history entry, so the delete handler can remove it without
				// reading the row's text.
				delete.setTag(strs[i]);
				delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						searchHisLy.removeView(sub);
						delHistory((String)v.getTag());
						// Once only the "clear" row is left (one child), it is dropped too, so no
						// empty history section stays on screen. With two words plus the clear row
						// there are three children: the first delete leaves two, the second leaves
						// one and clears all.
						if(searchHisLy.getChildCount()<=1){
							searchHisLy.removeAllViews();
						}
					}
				});
				sub.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tapped history row searches at once without reordering the history,
						// unlike search(), which moves the word to the newest slot.
						etSearchInput.setText(s);
						Bundle bd = new Bundle();
						bd.putString("search_name", s);
						MobclickAgent.onUserSearch(mContext, s);
						PanelManage.getInstance().PushView(
								PanelInfo.ID_SearchMore, bd);
					}
				});

				searchHisLy.addView(sub);
			}
			final View sub_clear = inflater.inflate(
					R.layout.item_search_history_clear, null);
			TextView txt = (TextView) sub_clear
					.findViewById(R.id.search_his_name);
			txt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					searchHisLy.removeAllViews();
					clearHistory();
					
				}
			});
			// Placed at index leng, that is after every history row, so "clear" is always last.
			searchHisLy.addView(sub_clear,leng);
		}
		// 获取热词
		GetHotWordTask task = new GetHotWordTask(
				RequestAndParserXml.requestFactory2(
						"QUERY_HOTWORD", "10"), 38);
		// The task's reply arrives in MyHandler with message id 38, which the hot-word case
		// handles.
		AsyncTaskUtil.startTaskWithString(task);

		// Closed by the first message MyHandler receives of any id, which may be the delayed
		// keyboard message rather than the hot-word reply.
		MyProgressDialog.display(this);
	}
	
	/**
	 * Runs for the search icon and for the keyboard's search action. Blank or whitespace-only
	 * input only shows a prompt, and nothing is pushed.
	 */
	private void search(){
		if (etSearchInput.getText() == null
				|| etSearchInput.getText().toString().trim().equals("")) {
			ShowMessage.TostMsg("请输入搜索关键字");
		} else {
			if (imm != null) {
				imm.hideSoftInputFromInputMethod(
						etSearchInput.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(etSearchInput.getWindowToken(),
						0);
			}
			
			//搜索成功加入缓存
			addToHistory(etSearchInput.getText().toString().trim());
			
			Bundle bd = new Bundle();
			String keyword = etSearchInput.getText().toString();
			bd.putString("search_name", keyword);
			MobclickAgent.onUserSearch(mContext, keyword);
			PanelManage.getInstance().PushView(
					PanelInfo.ID_SearchMore, bd);
			if (imm != null) {
				imm.hideSoftInputFromInputMethod(
						etSearchInput.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(etSearchInput.getWindowToken(),
						0);
			}
		}
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {

		// Returns false for every key; the panel framework's default handling is left to
		// RootActivity.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getPanelID() {

		return PanelInfo.ID_Search;
	}

	/**
	 * Fills the three header tiles from the first three items of list, or hides the unused titles.
	 * It is called each time a filter button is chosen, so every slot is reset first; otherwise a
	 * shorter list would keep the previous filter's pictures and taps. Only the titles change
	 * visibility, and the type text and picture of an empty slot are just cleared.
	 */
	public void drawHeader(final List<ListAmuseDO> list, View header) {
		LinearLayout one = (LinearLayout) header.findViewById(R.id.search_one);
		LinearLayout two = (LinearLayout) header.findViewById(R.id.search_two);
		LinearLayout three = (LinearLayout) header
				.findViewById(R.id.search_three);
		FrameLayout subone = (FrameLayout) header
				.findViewById(R.id.search_one_sub);
		FrameLayout subtwo = (FrameLayout) header
				.findViewById(R.id.search_two_sub);
		FrameLayout subthree = (FrameLayout) header
				.findViewById(R.id.search_three_sub);
		// The sizes are written into the existing LayoutParams without calling setLayoutParams;
		// they take effect on the next layout pass, which happens when the header is added to the
		// list.
		one.getLayoutParams().width = sixwidth;
		one.getLayoutParams().height = sixheight;
		two.getLayoutParams().width = sixwidth;
		two.getLayoutParams().height = sixheight;
		three.getLayoutParams().width = sixwidth;
		three.getLayoutParams().height = sixheight;
		subone.getLayoutParams().height = sixsubheight;
		subtwo.getLayoutParams().height = sixsubheight;
		subthree.getLayoutParams().height = sixsubheight;

		TextView title1 = (TextView) header.findViewById(R.id.search_one_title);
		TextView type1 = (TextView) header.findViewById(R.id.search_one_type);
		SimpleDraweeView pic1 = (SimpleDraweeView) header.findViewById(R.id.search_one_pic);
		TextView title2 = (TextView) header.findViewById(R.id.search_two_title);
		TextView type2 = (TextView) header.findViewById(R.id.search_two_type);
		SimpleDraweeView pic2 = (SimpleDraweeView) header.findViewById(R.id.search_two_pic);
		TextView title3 = (TextView) header
				.findViewById(R.id.search_three_title);
		TextView type3 = (TextView) header.findViewById(R.id.search_three_type);
		SimpleDraweeView pic3 = (SimpleDraweeView) header.findViewById(R.id.search_three_pic);
		// Clears the text, pictures and taps left by the previously selected filter.
		title1.setText("");
		title2.setText("");
		title3.setText("");
		type1.setText("");
		type2.setText("");
		type3.setText("");
		pic1.setImageBitmap(null);
		pic2.setImageBitmap(null);
		pic3.setImageBitmap(null);
		pic1.setOnClickListener(null);
		pic2.setOnClickListener(null);
		pic3.setOnClickListener(null);
		// Each slot is filled only if the list is long enough. With two items, slots one and two
		// are filled and title3 is hidden by the size >= 3 check; with one item the else branch
		// hides titles two and three.
		if (list != null && list.size() > 0) {
			title1.setText(list.get(0).name);
			title1.setVisibility(View.VISIBLE);
			type1.setText(list.get(0).clas);
			
			pic1.setImageURI( Uri.parse(list.get(0).intropic));
			pic1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is fixed when the listener is made, and the list is read at tap
					// time, so a tap opens whatever sits at that index then.
					ListAmuseDO obj = list.get(0);
					gotoActivity(obj);
				}
			});
			if (list.size() >= 2) {
				title2.setText(list.get(1).name);
				title2.setVisibility(View.VISIBLE);
				type2.setText(list.get(1).clas);
				
				pic2.setImageURI(Uri.parse(list.get(1).intropic));
				pic2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ListAmuseDO obj = list.get(1);
						gotoActivity(obj);

					}
				});
			} else {
				title2.setVisibility(View.GONE);
				title3.setVisibility(View.GONE);
			}

			if (list.size() >= 3) {
				title3.setText(list.get(2).name);
				title3.setVisibility(View.VISIBLE);
				type3.setText(list.get(2).clas);
				
				pic3.setImageURI(Uri.parse(list.get(2).intropic));
				pic3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ListAmuseDO obj = list.get(2);
						gotoActivity(obj);
					}
				});
			} else {
				title3.setVisibility(View.GONE);
			}
		} else {
			title1.setVisibility(View.GONE);
			title2.setVisibility(View.GONE);
			title3.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the player panel for a header item, passing its info URL and a converted asset item.
	 * Each known type adds a different category under "DATA"; a type not in the chain is still
	 * pushed without "DATA", and a null type opens nothing.
	 */
	private void gotoActivity(ListAmuseDO obj) {
		Bundle bd = new Bundle();
		bd.putString("url", obj.info);
		bd.putSerializable("DETAIL", obj.changeToAssetItem());
		if (obj.type != null) {
			if (obj.type.equals("tv")) {
				bd.putSerializable("DATA",
						Constants.getCategory(null, null, "dy"));

			} else if (obj.type.equals("film")) {
				bd.putSerializable("DATA",
						Constants.getCategory(null, null, "zb"));
			} else if (obj.type.equals("cartoon")) {
				bd.putSerializable("DATA",
						Constants.getCategory(null, null, "zy"));
			} else if (obj.type.equals("art")) {
				// Only "art" items also pass their name and picture.
				bd.putString("name", obj.name);
				bd.putString("pic", obj.pic);
				bd.putSerializable("DATA",
						Constants.getCategory(null, null, "jlp"));
			} else if (obj.type.equals("URL_LIVE_LIST") || obj.type.equals("live")) {
				bd.putString("liveurl", obj.info);
				bd.putSerializable("DATA",
						Constants.getCategory(null, "1000664", null));
			} 

			PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
		}
	}

	@Override
	protected void onDestroy() {
		// Hides the keyboard while the input's window token is still valid, before the base class
		// tears the activity down.
		if (imm != null) {
			imm.hideSoftInputFromInputMethod(
					etSearchInput.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etSearchInput.getWindowToken(),
					0);
		}
		super.onDestroy();
	}
	
	/**
	 * Moves name to the newest position in the shared history and saves it. A duplicate is removed
	 * and added again rather than stored twice, and once the size passes five the entry the
	 * iterator yields first is dropped. The whole collection is then written to "s_history" with
	 * each word followed by "~~", so ["a", "b"] is saved as "a~~b~~".
	 */
	private void addToHistory(String name){
		// Removing before adding is what moves a repeated keyword to the end instead of leaving it
		// at its old position.
		if(Constants.searchHistoryWords.contains(name)){
			Constants.searchHistoryWords.remove(name);
		}
		Constants.searchHistoryWords.add(name);
		if(Constants.searchHistoryWords.size()>5){
			Iterator<String> it=Constants.searchHistoryWords.iterator();
			// Only one entry is removed per call, which is enough when each call adds exactly one.
			if(it.hasNext()){
				it.next();
				it.remove();
			}
		}
		StringBuffer names=new StringBuffer();
		for(String str:Constants.searchHistoryWords){
			names.append(str).append("~~");
		}
		StoragePreference.ShareInstance().put("s_history", names.toString());
	}
	
	/**
	 * Removes only the first entry equal to name, then saves the rest in the same "~~" format as
	 * addToHistory.
	 */
	private void delHistory(String name){
		if(Constants.searchHistoryWords!=null){
			Iterator<String> it=Constants.searchHistoryWords.iterator();
			while(it.hasNext()){
				String str=it.next();
				if(str.equals(name)){
					it.remove();
					break;
				}
			}
		}
		StringBuffer names=new StringBuffer();
		for(String str:Constants.searchHistoryWords){
			names.append(str).append("~~");
		}
		StoragePreference.ShareInstance().put("s_history", names.toString());
	}
	
	/**
	 * Empties the shared collection and saves an empty string, which the "~~" format reads as no
	 * words.
	 */
	private void clearHistory(){
		Constants.searchHistoryWords.clear();
		StoragePreference.ShareInstance().put("s_history", "");
	}
	// 获取热词
	class GetHotWordTask extends AsyncTask<String, Void, Void> {

		/**
		 * XML body made by RequestAndParserXml.requestFactory2 before the task starts.
		 */
		private String request;
		/**
		 * Used as Message.what for the reply, so the handler's switch decides how the reply is
		 * parsed.
		 */
		private int type;

		public GetHotWordTask(String req, int what) {
			this.request = req;
			this.type = what;
		}

		@Override
		protected Void doInBackground(String... params) {

			HttpUtils httpUtils = new HttpUtils();

			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("Content-Type", "application/xml");
			try {
				// If encoding fails the trace is printed and the POST is still sent, without a
				// body.
				requestParams.setBodyEntity(new StringEntity(request));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/example_catalog/catalog",
					requestParams,
					new RequestCallBack<Object>() {

						@Override
						public void onFailure(HttpException e, String s) {

						}

						@Override
						public void onSuccess(
								ResponseInfo<Object> responseInfo) {
							// responseInfo.result goes into obj unparsed; MyHandler calls toString
							// on it before parsing the XML.
							Message msg = new Message();
							msg.what = type;
							msg.obj = responseInfo.result;
							mHandler.sendMessage(msg);
						}
					});
			// Returns without waiting; the reply comes back only through the callback above.
			return null;
		}
	}

	// ///////////////////////////////////Handler///////////////////////////////////

	/* 显示软键盘 */
	private final static int keybord_what = 123123;
	/**
	 * Message id of a content search reply; the handler passes its list on to the results panel.
	 */
	private static final int TYPE_SEARCHING = 2;
	/* 搜索建议词---------接口请求 */
	private final static int suggestion_what = 123125;

	/**
	 * Handles every asynchronous event of the screen on the thread that created it. The activity
	 * is held weakly and each message is ignored once it has been collected.
	 */
	private class MyHandler extends Handler {
		private final WeakReference<Context> mActivity;

		public MyHandler(Context activity) {
			mActivity = new WeakReference<Context>(activity);
		}
		/**
		 * Survives between result messages, so a later result or an empty result can remove the
		 * header added by the previous one.
		 */
		private View header;
		@Override
		public void handleMessage(Message msg) {
			final Context activity = mActivity.get();
			if (activity != null) {
				// Closes the dialog for every message id, before the switch runs.
				MyProgressDialog.closeDialog();
				switch (msg.what) {
				// 热词
				case 38:
				case 39:
					// Ids 38 and 39 both carry hot-word XML; the parsed list feeds the grid, and a
					// tap on an item is recorded in history before the search panel opens.
					if (msg.obj != null) {
						final ArrayList<Hotword> list = new ArrayList<Hotword>();
						RequestAndParserXml.parserHotWord(msg.obj.toString(),
								list);
						hot_gridview.setAdapter(new SearchHotAdapter(inflater,
								list));
						hot_gridview
								.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Reads the list captured from this reply, so positions
										// always match the adapter built from it.
										String name = list.get(position)
												.getName();
										//加入缓存
										addToHistory(name);
										MyLog.Loge("search_name---", name);
										etSearchInput.setText(name);
										Bundle bd = new Bundle();
										bd.putString("search_name", name);
										MobclickAgent.onUserSearch(mContext,
												name);
										PanelManage
												.getInstance()
												.PushView(
														PanelInfo.ID_SearchMore,
														bd);
									}
								});
					}

					break;
				case TYPE_SEARCHING:
					// The parsed content list is passed on whole under "filmList"; nothing on this
					// screen shows it.
					if (msg.obj != null) {
						ContentListBean contentListBean = new ContentListBean();
						RequestAndParserXml.parserContentXml(msg.obj.toString(), contentListBean);
						List<Content> contents = contentListBean.getContentList();
						
						Bundle bd = new Bundle();
						bd.putSerializable("filmList",
								(Serializable) contents);
						PanelManage.getInstance().PushView(
								PanelInfo.ID_SearchMore, bd);
					}
					break;
				case keybord_what:
					// SHOW_FORCED keeps the keyboard open even though no touch on the field asked
					// for it.
					imm.showSoftInput(
							((SearchActivity) activity).etSearchInput,
							InputMethodManager.SHOW_FORCED);
					break;
				case suggestion_what:
					// The builder gets this handler, and the request is sent with the current
					// trimmed text as "keyword".
					SearchSuggestionBuild build = new SearchSuggestionBuild(
							mHandler);
					Map<String, Object> body = new HashMap<String, Object>();
					body.put("keyword", etSearchInput.getText().toString()
							.trim());
					Request.getInstance().reuqstData(body,
							0, null, build);
					break;
				case 18:
				case 19:
					if (imm != null) {
						imm.hideSoftInputFromInputMethod(
								etSearchInput.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(
								etSearchInput.getWindowToken(), 0);
					}
					// The result map is used only when arg1 is 10001 and obj is present; any other
					// result takes the empty-state branch below.
					if (msg.arg1 == 10001 && msg.obj != null) {
						final Map<String, Object> map = (Map<String, Object>) msg.obj;
						listView.setVisibility(View.VISIBLE);
						// Removing the old header first keeps repeated searches from stacking
						// headers.
						if(header!=null){
							listView.removeHeaderView(header);
						}
						searchHisLy.setVisibility(View.VISIBLE);
						searchNone.setVisibility(View.GONE);
						if (map.containsKey("topAllList")
								&& map.get("topAllList") != null) {
							// A new header is inflated for each result so its filter listeners
							// capture this reply's map and lists.
							header = inflater.inflate(
									R.layout.search_top, null);
							final List<ListAmuseDO> topAllList = (List<ListAmuseDO>) map
									.get("topAllList");
							final Button filter1=(Button) header.findViewById(R.id.search_filter1);
							final Button filter2=(Button) header.findViewById(R.id.search_filter2);
							final Button filter3=(Button) header.findViewById(R.id.search_filter3);
							final Button filter4=(Button) header.findViewById(R.id.search_filter4);
							final Button filter5=(Button) header.findViewById(R.id.search_filter5);
							filter1.setLayoutParams(params);
							filter2.setLayoutParams(params);
							filter3.setLayoutParams(params);
							filter4.setLayoutParams(params);
							filter5.setLayoutParams(params);
							List<ListAmuseDO> cartoonList = (List<ListAmuseDO>) map
									.get("cartoonList");
							List<ListAmuseDO> tvList = (List<ListAmuseDO>) map
									.get("tvList");
							List<ListAmuseDO> filmList = (List<ListAmuseDO>) map
									.get("filmList");
							List<ListAmuseDO> varietyList = (List<ListAmuseDO>) map
									.get("varietyList");
							// The "all" filter is always shown; each category filter is hidden
							// when its list is null or empty.
							if(tvList == null || tvList.size()==0){
								filter2.setVisibility(View.GONE);
							}
							if(filmList == null || filmList.size()==0){
								filter3.setVisibility(View.GONE);
							}
							if(cartoonList == null || cartoonList.size()==0){
								filter4.setVisibility(View.GONE);
							}
							if(varietyList == null || varietyList.size()==0){
								filter5.setVisibility(View.GONE);
							}
							
							// An empty top list keeps the header off the list and leaves all five
							// filters without listeners.
							if (topAllList.size() > 0) {
								
								filter1.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(
											View v) {
										// Each filter marks itself selected, resets the other
										// four, and redraws the header from its own list, read
										// from the map at tap time.
										filter1.setBackgroundResource(R.drawable.detail_select_bg);
										filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter4.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter5.setBackgroundResource(R.drawable.detail_no_select_bg);
										
										
										((SearchActivity) activity).drawHeader(
												topAllList, header);
									}
								});
								filter2.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(
											View v) {
										filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter2.setBackgroundResource(R.drawable.detail_select_bg);
										filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter4.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter5.setBackgroundResource(R.drawable.detail_no_select_bg);
										
										
										((SearchActivity) activity).drawHeader(
												(List<ListAmuseDO>) map.get("tvList"), header);
									}
								});
								filter3.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(
											View v) {
										filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter3.setBackgroundResource(R.drawable.detail_select_bg);
										filter4.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter5.setBackgroundResource(R.drawable.detail_no_select_bg);
										
										
										((SearchActivity) activity).drawHeader(
												(List<ListAmuseDO>) map.get("filmList"), header);
									}
								});
								filter4.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(
											View v) {
										filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter4.setBackgroundResource(R.drawable.detail_select_bg);
										filter5.setBackgroundResource(R.drawable.detail_no_select_bg);
										
										
										((SearchActivity) activity).drawHeader(
												(List<ListAmuseDO>) map.get("cartoonList"), header);
									}
								});
								filter5.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(
											View v) {
										filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter4.setBackgroundResource(R.drawable.detail_no_select_bg);
										filter5.setBackgroundResource(R.drawable.detail_select_bg);
										
										
										((SearchActivity) activity).drawHeader(
												(List<ListAmuseDO>) map.get("varietyList"), header);
									}
								});
								
								((SearchActivity) activity).drawHeader(
										topAllList, header);
								// The "more" link sends the top list and all four category lists
								// to the search panel, each possibly null.
								LinearLayout search_more_go = (LinearLayout) header
										.findViewById(R.id.search_more_go);
								search_more_go
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Bundle bd = new Bundle();
												bd.putSerializable("topList",
														(Serializable) topAllList);
												bd.putSerializable(
														"filmList",
														(Serializable) map
																.get("filmList"));
												bd.putSerializable(
														"cartoonList",
														(Serializable) map
																.get("cartoonList"));
												bd.putSerializable(
														"tvList",
														(Serializable) map
																.get("tvList"));
												bd.putSerializable(
														"varietyList",
														(Serializable) map
																.get("varietyList"));
												PanelManage.getInstance()
														.PushView(
																PanelInfo.ID_SearchMore,
																bd);
											}
										});
								// Any exception from adding the header is printed and does not
								// stop the list update below.
								try {
									((SearchActivity) activity).listView
											.addHeaderView(header);
									if(sAdapter!=null){
										sAdapter.notifyDataSetChanged();
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}
						}
						// otherList fills the rows below the header whether or not a header was
						// added.
						List<ListAmuseDO> otherList = (List<ListAmuseDO>) map
								.get("otherList");
						if (sAdapter == null) {
							sAdapter = new SearchAdapter(inflater, otherList);
							listView.setAdapter(sAdapter);
						} else {
							sAdapter.setData(otherList);
							sAdapter.notifyDataSetChanged();
						}
						// Scrolls back to the first row so a new result is not shown at the old
						// scroll position.
						listView.setSelectionFromTop(0, 0);
						MyLog.Loge("wasu URL_VIDEO_SEARCH success", "获取搜索数据成功");
					} else {
						// Empty or failed result: only the empty-state view stays, and the old
						// header and rows are cleared so nothing from the last search remains.
						searchNone.setVisibility(View.VISIBLE);
						searchHisLy.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						if(header!=null){
							listView.removeHeaderView(header);
						}
						if(sAdapter!=null){
							sAdapter.setData(null);
							sAdapter.notifyDataSetChanged();
						}
						MyLog.Loge("wasu URL_VIDEO_SEARCH fail", "获取搜索数据为空");
					}
					break;
				case 1:
					// Id 1 is only logged; the screen is left as it was.
					MyLog.Loge("wasu fail", "获取接口失败");
					break;
				default:
					break;
				}
			}
		}

	}
}
