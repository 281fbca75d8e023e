/*
 * Stand-in for the content services (working replacement over the data files in stubdata/):
 * the XML catalog (/wasu_catalog, /media_catalog, /example_catalog: one service under three paths;
 * the request and reply format is written down in the app's bean.RequestAndParserXml), the
 * content JSON under /Phone/ (model/*DO field names), poster images (generated PNGs) and the HLS
 * files of every play URL. Every answer is computed from the request: folder children, paging,
 * search, filters and sort, details with episodes, play URLs, schedules, hot words; score and
 * play-count updates change later replies.
 */
package stubserver;

import com.google.gson.Gson;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

class Catalog {

	static final String IMG = "http://img.example/poster/";
	static final String VOD = "http://203.0.113.16/vod/";
	static final String LIVE = "http://203.0.113.16/live/";
	static final String INFO = "http://content.example/Phone/";
	/** banner, ads and launch-ad folders: not searched */
	static final String PROMO = "1000728,1000729,1000732";

	static class Item {
		String code, folder, name, type, genre, area, year, time, tags, remark, desc;
		int hits, episodes, length, scoreSum, scores;
	}

	final List<String[]> folders = LocalServer.rows("folders.csv");
	final List<Item> items = new ArrayList<Item>();
	final List<String[]> schedules = LocalServer.rows("schedules.csv");
	final List<String[]> hotwords = LocalServer.rows("hotwords.csv");
	final Properties update = new Properties();

	Catalog() {
		for (String[] f : LocalServer.rows("contents.csv")) {
			Item i = new Item();
			i.code = f[0];
			i.folder = f[1];
			i.name = f[2];
			i.type = f[3];
			i.genre = f[4];
			i.area = f[5];
			i.year = f[6];
			i.hits = Integer.parseInt(f[7]);
			i.time = f[8];
			i.episodes = Integer.parseInt(f[9]);
			i.length = Integer.parseInt(f[10]);
			i.tags = f[11];
			i.remark = f[12];
			i.desc = f[13];
			items.add(i);
		}
		try {
			update.load(new StringReader(LocalServer.text("update.properties")));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	LocalServer.Reply route(String host, String path, Map<String, String> query, String body) {
		if (path.endsWith("/catalog")) {
			return new LocalServer.Reply(200, "application/xml", answer(body));
		}
		if (path.startsWith("/Phone/")) {
			Object o = json(path.split("/"), query);
			return o == null ? new LocalServer.Reply(404, "application/json", "{\"error\":\"not found\"}")
					: new LocalServer.Reply(200, "application/json", new Gson().toJson(o));
		}
		if (path.startsWith("/poster/") && path.endsWith(".png")) {
			return new LocalServer.Reply(200, "image/png", png(path));
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.endsWith(".m3u8") && (path.startsWith("/vod/") && item(path.split("/")[2]) != null
				|| path.startsWith("/live/") && channel(name.replace(".m3u8", "")) != null)) {
			return new LocalServer.Reply(200, "application/vnd.apple.mpegurl", LocalServer.text("hls/index.m3u8"));
		}
		if (path.endsWith(".ts") && LocalServer.bytes("hls/" + name) != null) {
			return new LocalServer.Reply(200, "video/mp2t", LocalServer.bytes("hls/" + name));
		}
		return null;
	}

	// ---------------------------------------------------------------- XML catalog

	String answer(String body) {
		Map<String, String> request = new HashMap<String, String>();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(body))).getDocumentElement();
			NamedNodeMap attrs = root.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				request.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			}
		} catch (Exception e) {
			return response("", 400, "bad request: " + e.getMessage(), "");
		}
		String action = String.valueOf(request.get("action"));
		String code = request.get("code");
		StringBuilder sb = new StringBuilder();
		List<Item> list = null;
		if ("RELATIVE_FOLDER_QUERY".equals(action)) {
			if (folder(code) == null) {
				return response(action, 404, "no folder " + code, "");
			}
			for (String[] f : folders) {
				if (f[1].equals(code)) {
					el(sb, "folder", "/", "code", f[0], "name", f[2], "visible", f[3], "parent_folder_code", f[1],
							"icon_url", f[4].length() == 0 ? "" : IMG + f[4]);
				}
			}
		} else if ("RELATIVE_CONTENT_QUERY".equals(action)) {
			if (folder(code) == null) {
				return response(action, 404, "no folder " + code, "");
			}
			list = under(code);
		} else if ("CONTENT_FILTER".equals(action)) {
			list = filter(request);
		} else if ("CONTENT_SEARCH".equals(action)) {
			list = search(request.get("type"), request.get("keyword"));
		} else if ("CONTENT_QUERY".equals(action)) {
			Item i = item(code);
			if (i == null) {
				return response(action, 404, "no content " + code, "");
			}
			detail(sb, i, code);
		} else if ("CONTENT_URL_QUERY".equals(action)) {
			Item i = item(code);
			if (i == null) {
				return response(action, 404, "no content " + code, "");
			}
			String url = "直播".equals(i.type) ? LIVE + i.tags + ".m3u8" : VOD + code + "/index.m3u8";
			el(sb, "play_url", "/", "code", code, "url", url, "downurl", url + "?download=1",
					"bitrate", request.get("bitrate"));
		} else if ("CHANNEL_SCHEDULE_QUERY".equals(action)) {
			schedule(sb, String.valueOf(request.get("channel")), request.get("date"));
		} else if ("QUERY_HOTWORD".equals(action)) {
			List<String[]> words = new ArrayList<String[]>(hotwords);
			Collections.sort(words, new Comparator<String[]>() {
				@Override
				public int compare(String[] x, String[] y) {
					return Integer.parseInt(y[1]) - Integer.parseInt(x[1]);
				}
			});
			int n = Math.min(words.size(), number(request.get("count"), 10));
			for (int i = 0; i < n; i++) {
				el(sb, "hotword", "/", "name", words.get(i)[0], "count", words.get(i)[1]);
			}
		} else if ("SET_SCORE".equals(action) || "SET_COUNT".equals(action)) {
			Item i = item(code);
			if (i == null) {
				return response(action, 404, "no content " + code, "");
			}
			synchronized (i) {
				if ("SET_SCORE".equals(action)) {
					i.scoreSum += number(request.get("score"), 0);
					i.scores++;
				} else {
					i.hits++;
				}
				el(sb, "result", "/", "code", i.code, "hits", String.valueOf(i.hits), "score", score(i));
			}
		} else if ("CLIENT_UPDATE".equals(action)) {
			el(sb, "update", "/", "version", update.getProperty("versionName"), "versionCode",
					update.getProperty("versionCode"), "url", update.getProperty("url"));
		} else {
			return response(action, 400, "unknown action", "");
		}
		if (list == null) {
			return response(action, 0, "", sb.toString());
		}
		int size = number(request.get("size"), 20);
		int page = Math.max(1, number(request.get("page"), 1));
		for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
			content(sb, list.get(i));
		}
		return response(action, 0, "", sb.toString()).replaceFirst(" code=\"0\"",
				" code=\"0\" total=\"" + list.size() + "\" page=\"" + page + "\" size=\"" + size + "\"");
	}

	static String response(String action, int code, String message, String inner) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<response action=\"").append(action).append("\" code=\"").append(code).append('"');
		if (message.length() > 0) {
			sb.append(" message=\"").append(esc(message)).append('"');
		}
		return sb.append(">\n").append(inner).append("</response>\n").toString();
	}

	/** Appends {@code <name k="v" ...>} ("/" as end closes it at once). */
	static void el(StringBuilder sb, String name, String end, String... kv) {
		sb.append('<').append(name);
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				sb.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
			}
		}
		sb.append("/".equals(end) ? "/>\n" : ">\n");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	void content(StringBuilder sb, Item i) {
		el(sb, "content", ">", "code", i.code, "name", i.name, "type", i.type, "folder_code", i.folder,
				"thumbnail", IMG + i.code + "_1.png", "description", i.desc, "remark", i.remark,
				"isAct", String.valueOf(i.remark.length() > 0), "area", i.area, "year", i.year,
				"hits", String.valueOf(i.hits), "tags", i.tags);
		el(sb, "image_file", "/", "url", IMG + i.code + "_1.png", "type", "1");
		el(sb, "image_file", "/", "url", IMG + i.code + "_2.png", "type", "2");
		sb.append("</content>\n");
	}

	/** The detail of a content, or of one episode when code is "code_n". */
	void detail(StringBuilder sb, Item i, String code) {
		boolean episode = !code.equals(i.code);
		String name = episode ? i.name + " 第" + code.substring(code.indexOf('_') + 1) + "集" : i.name;
		el(sb, "detail", ">", "code", code, "name", name, "type", i.type, "folder_code", i.folder, "tags",
				i.tags, "description", i.desc, "area", i.area, "year", i.year, "hits", String.valueOf(i.hits),
				"score", score(i), "thumbnail", IMG + i.code + "_1.png");
		for (int n = 1; !episode && n <= i.episodes; n++) {
			el(sb, "series_item", "/", "code", i.code + "_" + n, "index", String.valueOf(n), "item_name",
					"第" + n + "集", "type", i.type);
		}
		el(sb, "image_file", "/", "url", IMG + i.code + "_1.png", "type", "1");
		el(sb, "image_file", "/", "url", IMG + i.code + "_2.png", "type", "2");
		if ("直播".equals(i.type)) {
			el(sb, "channel", "/", "name", i.name, "code", i.tags, "play_url", LIVE + i.tags + ".m3u8");
		} else {
			el(sb, "media_file", "/", "code", code, "play_length", String.valueOf(i.length), "url",
					VOD + code + "/index.m3u8");
		}
		sb.append("</detail>\n");
	}

	void schedule(StringBuilder sb, String channel, String date) {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		String d = day.format(Calendar.getInstance().getTime());
		try {
			d = day.format(day.parse(date.substring(0, 8)));
		} catch (Exception e) {
			// no usable date: today
		}
		for (String[] s : schedules) {
			if (s[0].equals(channel)) {
				el(sb, "schedule", "/", "channel", channel, "name", s[3], "date", d, "start_time",
						d + s[1].replace(":", "") + "00", "end_time", d + s[2].replace(":", "") + "00");
			}
		}
	}

	static String score(Item i) {
		return i.scores == 0 ? "0" : String.valueOf(Math.round(10.0 * i.scoreSum / i.scores) / 10.0);
	}

	static int number(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	String[] folder(String code) {
		for (String[] f : folders) {
			if (f[0].equals(code)) {
				return f;
			}
		}
		return null;
	}

	/** A content by code, or the content an episode code "code_n" belongs to; null if unknown. */
	Item item(String code) {
		String base = code == null ? "" : code.replaceAll("_\\d+$", "");
		for (Item i : items) {
			if (i.code.equals(base) && (base.equals(code) || number(code.substring(base.length() + 1), 0) >= 1
					&& number(code.substring(base.length() + 1), 0) <= i.episodes)) {
				return i;
			}
		}
		return null;
	}

	Item channel(String tags) {
		for (Item i : items) {
			if ("直播".equals(i.type) && i.tags.equals(tags)) {
				return i;
			}
		}
		return null;
	}

	/** True when folder is the item's folder or one of its parents. */
	boolean within(Item i, String folder) {
		for (String[] f = folder(i.folder); f != null; f = folder(f[1])) {
			if (f[0].equals(folder)) {
				return true;
			}
		}
		return false;
	}

	List<Item> under(String folder) {
		List<Item> list = new ArrayList<Item>();
		for (Item i : items) {
			if (within(i, folder)) {
				list.add(i);
			}
		}
		return list;
	}

	List<Item> filter(Map<String, String> request) {
		int oldest = Calendar.getInstance().get(Calendar.YEAR) - 4;
		List<Item> list = new ArrayList<Item>();
		for (Item i : under(request.get("folder"))) {
			String area = request.get("area"), year = request.get("year"), type = request.get("type");
			if ((empty(area) || area.equals(i.area))
					&& (empty(year) || year.equals(i.year) || "其他".equals(year) && number(i.year, 0) < oldest)
					&& (empty(type) || type.equals(i.genre) || type.equals(folder(i.folder)[2]))) {
				list.add(i);
			}
		}
		final boolean hits = "hits".equals(request.get("sort"));
		Collections.sort(list, new Comparator<Item>() {
			@Override
			public int compare(Item x, Item y) {
				return hits ? y.hits - x.hits : y.time.compareTo(x.time);
			}
		});
		return list;
	}

	/** type: "1" films, "2" series, "6" short videos (one part, under 1000687), "4" news and picture stories, else all. */
	List<Item> search(String type, String keyword) {
		List<Item> list = new ArrayList<Item>();
		String k = keyword == null ? "" : keyword.trim().toLowerCase();
		for (Item i : items) {
			if (!PROMO.contains(i.folder) && !"直播".equals(i.type) && i.name.toLowerCase().contains(k)
					&& ("1".equals(type) ? "电影".equals(i.type) : "2".equals(type) ? "电视剧".equals(i.type)
					: "6".equals(type) ? i.episodes <= 1 && within(i, "1000687")
					: "4".equals(type) ? "新闻/资讯".equals(i.type) || "图文".equals(i.type) : true)) {
				list.add(i);
			}
		}
		return list;
	}

	static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	// ---------------------------------------------------------------- content JSON (/Phone/...)

	/** /Phone/{vodinfo|columninfo|liveinfo|sonlist|related}/id/<code>, /Phone/synchronize?ids=, /Phone/suggest?keyword= */
	Object json(String[] p, Map<String, String> query) {
		String kind = p.length > 2 ? p[2] : "";
		if ("synchronize".equals(kind)) {
			List<String> list = new ArrayList<String>();
			for (String id : String.valueOf(query.get("ids")).split(",")) {
				Item i = item(id);
				list.add(i == null ? "0" : String.valueOf(i.episodes));
			}
			return list;
		}
		if ("suggest".equals(kind)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			String[] lists = { "topAllList", "tvList", "filmList", "cartoonList", "varietyList", "otherList" };
			for (String l : lists) {
				m.put(l, new ArrayList<Object>());
			}
			for (Item i : search("", query.get("keyword"))) {
				String l = within(i, "1000657") ? "cartoonList" : "电视剧".equals(i.type) ? "tvList"
						: "电影".equals(i.type) ? "filmList" : i.episodes > 0 ? "varietyList" : "otherList";
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				o.put("id", Integer.parseInt(i.code));
				o.put("name", i.name);
				o.put("title", i.name);
				o.put("type", i.type);
				o.put("pic", IMG + i.code + "_2.png");
				o.put("url", INFO + (i.episodes > 0 ? "columninfo" : "vodinfo") + "/id/" + i.code);
				o.put("info", o.get("url"));
				o.put("abstract", i.desc);
				o.put("class", i.genre);
				addTo(m, l, o);
				if (((List<?>) m.get("topAllList")).size() < 10) {
					addTo(m, "topAllList", o);
				}
			}
			return m;
		}
		Item i = p.length > 4 ? item(p[4]) : null;
		if (i == null) {
			return null;
		}
		String code = p[4];
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		if ("vodinfo".equals(kind)) {
			o.put("name", i.name);
			o.put("area", i.area);
			o.put("class", i.genre);
			o.put("type", i.type);
			o.put("hits", String.valueOf(i.hits));
			o.put("abstract", i.desc);
			o.put("playurl", VOD + code + "/index.m3u8");
			o.put("pic", IMG + i.code + "_2.png");
			o.put("intropic", IMG + i.code + "_1.png");
			o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			o.put("vod_assetid", code);
			o.put("vod_cid", i.folder);
		} else if ("columninfo".equals(kind)) {
			o.put("name", i.name);
			o.put("typestr", i.genre);
			o.put("sonlist", INFO + "sonlist/id/" + i.code);
			o.put("hit", String.valueOf(i.hits));
			o.put("desc", i.desc);
		} else if ("sonlist".equals(kind)) {
			List<List<Object>> groups = new ArrayList<List<Object>>();
			for (int n = 1; n <= i.episodes; n++) {
				if ((n - 1) % 10 == 0) {
					groups.add(new ArrayList<Object>());
				}
				Map<String, Object> s = new LinkedHashMap<String, Object>();
				s.put("name", i.name + " 第" + n + "期");
				s.put("pic", IMG + i.code + "_1.png");
				s.put("id", i.code + "_" + n);
				s.put("ym", String.valueOf(i.length));
				s.put("info", INFO + "vodinfo/id/" + i.code + "_" + n);
				groups.get(groups.size() - 1).add(s);
			}
			o.put("datas", groups);
		} else if ("liveinfo".equals(kind) && "直播".equals(i.type)) {
			o.put("id", i.code);
			o.put("name", i.name);
			o.put("desc", i.desc);
			o.put("url", LIVE + i.tags + ".m3u8");
			o.put("logo", IMG + i.code + "_1.png");
			o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			List<Object> day = new ArrayList<Object>();
			for (String[] s : schedules) {
				if (s[0].equals(i.tags)) {
					Map<String, Object> e = new LinkedHashMap<String, Object>();
					e.put("name", s[3]);
					e.put("starttime", s[1]);
					day.add(e);
				}
			}
			o.put("list", Collections.singletonList(day));
		} else if ("related".equals(kind)) {
			List<Object> list = new ArrayList<Object>();
			for (Item r : under(i.folder)) {
				if (r != i && list.size() < 12) {
					Map<String, Object> c = new LinkedHashMap<String, Object>();
					c.put("code", r.code);
					c.put("name", r.name);
					c.put("type", r.type);
					c.put("folder_code", r.folder);
					c.put("thumbnail", IMG + r.code + "_1.png");
					c.put("description", r.desc);
					list.add(c);
				}
			}
			o.put("datas", list);
		} else {
			return null;
		}
		return o;
	}

	@SuppressWarnings("unchecked")
	static void addTo(Map<String, Object> m, String list, Object o) {
		((List<Object>) m.get(list)).add(o);
	}

	// ---------------------------------------------------------------- images

	/** An 16x9 PNG whose colour follows from the path, so every poster URL has its own picture. */
	static byte[] png(String path) {
		int rgb = path.hashCode();
		int w = 16, h = 9;
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(y < 2 ? 255 : rgb);
				}
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		byte[] t = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		write(out, data.length);
		out.write(t);
		out.write(data);
		write(out, (int) crc.getValue());
	}

	static void write(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
