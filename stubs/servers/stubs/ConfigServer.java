// Stand-in for the scheduling SDK's config server (outside server), on loopback. It keeps the
// registered apps and the IP lists per list type and test status in memory and answers
// POST /iplist (appType, appId, appKey, jsonType, isTest) from them. The SDK finds it through
// com.Dallavan.common.SchedulingConfig.setServerAddress (default http://127.0.0.1:9304).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigServer {
	public static final int PORT = 9304;

	/** The server's ret codes (the SDK's ScheSdkCallException names the same). */
	static final int RET_OK = 0, RET_PARAMETER = 1, RET_APP_UNKNOWN = 2, RET_NO_IPLIST = 3;

	private static HttpServer server;
	/** "appType/appId" -> appKey */
	private static final Map<String, String> apps = new ConcurrentHashMap<>();
	/** "jsonType/isTest" -> { version, lists as JSON text } */
	private static final Map<String, String[]> lists = new ConcurrentHashMap<>();

	/** Starts on PORT; harmless when already started. */
	public static void start() {
		start(PORT);
	}

	/** Starts on port (0: any free one) unless already started; returns the port it listens on. */
	public static synchronized int start(int port) {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/iplist", ConfigServer::handle);
			server.start();
		}
		return server.getAddress().getPort();
	}

	public static void addApp(String appType, String appId, String appKey) {
		apps.put(appType + "/" + appId, appKey);
	}

	/**
	 * Keeps listsJson (an object of arrays keyed by jce APN type for "sort", an array for "disort")
	 * as the lists of that type and status, under the next version number.
	 */
	public static synchronized void putIpLists(String jsonType, boolean isTest, String listsJson) {
		String[] old = lists.get(jsonType + "/" + isTest);
		int version = old == null ? 1 : Integer.parseInt(old[0]) + 1;
		lists.put(jsonType + "/" + isTest, new String[] { String.valueOf(version), listsJson });
	}

	private static void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		String reply;
		String appType = p.get("appType"), appId = p.get("appId"), appKey = p.get("appKey");
		String jsonType = p.get("jsonType"), isTest = p.get("isTest");
		if (empty(appType) || empty(appId) || empty(appKey) || empty(jsonType) || empty(isTest)) {
			reply = "{\"ret\":" + RET_PARAMETER + "}";
		} else if (!appKey.equals(apps.get(appType + "/" + appId))) {
			reply = "{\"ret\":" + RET_APP_UNKNOWN + "}";
		} else {
			String[] kept = lists.get(jsonType + "/" + Boolean.parseBoolean(isTest));
			if (kept == null) {
				reply = "{\"ret\":" + RET_NO_IPLIST + "}";
			} else {
				reply = "{\"ret\":" + RET_OK + ",\"version\":\"" + kept[0] + "\",\"iplists\":" + kept[1] + "}";
			}
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** The form body's and the query's fields. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(body);
		}
		String query = ex.getRequestURI().getRawQuery();
		String all = body.toString(StandardCharsets.UTF_8) + (query == null ? "" : "&" + query);
		Map<String, String> p = new HashMap<>();
		for (String pair : all.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}
}
