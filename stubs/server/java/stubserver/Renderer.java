/*
 * Stand-in for a TV on the network (a UPnP MediaRenderer), for the DLNA casting tests: it serves a
 * device description at <prefix>renderer.xml whose AVTransport service is controlled at
 * <prefix>control, answers the SOAP actions sent there and records each (action name, body).
 * Mounted with LocalServer.override("/dlna/", new Renderer("/dlna/", name)).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Renderer implements HttpHandler {

	private static final String SERVICE = "urn:schemas-upnp-org:service:AVTransport:1";

	private final String prefix;
	private final String name;
	/** Each entry: {action, request body}. */
	public final List<String[]> actions = Collections.synchronizedList(new ArrayList<String[]>());

	public Renderer(String prefix, String name) {
		this.prefix = prefix;
		this.name = name;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String reply;
		String type = "text/xml; charset=\"utf-8\"";
		int status = 200;
		if (path.equals(prefix + "renderer.xml")) {
			reply = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
					+ "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
					+ "<friendlyName>" + name + "</friendlyName><serviceList><service>"
					+ "<serviceType>" + SERVICE + "</serviceType><controlURL>" + prefix + "control</controlURL>"
					+ "</service></serviceList></device></root>";
		} else if (path.equals(prefix + "control") && "POST".equals(ex.getRequestMethod())) {
			String soapAction = ex.getRequestHeaders().getFirst("SOAPACTION");
			String action = soapAction == null ? "" : soapAction.replaceAll(".*#|\"", "");
			actions.add(new String[] { action, read(ex.getRequestBody()) });
			reply = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<s:Body><u:" + action + "Response xmlns:u=\"" + SERVICE + "\"/></s:Body></s:Envelope>";
		} else {
			status = 404;
			reply = "no such renderer path " + path;
			type = "text/plain";
		}
		byte[] b = reply.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}
