package com.nornezo.xinjiang.bean;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nornezo.sdk.models.item.Channel;
import com.nornezo.sdk.models.item.ClientUpdateMessage;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.ContentPlayUrl;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.Hotword;
import com.nornezo.sdk.models.item.ImageFile;
import com.nornezo.sdk.models.item.MediaFile;
import com.nornezo.sdk.models.item.PlayUrl;
import com.nornezo.sdk.models.item.Schedule;
import com.nornezo.sdk.models.item.SeriesItem;
import com.nornezo.xinjiang.utils.Constants;
import com.nornezo.xinjiang.utils.MyLog;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds the catalog requests and parses the catalog replies (and the JSON of the sign-in service).
 *
 * <p>The catalog protocol (POST, body and reply in UTF-8 XML; every character above 127 in a
 * request is written as a character reference, so a body survives any 8-bit encoding):
 * <pre>
 * request:  &lt;request action="A" name="value" .../&gt;   (attributes whose value is null are left out)
 *   RELATIVE_FOLDER_QUERY  code site                     child folders of folder code
 *   RELATIVE_CONTENT_QUERY code site page size           contents of folder code and its sub-folders
 *   CONTENT_SEARCH         type keyword folder page size type 1 films, 2 series, 6 short videos, 4 news
 *   CONTENT_FILTER         folder area type year sort page size   sort "time" or "hits", newest/most first
 *   CONTENT_QUERY          code site folder              detail of a content or an episode
 *   CONTENT_URL_QUERY      code site folder bitrate      play URL
 *   CHANNEL_SCHEDULE_QUERY channel date                  programmes of a channel (date yyyyMMdd)
 *   QUERY_HOTWORD          count                         the most searched words
 *   SET_SCORE              code folder score             SET_COUNT code kind folder remark (one play)
 *   CLIENT_UPDATE          platform versionCode versionName
 * reply:    &lt;response action="A" code="0" [message=".."] [total="n" page="p" size="s"]&gt; elements &lt;/response&gt;
 *   code 0 is success; anything else (404 unknown code, 400 bad request) carries no elements.
 *   &lt;folder code name visible parent_folder_code icon_url/&gt;
 *   &lt;content code name type folder_code thumbnail description remark isAct&gt; &lt;image_file url type/&gt;* &lt;/content&gt;
 *   &lt;detail code name tags ...&gt; &lt;series_item code index item_name type/&gt;* &lt;image_file/&gt;*
 *       &lt;media_file play_length/&gt;* &lt;channel play_url/&gt;* &lt;/detail&gt;
 *   &lt;play_url url downurl/&gt;  &lt;schedule name start_time end_time/&gt;  &lt;hotword name count/&gt;
 *   &lt;update version/&gt;  &lt;ip inner="0|1"/&gt;  &lt;result code hits score/&gt;
 * </pre>
 * The parsers leave their target unchanged when the reply is not code 0 or cannot be read.
 */
public class RequestAndParserXml {

	public static String requestFactory(String kind, String code, String site, String folder, String date,
			String page, String size, String bitrate) {
		if ("CONTENT_SEARCH".equals(kind)) {
			return request(kind, "type", code, "keyword", site, "folder", folder, "page", page, "size", size);
		}
		if ("CHANNEL_SCHEDULE_QUERY".equals(kind)) {
			return request(kind, "channel", code, "date", date);
		}
		return request(kind, "code", code, "site", site, "folder", folder, "date", date, "page", page,
				"size", size, "bitrate", bitrate);
	}

	public static String requestFactory2(String action, String count) {
		return request(action, "count", count);
	}

	/** sort 1 orders by hits, anything else by time. */
	public static String requestFiler(String folder, String area, String type, String year, int sort,
			String page, String size) {
		return request("CONTENT_FILTER", "folder", folder, "area", area, "type", type, "year", year,
				"sort", sort == 1 ? "hits" : "time", "page", page, "size", size);
	}

	public static String requestSetScore(String code, String folder, String score) {
		return request("SET_SCORE", "code", code, "folder", folder, "score", score);
	}

	public static String requestSetCount(String code, String kind, String folder, String remark) {
		return request("SET_COUNT", "code", code, "kind", kind, "folder", folder, "remark", remark);
	}

	public static String requestUpdata() {
		return request("CLIENT_UPDATE", "platform", Constants.platform_code, "versionCode",
				String.valueOf(Constants.versionCode), "versionName", Constants.versionName);
	}

	public static String requestLogin(String email, String password, String captchaId, String captcha) {
		return json("user_code", email, "password", password, "captcha_id", captchaId, "captcha", captcha);
	}

	public static String requestRegister(String email, String password, String captchaId, String captcha) {
		return json("user_code", email, "password", password, "captcha_id", captchaId, "captcha", captcha);
	}

	public static String requestCode() {
		return json("type", "captcha");
	}

	public static String requestResetPwd(String email) {
		return json("user_code", email);
	}

	private static String request(String action, String... kv) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request action=\"");
		sb.append(action).append('"');
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				sb.append(' ').append(kv[i]).append("=\"");
				for (char c : kv[i + 1].toCharArray()) {
					if (c > 127 || c == '&' || c == '<' || c == '>' || c == '"') {
						sb.append("&#").append((int) c).append(';');
					} else {
						sb.append(c);
					}
				}
				sb.append('"');
			}
		}
		return sb.append("/>").toString();
	}

	private static String json(String... kv) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return new Gson().toJson(map);
	}

	/** The reply's elements of one name, or null when the reply is not a code 0 response. */
	private static NodeList elements(String xml, String name) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			if ("0".equals(root.getAttribute("code"))) {
				return root.getElementsByTagName(name);
			}
			MyLog.e("catalog: " + root.getAttribute("code") + " " + root.getAttribute("message"));
		} catch (Exception e) {
			MyLog.e("catalog reply not readable: " + e);
		}
		return null;
	}

	private static Element at(NodeList list, int i) {
		return (Element) list.item(i);
	}

	/** An attribute, or null when it is absent. */
	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static List<ImageFile> imageFiles(Element e) {
		List<ImageFile> list = new ArrayList<ImageFile>();
		NodeList nodes = e.getElementsByTagName("image_file");
		for (int i = 0; i < nodes.getLength(); i++) {
			ImageFile image = new ImageFile();
			image.setUrl(attr(at(nodes, i), "url"));
			image.setType(attr(at(nodes, i), "type"));
			list.add(image);
		}
		return list;
	}

	public static void parserContentXml(String xml, ContentListBean bean) {
		NodeList nodes = elements(xml, "content");
		if (nodes == null) {
			return;
		}
		ArrayList<Content> list = new ArrayList<Content>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = at(nodes, i);
			Content content = new Content();
			content.setCode(attr(e, "code"));
			content.setName(attr(e, "name"));
			content.setType(attr(e, "type"));
			content.setFolder_code(attr(e, "folder_code"));
			content.setThumbnail(attr(e, "thumbnail"));
			content.setDescription(attr(e, "description"));
			content.setRemark(attr(e, "remark"));
			content.setIsAct(Boolean.parseBoolean(attr(e, "isAct")));
			content.setImage_files(imageFiles(e));
			list.add(content);
		}
		bean.setContentList(list);
	}

	public static void parserFolderXml(String xml, ArrayList<Folder> folders) {
		NodeList nodes = elements(xml, "folder");
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
			Folder folder = new Folder();
			folder.setCode(attr(at(nodes, i), "code"));
			folder.setName(attr(at(nodes, i), "name"));
			folder.setVisible(attr(at(nodes, i), "visible"));
			folder.setParent_folder_code(attr(at(nodes, i), "parent_folder_code"));
			folder.setIcon_url(attr(at(nodes, i), "icon_url"));
			folders.add(folder);
		}
	}

	/** Lists without elements stay null (a film has no series items). */
	public static void parserContentDetailXml(String xml, ContentDetail detail) {
		NodeList nodes = elements(xml, "detail");
		if (nodes == null || nodes.getLength() == 0) {
			return;
		}
		Element e = at(nodes, 0);
		detail.setCode(attr(e, "code"));
		detail.setName(attr(e, "name"));
		detail.setTags(attr(e, "tags"));
		NodeList items = e.getElementsByTagName("series_item");
		if (items.getLength() > 0) {
			List<SeriesItem> list = new ArrayList<SeriesItem>();
			for (int i = 0; i < items.getLength(); i++) {
				SeriesItem item = new SeriesItem();
				item.setCode(attr(at(items, i), "code"));
				item.setIndex(attr(at(items, i), "index"));
				item.setItem_name(attr(at(items, i), "item_name"));
				item.setType(attr(at(items, i), "type"));
				list.add(item);
			}
			detail.setSeriesItems(list);
		}
		List<ImageFile> images = imageFiles(e);
		if (images.size() > 0) {
			detail.setImageFiles(images);
		}
		NodeList media = e.getElementsByTagName("media_file");
		if (media.getLength() > 0) {
			List<MediaFile> list = new ArrayList<MediaFile>();
			for (int i = 0; i < media.getLength(); i++) {
				MediaFile file = new MediaFile();
				file.setPlay_length(attr(at(media, i), "play_length"));
				list.add(file);
			}
			detail.setMediaFiles(list);
		}
		NodeList channels = e.getElementsByTagName("channel");
		if (channels.getLength() > 0) {
			List<Channel> list = new ArrayList<Channel>();
			for (int i = 0; i < channels.getLength(); i++) {
				Channel channel = new Channel();
				channel.setPlay_url(attr(at(channels, i), "play_url"));
				list.add(channel);
			}
			detail.setChannels(list);
		}
	}

	public static void parserContentPlayUrl(String xml, ContentPlayUrl playUrl) {
		NodeList nodes = elements(xml, "play_url");
		if (nodes == null || nodes.getLength() == 0) {
			return;
		}
		List<PlayUrl> list = new ArrayList<PlayUrl>();
		for (int i = 0; i < nodes.getLength(); i++) {
			PlayUrl url = new PlayUrl();
			url.setUrl(attr(at(nodes, i), "url"));
			url.setDownurl(attr(at(nodes, i), "downurl"));
			list.add(url);
		}
		playUrl.setPlayUrls(list);
	}

	public static void parserSchedualXml(String xml, ArrayList<Schedule> schedules) {
		NodeList nodes = elements(xml, "schedule");
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
			Schedule schedule = new Schedule();
			schedule.setName(attr(at(nodes, i), "name"));
			schedule.setStart_time(attr(at(nodes, i), "start_time"));
			schedules.add(schedule);
		}
	}

	public static void parserHotWord(String xml, ArrayList<Hotword> hotwords) {
		NodeList nodes = elements(xml, "hotword");
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
			Hotword hotword = new Hotword();
			hotword.setName(attr(at(nodes, i), "name"));
			hotwords.add(hotword);
		}
	}

	public static void parserUpdateMessage(String xml, ClientUpdateMessage message) {
		NodeList nodes = elements(xml, "update");
		if (nodes != null && nodes.getLength() > 0) {
			message.setVersion(attr(at(nodes, 0), "version"));
		}
	}

	/** "1" inside the operator's network, "0" outside; null when the reply says neither. */
	public static String parserIP(String xml) {
		NodeList nodes = elements(xml, "ip");
		return nodes != null && nodes.getLength() > 0 ? attr(at(nodes, 0), "inner") : null;
	}

	/** The JSON as a T, or null when it is not one. */
	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (JsonSyntaxException e) {
			MyLog.e("json: " + e);
			return null;
		}
	}
}
