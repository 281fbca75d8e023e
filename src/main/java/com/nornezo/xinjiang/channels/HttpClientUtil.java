/*
 * Sends one form-encoded request with HttpURLConnection and returns the whole response body,
 * decoded in the chosen charset. Parameters are encoded once into a single form string: GET
 * appends it to the URL and POST writes it as a fixed-length body. Caller headers are applied
 * before the POST-specific ones. Any status outside 200 to 299 becomes an exception, and the
 * finally block disconnects in every case.
 */
package com.nornezo.xinjiang.channels;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 渠道接口的HTTP工具：把参数按表单编码发送，返回应答正文。
 * 通过URL.openConnection()连接，所以遵从系统的http.proxyHost/http.proxyPort代理设置。
 */
public class HttpClientUtil {

	public enum Method {
		GET, POST
	}

	/**
	 * In milliseconds; applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * @param method  GET把参数拼在URL后，POST放在表单正文中
	 * @param httpUrl 请求地址
	 * @param headers 附加请求头，可为null
	 * @param params  表单参数，可为null
	 * @param charset 编码，null时用UTF-8
	 * @return 应答正文；HTTP状态不是2xx时抛出异常
	 */
	public static String sendData(Method method, String httpUrl, Map<String, String> headers,
			Map<String, String> params, String charset) throws Exception {
		if (charset == null) {
			charset = "UTF-8";
		}
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Keys and values are URL-encoded in the same charset and a null value becomes
				// empty, so {a=1, b=null, c="x y"} yields "a=1&b=&c=x+y" in the map's iteration
				// order.
				form.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), charset));
			}
		}
		if (method == Method.GET && form.length() > 0) {
			httpUrl += (httpUrl.indexOf('?') < 0 ? "?" : "&") + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(httpUrl).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			if (method == Method.POST) {
				byte[] body = form.toString().getBytes(charset);
				conn.setDoOutput(true);
				// Set after the caller's headers, so it replaces any Content-Type they passed.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				// The length is the byte count in the charset, not the character count, and it has
				// to be fixed before getOutputStream opens the body.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new Exception("HTTP " + code + " : " + httpUrl);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString(charset);
		} finally {
			conn.disconnect();
		}
	}
}
