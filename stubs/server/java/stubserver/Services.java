/*
 * Stand-ins for the operator services (plain stand-ins, no real SMS, mail or payment):
 * sign-in (/wsvas/iphoneuser?action=regist|find|login|modify: a code per phone, kept and printed to
 * the log, is the password; "null(0)"/"null(1)"/"null(2)" replies; JSON bodies get the JSON
 * LoginReturn replies, as do /WebService/register and /WebService/findPwdSendMail), billing
 * (/wsvas/InquireOrder answers "not ordered", /wsvas/OrderProductXJ refuses, getVip answers no VIP:
 * only tests switch these to paid, through LocalServer.override), the update service (/cpvas/update
 * and the package it names, behind a 302), the order report (/WsFace/http/extendedVersionOrder.do:
 * posted forms are kept, see LocalServer.posted), the ad id (/api/signature) and small web pages.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Random;

class Services {

	private final Catalog catalog;
	private final Random random = new Random();

	Services(Catalog catalog) {
		this.catalog = catalog;
	}

	LocalServer.Reply route(String host, String path, Map<String, String> q, String body) {
		if ("/wsvas/iphoneuser".equals(path)) {
			return body.trim().startsWith("{") ? text(account(q.get("action"), json(body)))
					: text(phone(q.get("action"), q.get("tel"), q.get("pwd")));
		}
		if ("/WebService/register".equals(path)) {
			return text(account("register", json(body)));
		}
		if ("/WebService/findPwdSendMail".equals(path)) {
			return text(account("find", json(body)));
		}
		if ("/wsvas/InquireOrder".equals(path)) {
			String tel;
			try {
				tel = new String(java.util.Base64.getDecoder().decode(String.valueOf(q.get("u"))), "UTF-8");
			} catch (Exception e) {
				return text("ret=ERR&message=bad user");
			}
			// no product ordered for anyone
			return text("ret=OK&tel=" + tel + "&product=");
		}
		if ("/wsvas/OrderProductXJ".equals(path)) {
			return text("1".equals(q.get("type")) ? "ret_code=1&message=订购失败:未开通支付"
					: "ret_code=1&message=退订失败:未订购");
		}
		if (path.endsWith("/Privilege/getVip")) {
			return new LocalServer.Reply(200, "application/json",
					"{\"response\":{\"header\":{\"code\":0},\"body\":{\"vip_days\":0,\"vip_status\":0}}}");
		}
		if ("/cpvas/update".equals(path)) {
			int have = Catalog.number(body.replaceAll("(?s).*versionCode=\"(\\d+)\".*", "$1"), 0);
			JsonObject o = new JsonObject();
			if (have < Integer.parseInt(catalog.update.getProperty("versionCode"))) {
				o.addProperty("code", 0);
				for (String k : new String[] { "versionCode", "versionName", "update", "url" }) {
					o.addProperty(k, catalog.update.getProperty(k));
				}
				o.addProperty("force", Boolean.parseBoolean(catalog.update.getProperty("force")));
			} else {
				o.addProperty("code", 1);
				o.addProperty("message", "已是最新版本");
			}
			return new LocalServer.Reply(200, "application/json", o.toString());
		}
		if (java.net.URI.create(catalog.update.getProperty("url")).getPath().equals(path)) {
			LocalServer.Reply r = new LocalServer.Reply(302, "text/plain", new byte[0]);
			r.headers.put("Location", catalog.update.getProperty("file"));
			r.chunked = true;
			return r;
		}
		if (java.net.URI.create(catalog.update.getProperty("file")).getPath().equals(path)) {
			return new LocalServer.Reply(200, "application/vnd.android.package-archive", LocalServer.bytes("xinjiang.apk"));
		}
		if ("/WsFace/http/extendedVersionOrder.do".equals(path)) {
			Map<String, String> form = LocalServer.query(body);
			boolean ok = form.containsKey("timeStamp") && form.containsKey("secretCode") && form.containsKey("value");
			return text(ok ? "{\"result\":\"0\",\"message\":\"success\"}" : "{\"result\":\"1\",\"message\":\"missing field\"}");
		}
		if ("/api/signature".equals(path)) {
			if (Catalog.empty(q.get("name")) || Catalog.empty(q.get("sign"))) {
				return new LocalServer.Reply(200, "application/json", "{\"code\":1,\"aid\":\"\"}");
			}
			String aid = Integer.toHexString((q.get("name") + "|" + q.get("platform") + "|" + q.get("cat")).hashCode());
			return new LocalServer.Reply(200, "application/json", "{\"code\":0,\"aid\":\"" + aid + "\"}");
		}
		if (path.endsWith(".html") || path.endsWith(".jsp")) {
			// a banner page links to a video, as the activity pages do
			Catalog.Item video = catalog.items.get(0);
			return new LocalServer.Reply(200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + host
					+ "</title></head><body><h1>" + Catalog.esc(host + path) + "</h1><a href=\"" + Catalog.VOD
					+ video.code + "/index.m3u8\">" + Catalog.esc(video.name) + "</a></body></html>");
		}
		return null;
	}

	static LocalServer.Reply text(String s) {
		return new LocalServer.Reply(200, "text/plain", s);
	}

	static JsonObject json(String body) {
		try {
			return new JsonParser().parse(body).getAsJsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	static String field(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
	}

	/** SMS sign-in by phone: the code sent is the password. */
	String phone(String action, String tel, String pwd) {
		Map<String, Object> codes = LocalServer.map("codes");
		if (tel == null || !tel.matches("1\\d{10}")) {
			return "null(2)";
		}
		synchronized (codes) {
			if ("regist".equals(action) || "find".equals(action)) {
				if ("regist".equals(action) == codes.containsKey(tel)) {
					return "regist".equals(action) ? "null(1)" : "null(2)";
				}
				String code = String.valueOf(100000 + random.nextInt(900000));
				codes.put(tel, code);
				LocalServer.log("SMS to " + tel + ": 验证码 " + code);
				return "null(0)";
			}
			if ("login".equals(action)) {
				return codes.containsKey(tel) && codes.get(tel).equals(pwd) ? "null(0)" : "null(1)";
			}
			if ("modify".equals(action) && codes.containsKey(tel) && !Catalog.empty(pwd)) {
				codes.put(tel, pwd);
				return "null(0)";
			}
		}
		return "null(1)";
	}

	/** E-mail accounts with JSON bodies {user_code, password, captcha_id, captcha}. */
	String account(String action, JsonObject req) {
		Map<String, Object> accounts = LocalServer.map("accounts");
		String user = field(req, "user_code");
		JsonObject o = new JsonObject();
		synchronized (accounts) {
			if ("regist".equals(action)) {
				String id = "c" + random.nextInt(1000000);
				LocalServer.log("captcha " + id + ": " + (1000 + random.nextInt(9000)));
				o.addProperty("return_value", "获取验证码成功");
				o.addProperty("captcha_id", id);
				o.addProperty("captcha_url", "http://captcha.example/poster/" + id + ".png");
			} else if ("register".equals(action)) {
				if (!user.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					o.addProperty("return_message", "传入的user_code有误");
				} else if (accounts.containsKey(user)) {
					o.addProperty("return_message", "user_code已存在");
				} else {
					accounts.put(user, field(req, "password"));
					o.addProperty("return_message", "注册成功");
					o.addProperty("user_id", "u" + Integer.toHexString(user.hashCode()));
				}
			} else if ("login".equals(action)) {
				if (accounts.containsKey(user) && accounts.get(user).equals(field(req, "password"))) {
					o.addProperty("return_message", "登录成功");
					o.addProperty("user_id", "u" + Integer.toHexString(user.hashCode()));
				} else {
					o.addProperty("return_message", "用户名或密码错误");
				}
			} else if ("find".equals(action)) {
				o.addProperty("return_message", accounts.containsKey(user) ? "成功" : "用户不存在");
				if (accounts.containsKey(user)) {
					LocalServer.log("mail to " + user + ": 密码 " + accounts.get(user));
				}
			} else {
				o.addProperty("return_message", "操作失败");
			}
		}
		return new Gson().toJson(o);
	}
}
