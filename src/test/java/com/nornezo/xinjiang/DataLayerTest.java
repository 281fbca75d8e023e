/*
 * Calls the app's request and parsing code directly against the local server, without any screen.
 * send() goes through xUtils HttpUtils, volley() through the shared Volley queue, and build()
 * through Request.reuqstData with a builder that posts a Message. Each helper stores the
 * asynchronous reply in a one-slot array or in the static MESSAGES list, and waitFor polls for up
 * to 10 s until it is set. handler() clears MESSAGES, so each builder needs a new handler made
 * just before its request, or an earlier message would be read. The tests parse the XML replies
 * with RequestAndParserXml and check the names, counts and orders the server returns.
 */
package com.nornezo.xinjiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.ContentPlayUrl;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.Hotword;
import com.nornezo.sdk.models.item.Schedule;
import com.nornezo.xinjiang.bean.RequestAndParserXml;
import com.nornezo.xinjiang.model.SonListDO;
import com.nornezo.xinjiang.request.Request;
import com.nornezo.xinjiang.request.SimpleXmlRequest;
import com.nornezo.xinjiang.request.builder.BaseBuild;
import com.nornezo.xinjiang.request.builder.RDJJBuild;
import com.nornezo.xinjiang.request.builder.RelatedBuild;
import com.nornezo.xinjiang.request.builder.SignatureBuild;
import com.nornezo.xinjiang.request.builder.SonListBuild;
import com.nornezo.xinjiang.request.builder.SynchronizeBuild;
import com.nornezo.xinjiang.utils.Constants;

import org.apache.http.entity.StringEntity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The app's data calls through its own classes (RequestAndParserXml, SimpleXmlRequest, HttpUtils,
 * Request and the builders) against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * Two catalog endpoints. WASU takes content pages, search, detail, play URL, schedule and play
	 * counts. MEDIA takes folders and the filtered lists.
	 */
	private static final String WASU = "http://203.0.113.10:8080/wasu_catalog/catalog";
	private static final String MEDIA = "http://203.0.113.10:8080/media_catalog/catalog";

	/**
	 * Runs once for the class; every test shares one server and its state, including the play
	 * counts changed below.
	 */
	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/** POSTs like the screens' tasks do (HttpUtils, StringEntity) and returns the reply. */
	private static String send(HttpRequest.HttpMethod method, String url, String body) throws Exception {
		// A one-element array lets the anonymous callback hand the reply out. The failure text is
		// stored too, so a failed call also ends the wait and shows up in the assertion that
		// follows.
		final String[] reply = new String[1];
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/xml");
		params.setBodyEntity(new StringEntity(body));
		new HttpUtils().send(method, url, params, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				reply[0] = responseInfo.result.toString();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				reply[0] = "failure " + s;
			}
		});
		waitFor(reply);
		return reply[0];
	}

	/** POSTs like AssertListFragment and the search fragments do (Volley, SimpleXmlRequest). */
	private static String volley(String url, String xml) {
		final String[] reply = new String[1];
		// Method 1 is Volley's POST. Errors are stored as text so the wait ends in either case.
		Request.getInstance().getQueue().add(new SimpleXmlRequest<String>(1, url, xml,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						reply[0] = response;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						reply[0] = "error " + error;
					}
				}));
		waitFor(reply);
		return reply[0];
	}

	/** Runs a builder through Request.reuqstData and returns the message it posted. */
	private static Message build(BaseBuild build, String key, Object value) {
		// The single key and value are the only params the builder gets. Its result arrives as a
		// message on the handler the builder was made with.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(key, value);
		Request.getInstance().reuqstData(params, 0, null, build);
		// Waits for the first message and removes it, so the list is empty again for a reuse of
		// the same handler.
		waitFor(MESSAGES);
		return MESSAGES.remove(0);
	}

	/**
	 * Shared by every handler() instance; static so the callbacks and the helpers can reach it.
	 */
	private static final List<Message> MESSAGES = new ArrayList<Message>();

	/** A main-thread handler that keeps what it is sent in MESSAGES. */
	private static Handler handler() {
		// Drops messages left from the previous request.
		MESSAGES.clear();
		return new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Message.obtain(msg) keeps a copy, because the looper recycles the original once
				// handleMessage returns.
				MESSAGES.add(Message.obtain(msg));
				return true;
			}
		});
	}

	private static void waitFor(final Object holder) {
		assertTrue("no reply", AppTestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// One wait serves both holders: a List is done when it is not empty, an array when
				// its first slot is set.
				return holder instanceof List ? !((List<?>) holder).isEmpty() : ((Object[]) holder)[0] != null;
			}
		}, 10000));
	}

	private static String names(List<Content> list) {
		// Each name is followed by a comma, e.g. "a,b,". The result is used only for contains()
		// checks and as an assertion message.
		StringBuilder sb = new StringBuilder();
		for (Content c : list) {
			sb.append(c.getName()).append(',');
		}
		return sb.toString();
	}

	private static List<Content> contents(String xml) {
		// Parses into a fresh bean and returns whatever list the parser put in it.
		ContentListBean bean = new ContentListBean();
		RequestAndParserXml.parserContentXml(xml, bean);
		return bean.getContentList();
	}

	@Test
	public void categoriesAndFolderPages() throws Exception {
		ArrayList<Folder> folders = new ArrayList<Folder>();
		// Asks MEDIA for the folders under one root folder. setCategory then builds the main
		// category list from them.
		RequestAndParserXml.parserFolderXml(send(HttpRequest.HttpMethod.POST, MEDIA, RequestAndParserXml
				.requestFactory("RELATIVE_FOLDER_QUERY", "1000726", "wasu", null, null, null, null, null)), folders);
		Constants.setCategory(folders);
		assertEquals(14, folders.size());
		// the folder with visible "0" is left out
		assertEquals(13, Constants.categoryMainList.size());
		// Looked up by name alone; an unknown name returns null rather than failing.
		assertEquals("dsj", Constants.getCategory("电视剧", null, null).type_name);
		assertEquals("1000681", Constants.getCategory("电视剧", null, null).cid);
		assertNull(Constants.getCategory("测试栏目", null, null));
		// 综艺's sub-folder is found by its parent
		assertEquals("1000687", Constants.getFolder(null, null, "1000658").getCode());

		// Two pages of 12 from one folder: the first is full and the second holds the remaining 3.
		// Different first codes show the page number was sent.
		List<Content> page1 = contents(send(HttpRequest.HttpMethod.POST, WASU, RequestAndParserXml
				.requestFactory("RELATIVE_CONTENT_QUERY", "1000679", "wasu", null, null, "1", "12", null)));
		List<Content> page2 = contents(send(HttpRequest.HttpMethod.POST, WASU, RequestAndParserXml
				.requestFactory("RELATIVE_CONTENT_QUERY", "1000679", "wasu", null, null, "2", "12", null)));
		assertEquals(12, page1.size());
		assertEquals(3, page2.size());
		assertEquals("天山雪莲", page1.get(0).getName());
		assertEquals("电影", page2.get(0).getType());
		assertFalse(page2.get(0).getCode().equals(page1.get(0).getCode()));
		assertTrue(page1.get(0).getImage_files().get(0).getUrl().endsWith(".png"));

		// banner items: a web page and a category behind "code:<cid>#"
		List<Content> banner = contents(send(HttpRequest.HttpMethod.POST, WASU, RequestAndParserXml
				.requestFactory("RELATIVE_CONTENT_QUERY", "1000728", "wasu", null, null, "1", "10", null)));
		assertTrue(banner.get(0).getIsAct());
		assertTrue(banner.get(0).getRemark().startsWith("http"));
		assertEquals("code:1000679#电影", banner.get(1).getRemark());
		assertFalse(banner.get(2).getIsAct());
	}

	@Test
	public void searchFilterAndPlayCount() {
		// Search goes through Volley as the search screens do. Each kind of content, set by the
		// second argument, has its own first hit, and a title with no match parses to an empty
		// list.
		List<Content> series = contents(volley(WASU, RequestAndParserXml.requestFactory("CONTENT_SEARCH", "2",
				"丝路", "", null, "1", "12", null)));
		assertEquals(12, series.size());
		assertEquals("丝路传奇", series.get(0).getName());
		List<Content> news = contents(volley(WASU, RequestAndParserXml.requestFactory("CONTENT_SEARCH", "4",
				"新疆", "", null, "1", "12", null)));
		assertEquals("新疆棉花丰收", news.get(0).getName());
		assertTrue(contents(volley(WASU, RequestAndParserXml.requestFactory("CONTENT_SEARCH", "1", "没有这部片",
				"", null, "1", "12", null))).isEmpty());

		// 内地 films, most played first
		List<Content> hits = contents(volley(MEDIA, RequestAndParserXml.requestFiler("1000679", "内地", "", "", 1,
				"1", "20")));
		assertEquals(7, hits.size());
		assertEquals("开心驼队", hits.get(0).getName());
		assertEquals("草原之歌", hits.get(5).getName());
		assertEquals("葡萄沟的夏天", hits.get(6).getName());
		// newest first; a year "其他" means older than the five listed years
		assertEquals("天山雪莲", contents(volley(MEDIA, RequestAndParserXml.requestFiler("1000679", "", "", "",
				0, "1", "20"))).get(0).getName());
		// Year 其他 keeps only films older than the listed years, so 火星救援队 is in the result and 天山雪莲
		// is not.
		String old = names(contents(volley(MEDIA, RequestAndParserXml.requestFiler("1000679", "", "", "其他", 0,
				"1", "20"))));
		assertTrue(old, old.contains("火星救援队") && !old.contains("天山雪莲"));
		// a sub-folder name as the type (动漫: 剧集)
		assertEquals(2, contents(volley(MEDIA, RequestAndParserXml.requestFiler("1000657", "", "剧集", "", 0, "1",
				"12"))).size());

		// two plays move 葡萄沟的夏天 (759) ahead of 草原之歌 (760)
		volley(WASU, RequestAndParserXml.requestSetCount("2001010", "0", "1000679", ""));
		volley(WASU, RequestAndParserXml.requestSetCount("2001010", "0", "1000679", ""));
		hits = contents(volley(MEDIA, RequestAndParserXml.requestFiler("1000679", "内地", "", "", 1, "1", "20")));
		assertEquals("葡萄沟的夏天", hits.get(5).getName());
	}

	@Test
	public void detailPlayUrlAndSchedule() throws Exception {
		ContentDetail detail = new ContentDetail();
		// CONTENT_QUERY with the series code and its folder returns a detail with twelve episodes,
		// indexed from "1", and the play length of its first media file.
		RequestAndParserXml.parserContentDetailXml(send(HttpRequest.HttpMethod.POST, WASU, RequestAndParserXml
				.requestFactory("CONTENT_QUERY", "2002001", "wasu", "1000681", null, null, null, null)), detail);
		assertEquals("丝路传奇", detail.getName());
		assertEquals(12, detail.getSeriesItems().size());
		assertEquals("1", detail.getSeriesItems().get(0).getIndex());
		assertEquals("2700", detail.getMediaFiles().get(0).getPlay_length());

		// Takes the third episode's code; the play-URL query answers with a URL that contains that
		// code.
		String episode = detail.getSeriesItems().get(2).getCode();
		ContentPlayUrl playUrl = new ContentPlayUrl();
		RequestAndParserXml.parserContentPlayUrl(send(HttpRequest.HttpMethod.POST, WASU, RequestAndParserXml
				.requestFactory("CONTENT_URL_QUERY", episode, "wasu", "1000681", null, null, null, "-1")), playUrl);
		String url = playUrl.getPlayUrls().get(0).getUrl();
		assertTrue(url, url.contains(episode));
		// Fetching the URL with GET returns text naming the segment seg0.ts.
		assertTrue(send(HttpRequest.HttpMethod.GET, url, "").contains("seg0.ts"));

		// a film has no series items; an unknown code fills nothing
		ContentDetail film = new ContentDetail();
		RequestAndParserXml.parserContentDetailXml(send(HttpRequest.HttpMethod.POST, WASU, RequestAndParserXml
				.requestFactory("CONTENT_QUERY", "2001001", "wasu", "1000679", null, null, null, null)), film);
		// A film's series items come back null, not empty, so callers must test for null.
		assertNull(film.getSeriesItems());
		ContentDetail unknown = new ContentDetail();
		RequestAndParserXml.parserContentDetailXml(send(HttpRequest.HttpMethod.POST, WASU, RequestAndParserXml
				.requestFactory("CONTENT_QUERY", "999", "wasu", null, null, null, null, null)), unknown);
		// An unknown code fills no field of the detail.
		assertNull(unknown.getName());

		// live: the channel's tags name its schedule
		ContentDetail live = new ContentDetail();
		RequestAndParserXml.parserContentDetailXml(send(HttpRequest.HttpMethod.POST, WASU, RequestAndParserXml
				.requestFactory("CONTENT_QUERY", "2010006", "wasu", "1000664", null, null, null, null)), live);
		assertTrue(live.getChannels().get(0).getPlay_url().endsWith("xjtv.m3u8"));
		ArrayList<Schedule> schedules = new ArrayList<Schedule>();
		// The schedule query is keyed by the channel's tags plus a day string, and returns two
		// entries in start-time order.
		RequestAndParserXml.parserSchedualXml(send(HttpRequest.HttpMethod.POST, WASU, RequestAndParserXml
				.requestFactory("CHANNEL_SCHEDULE_QUERY", live.getTags(), null, null, "20261223", null, null,
						null)), schedules);
		assertEquals(2, schedules.size());
		assertEquals("新疆新闻联播", schedules.get(0).getName());
		assertEquals("20261223190000", schedules.get(0).getStart_time());

		ArrayList<Hotword> words = new ArrayList<Hotword>();
		// Hot words come from a third catalog path and use requestFactory2 with a count of 10; the
		// reply holds exactly that many.
		RequestAndParserXml.parserHotWord(send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/example_catalog/catalog",
				RequestAndParserXml.requestFactory2("QUERY_HOTWORD", "10")), words);
		assertEquals(10, words.size());
		assertEquals("丝路传奇", words.get(0).getName());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void builders() {
		// RelatedBuild's success message carries the related list in obj, with what and arg1 as
		// the builder sets them.
		Message related = build(new RelatedBuild(handler()), "id", "2002001");
		assertEquals(50, related.what);
		assertEquals(10001, related.arg1);
		List<Content> list = (List<Content>) related.obj;
		assertEquals(12, list.size());
		assertEquals("刑侦密档", list.get(0).getName());

		// SonListBuild returns the variety items in groups. Each SonListDO's info is a URL that
		// RDJJBuild can load as a detail.
		Message sons = build(new SonListBuild(handler()), "url", BaseBuild.CONTENT_URL + "sonlist/id/2003001");
		List<List<SonListDO>> groups = (List<List<SonListDO>>) sons.obj;
		assertEquals(2, groups.size());
		assertEquals(5, groups.get(1).size());

		Message detail = build(new RDJJBuild(handler()), "url", groups.get(0).get(0).info);
		assertEquals(56, detail.what);
		assertEquals("2003001_1", ((ContentDetail) detail.obj).getCode());

		// The ids go comma-joined in one request, and the reply is a list of strings.
		Message sync = build(new SynchronizeBuild(handler()), "ids", "2002001,2003001");
		assertEquals("15", ((List<String>) sync.obj).get(1));

		// The ad signature goes through reuqstAdData instead of build(), because it takes a query
		// string and a key name. The handler is kept so MESSAGES can be read directly.
		Handler ads = handler();
		Request.getInstance().reuqstAdData(null, 1, "name=app&platform=2&cat=60013", new SignatureBuild(ads), "sign");
		waitFor(MESSAGES);
		assertEquals(70, MESSAGES.get(0).what);
		assertTrue(((String) MESSAGES.get(0).obj).length() > 0);

		// A code the server does not know. RDJJBuild posts a what and arg1 different from the
		// success case and leaves obj null.
		Message missing = build(new RDJJBuild(handler()), "url", BaseBuild.CONTENT_URL + "vodinfo/id/999");
		assertEquals(57, missing.what);
		assertEquals(10002, missing.arg1);
		assertNull(missing.obj);
	}
}
