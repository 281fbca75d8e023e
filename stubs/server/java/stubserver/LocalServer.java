/*
 * Local replacement for every server the app calls (working replacement, not the real services):
 * the catalog (Catalog), the content JSON, images and HLS files (Catalog), sign-in, billing,
 * update, order report, ad id and web pages (Services). One com.sun.net.httpserver on 127.0.0.1.
 * The app keeps its own URLs and reaches this server through the HTTP proxy setting
 * (http.proxyHost/http.proxyPort), so requests arrive with absolute URIs: routing is on the path
 * (and the Host where that matters). Data comes from the class-path folder stubdata/.
 *
 * Tests may replace one route with override(path, handler) (a path ending in "/" covers every
 * path below it; the DLNA renderer stand-in stubserver.Renderer is mounted so under "/dlna/")
 * and clearOverrides(). The shared state (overrides, sign-in codes, posted bodies) lives in the
 * system properties, so a server started by one class loader serves the overrides set from another.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LocalServer implements HttpHandler {

	private static final String STATE = "stubserver.state";
	private static LocalServer instance;

	private final Catalog catalog;
	private final Services services;

	/** server is null when a server of another class loader already listens on the port. */
	private LocalServer(HttpServer server) {
		this.catalog = server == null ? null : new Catalog();
		this.services = server == null ? null : new Services(catalog);
	}

	/** Starts the server once per JVM on 127.0.0.1 at http.proxyPort (a free port, then set, if none). */
	public static synchronized LocalServer ensureStarted() {
		if (instance != null) {
			return instance;
		}
		Map<String, Object> state = state();
		synchronized (state) {
			if (state.containsKey("port")) {
				instance = new LocalServer(null);
				return instance;
			}
			Integer port = Integer.getInteger("http.proxyPort");
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port == null ? 0 : port), 50);
				instance = new LocalServer(http);
				http.createContext("/", instance);
				http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "stubserver");
						t.setDaemon(true);
						return t;
					}
				}));
				http.start();
				port = http.getAddress().getPort();
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(port));
				log("listening on 127.0.0.1:" + port);
			} catch (BindException e) {
				// bound by an earlier class loader's server: that one is running
				instance = new LocalServer(null);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			state.put("port", port);
			return instance;
		}
	}

	/** Runs the server alone: {@code java stubserver.LocalServer [port]}. */
	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("http.proxyPort", args[0]);
		}
		ensureStarted();
		System.out.println("set http.proxyHost=127.0.0.1 http.proxyPort=" + System.getProperty("http.proxyPort"));
		Thread.currentThread().join();
	}

	public static void override(String path, HttpHandler handler) {
		overrides().put(path, handler);
	}

	public static void clearOverrides() {
		overrides().clear();
	}

	/** The sign-in code last sent to a phone (also printed to the server log), or null. */
	public static String smsCode(String phone) {
		return (String) map("codes").get(phone);
	}

	/** Bodies posted to a path, oldest first. */
	@SuppressWarnings("unchecked")
	public static List<String> posted(String path) {
		List<String> list = (List<String>) map("posted").get(path);
		if (list == null) {
			return new ArrayList<String>();
		}
		synchronized (list) {
			return new ArrayList<String>(list);
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> state() {
		synchronized (System.getProperties()) {
			Object o = System.getProperties().get(STATE);
			if (o == null) {
				o = new ConcurrentHashMap<String, Object>();
				System.getProperties().put(STATE, o);
			}
			return (Map<String, Object>) o;
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(String name) {
		Map<String, Object> state = state();
		synchronized (state) {
			Object o = state.get(name);
			if (o == null) {
				o = new ConcurrentHashMap<String, Object>();
				state.put(name, o);
			}
			return (Map<String, Object>) o;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Map<String, HttpHandler> overrides() {
		return (Map) map("overrides");
	}

	static void log(String s) {
		System.out.println("[stubserver] " + s);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			HttpHandler override = overrides().get(path);
			for (Map.Entry<String, HttpHandler> e : overrides().entrySet()) {
				if (override == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
					override = e.getValue();
				}
			}
			if (override != null) {
				override.handle(ex);
				return;
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "");
			String body = new String(read(ex.getRequestBody()), "UTF-8");
			if ("POST".equals(ex.getRequestMethod())) {
				Map<String, Object> posted = map("posted");
				synchronized (posted) {
					List<String> list = (List<String>) posted.get(path);
					if (list == null) {
						list = Collections.synchronizedList(new ArrayList<String>());
						posted.put(path, list);
					}
					list.add(body);
				}
			}
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			Reply r = catalog.route(host, path, query, body);
			if (r == null) {
				r = services.route(host, path, query, body);
			}
			if (r == null) {
				r = new Reply(404, "text/plain", "no route " + host + path);
			}
			log(ex.getRequestMethod() + " " + host + path + " -> " + r.status);
			r.send(ex);
		} catch (RuntimeException e) {
			e.printStackTrace();
			new Reply(500, "text/plain", String.valueOf(e)).send(ex);
		} finally {
			ex.close();
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Query or form parameters; values URL-decoded as UTF-8. */
	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null) {
			return m;
		}
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			try {
				m.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			} catch (Exception e) {
				m.put(kv.substring(0, i), kv.substring(i + 1));
			}
		}
		return m;
	}

	/** One answer: status, content type, body; length -1 sends a chunked (unknown length) body. */
	static class Reply {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new HashMap<String, String>();
		boolean chunked;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		Reply(int status, String type, String body) {
			this(status, type.startsWith("text") || type.contains("json") || type.contains("xml") || type.contains("mpegurl")
					? type + "; charset=utf-8" : type, body.getBytes(StandardCharsets.UTF_8));
		}

		void send(HttpExchange ex) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			for (Map.Entry<String, String> e : headers.entrySet()) {
				ex.getResponseHeaders().set(e.getKey(), e.getValue());
			}
			ex.sendResponseHeaders(status, chunked ? 0 : body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** A data file of stubdata/ as text. */
	static String text(String name) {
		return new String(bytes(name), StandardCharsets.UTF_8);
	}

	static byte[] bytes(String name) {
		InputStream in = LocalServer.class.getClassLoader().getResourceAsStream("stubdata/" + name);
		if (in == null) {
			return null;
		}
		try {
			return read(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Rows of a '|'-separated data file, '#' lines skipped. */
	static List<String[]> rows(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : text(name).split("\n")) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}
}
