/*
 * Stands in for xUtils 2.x com.lidroid.xutils.HttpUtils (not served by any registry): sends a request
 * with HttpURLConnection on a shared thread pool (so the http.proxyHost/http.proxyPort setting
 * applies) and calls the RequestCallBack on the main thread with the body as a String, or (download)
 * with the file the body was written to.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
	private static final int DEFAULT_CONN_TIMEOUT = 1000 * 15;
	private static final int DEFAULT_POOL_SIZE = 3;

	/** One pool for every HttpUtils, as in xUtils; configRequestThreadPoolSize resizes it. */
	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(DEFAULT_POOL_SIZE,
			DEFAULT_POOL_SIZE, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "HttpUtils");
					t.setDaemon(true);
					return t;
				}
			});

	private final int timeout;

	public HttpUtils() {
		this(DEFAULT_CONN_TIMEOUT);
	}

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
		if (threadPoolSize > 0) {
			synchronized (EXECUTOR) {
				if (threadPoolSize > EXECUTOR.getMaximumPoolSize()) {
					EXECUTOR.setMaximumPoolSize(threadPoolSize);
					EXECUTOR.setCorePoolSize(threadPoolSize);
				} else {
					EXECUTOR.setCorePoolSize(threadPoolSize);
					EXECUTOR.setMaximumPoolSize(threadPoolSize);
				}
			}
		}
		return this;
	}

	/** Queues the request and returns at once; callBack runs later on the main thread. */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		EXECUTOR.execute(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					String[] answer = new String[2];
					int code = request(method, url, params, answer);
					if (code < 300) {
						deliver(null, callBack, new ResponseInfo<T>((T) answer[0]), null);
					} else {
						deliver(null, callBack, null, new HttpException(answer[1]));
					}
				} catch (IOException e) {
					deliver(null, callBack, null, new HttpException(e));
				}
			}
		});
	}

	/**
	 * Queues the download of url into the file target on the pool send uses; callback gets the file
	 * on the main thread. After cancel() no file is made and no callback runs.
	 */
	public HttpHandler<File> download(final String url, final String target,
			final RequestCallBack<File> callback) {
		final HttpHandler<File> task = new HttpHandler<File>();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					int code = fetch(url, new File(target), task);
					if (code < 0) {
						return;
					}
					if (code < 300) {
						deliver(task, callback, new ResponseInfo<File>(new File(target)), null);
					} else {
						deliver(task, callback, null, new HttpException("HTTP " + code));
					}
				} catch (IOException e) {
					deliver(task, callback, null, new HttpException(e));
				}
			}
		});
		return task;
	}

	/** Hands the answer, or else the failure, to callBack on the main thread unless task was cancelled. */
	private static <T> void deliver(final HttpHandler<?> task, final RequestCallBack<T> callBack,
			final ResponseInfo<T> answer, final HttpException failure) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callBack == null || task != null && task.isCancelled()) {
					return;
				}
				if (failure == null) {
					callBack.onSuccess(answer);
				} else {
					callBack.onFailure(failure, failure.getMessage());
				}
			}
		});
	}

	/** Writes the body of url into file; -1 when task was cancelled, else the status code. */
	private int fetch(String url, File file, HttpHandler<File> task) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (!task.attach(conn)) {
			return -1;
		}
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			int code = conn.getResponseCode();
			if (code >= 300) {
				return code;
			}
			InputStream in = conn.getInputStream();
			OutputStream out;
			synchronized (task) {
				if (task.isCancelled()) {
					in.close();
					return -1;
				}
				out = new FileOutputStream(file);
			}
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1 && !task.isCancelled()) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return task.isCancelled() ? -1 : code;
		} catch (IOException e) {
			if (task.isCancelled()) {
				return -1;
			}
			throw e;
		} finally {
			conn.disconnect();
		}
	}

	/** Sends the request; answer[0] gets the body, answer[1] the status message. */
	private int request(HttpRequest.HttpMethod method, String url, RequestParams params,
			String[] answer) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			HttpEntity entity = null;
			if (params != null) {
				for (String[] header : params.getHeaders()) {
					conn.addRequestProperty(header[0], header[1]);
				}
				entity = params.getEntity();
			}
			if (entity != null && method != HttpRequest.HttpMethod.GET) {
				Header type = entity.getContentType();
				if (conn.getRequestProperty("Content-Type") == null && type != null) {
					conn.setRequestProperty("Content-Type", type.getValue());
				}
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					body.write(buf, 0, n);
				}
				in.close();
			}
			answer[0] = body.toString(charset(conn.getContentType()));
			answer[1] = conn.getResponseMessage();
			return code;
		} finally {
			conn.disconnect();
		}
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}
}
