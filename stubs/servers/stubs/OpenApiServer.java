/*
 * Stand-in for the open platform's HTTP servers (outside servers), on loopback, data in memory.
 * Open API: /v3/mobile/get_app_info, /v3/mobile/get_friends_info, /v3/user/get_multi_info,
 * /v3/mobile/invite_friends, /v3/mobile/share, /v3/mobile/report/smartrp, /invitation/callback,
 * and the icons it names (/icon/NAME.png). Sign-in (/v3/mobile/login/getkey) and payment
 * (/v3/mobile/recharge, always unpaid) are plain stand-ins: see SignInStandIn and PayStandIn.
 * start() listens on 127.0.0.1:9302 (Domain's default); startAt(0) on a free port. Prints each request.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenApiServer {
	public static final int PORT = 9302;

	/** ret codes of the open API */
	public static final int RET_OK = 0;
	public static final int RET_BAD_APP = 1001;
	public static final int RET_NOT_SIGNED_IN = 1002;
	public static final int RET_NOT_FRIEND = 1003;
	public static final int RET_BAD_PARAM = 1004;

	private static final List<String> OPEN_API = java.util.Arrays.asList("/v3/mobile/get_friends_info",
			"/v3/user/get_multi_info", "/v3/mobile/invite_friends", "/v3/mobile/share", "/v3/mobile/report/smartrp");

	private static HttpServer server;
	private static String baseUrl;

	/** app id -> {title, description} */
	static final Map<String, String[]> apps = Collections.synchronizedMap(new HashMap<String, String[]>());
	/** openid -> nick of every account */
	static final Map<String, String> nicks = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** openid -> (group id -> {group name, member openids...}) */
	static final Map<String, Map<String, List<String>>> groups = Collections.synchronizedMap(new HashMap<String, Map<String, List<String>>>());
	/** what was sent: invites, shares, ad reports, sign-in reports */
	public static final List<Map<String, String>> invites = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public static final List<Map<String, String>> shares = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public static final List<String> adReports = Collections.synchronizedList(new ArrayList<String>());
	public static final List<Map<String, String>> signInReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	static {
		apps.put("100000001", new String[] { "天下", "一起来玩天下吧" });
		for (int i = 1; i <= 25; i++) {
			String id = String.format("F%02d", i);
			nicks.put(id, String.format("好友%02d", i));
		}
	}

	public static void start() {
		startAt(PORT);
	}

	/** Starts once (port 0: a free port) and gives the base URL, e.g. http://127.0.0.1:9302. */
	public static synchronized String startAt(int port) {
		if (server != null) {
			return baseUrl;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			// another copy (another class loader of this JVM) already serves this port
			System.err.println("OpenApiServer: " + e);
			return "http://127.0.0.1:" + port;
		}
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", OpenApiServer::handle);
		server.start();
		return baseUrl;
	}

	public static String baseUrl() {
		return baseUrl;
	}

	/** The friend groups every account starts with. */
	static Map<String, List<String>> groupsOf(String openid) {
		synchronized (groups) {
			Map<String, List<String>> g = groups.get(openid);
			if (g == null) {
				g = new LinkedHashMap<String, List<String>>();
				List<String> a = new ArrayList<String>();
				a.add("我的好友");
				List<String> b = new ArrayList<String>();
				b.add("同学");
				int i = 0;
				for (String id : nicks.keySet()) {
					if (!id.equals(openid)) {
						(i++ < 15 ? a : b).add(id);
					}
				}
				g.put("friends", a);
				g.put("classmates", b);
				groups.put(openid, g);
			}
			return g;
		}
	}

	static boolean isFriend(String openid, String other) {
		for (List<String> g : groupsOf(openid).values()) {
			if (g.subList(1, g.size()).contains(other)) {
				return true;
			}
		}
		return false;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			System.out.println("OpenApiServer: " + ex.getRequestMethod() + " " + path + " " + p);
			if (path.startsWith("/icon/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path.substring(6, path.length() - 4)));
			} else if (path.equals("/v3/mobile/login/getkey")) {
				SignInStandIn.getKey(ex, p);
			} else if (path.equals("/v3/mobile/recharge")) {
				PayStandIn.recharge(ex, p);
			} else if (path.equals("/invitation/callback")) {
				signInReports.add(p);
				sendText(ex, 200, "ok");
			} else if (path.equals("/v3/mobile/get_app_info")) {
				String[] app = apps.get(p.get("appid"));
				JSONObject o = new JSONObject();
				if (app == null) {
					o.put("ret", RET_BAD_APP).put("msg", "no such app");
				} else {
					o.put("ret", RET_OK).put("title", app[0]).put("description", app[1])
							.put("logourl", baseUrl + "/icon/app" + p.get("appid") + ".png");
				}
				sendJson(ex, o);
			} else if (!OPEN_API.contains(path)) {
				sendText(ex, 404, "not found");
			} else if (!apps.containsKey(p.get("appid"))) {
				sendJson(ex, new JSONObject().put("ret", RET_BAD_APP).put("msg", "no such app"));
			} else if (!SignInStandIn.isSignedIn(p.get("openid"), p.get("openkey"))) {
				sendJson(ex, new JSONObject().put("ret", RET_NOT_SIGNED_IN).put("msg", "not signed in"));
			} else {
				openApi(ex, path, p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendText(ex, 500, "error " + e);
		}
	}

	private static void openApi(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		String me = p.get("openid");
		JSONObject o = new JSONObject().put("ret", RET_OK);
		if (path.equals("/v3/mobile/get_friends_info")) {
			JSONArray entry = new JSONArray();
			boolean withData = "true".equals(p.get("needData"));
			for (Map.Entry<String, List<String>> g : groupsOf(me).entrySet()) {
				JSONObject group = new JSONObject().put("id", g.getKey()).put("name", g.getValue().get(0));
				if (withData) {
					JSONArray data = new JSONArray();
					for (String id : g.getValue().subList(1, g.getValue().size())) {
						data.put(new JSONObject().put("id", id).put("displayName", nicks.get(id)));
					}
					group.put("data", data);
				}
				entry.put(group);
			}
			o.put("entry", entry);
		} else if (path.equals("/v3/user/get_multi_info")) {
			JSONArray items = new JSONArray();
			for (String id : String.valueOf(p.get("fopenids")).split("_")) {
				if (nicks.containsKey(id)) {
					items.put(new JSONObject().put("openid", id).put("nickname", nicks.get(id))
							.put("figureurl", baseUrl + "/icon/" + id + ".png"));
				}
			}
			o.put("items", items);
		} else if (path.equals("/v3/mobile/invite_friends")) {
			String receiver = p.get("receiver");
			if (receiver == null || receiver.isEmpty()) {
				o.put("ret", RET_BAD_PARAM).put("msg", "no receiver");
			} else {
				for (String id : receiver.split(",")) {
					if (!isFriend(me, id)) {
						o.put("ret", RET_NOT_FRIEND).put("msg", id + " is no friend");
					}
				}
				if (o.getInt("ret") == RET_OK) {
					invites.add(p);
				}
			}
		} else if (path.equals("/v3/mobile/share")) {
			shares.add(p);
		} else {
			adReports.add(p.toString());
		}
		sendJson(ex, o);
	}

	/** Query, form or JSON body parameters. */
	static Map<String, String> params(HttpExchange ex) throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		String body = new String(readAll(ex.getRequestBody()), "UTF-8");
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.contains("json") && body.length() > 0) {
			JSONObject o = new JSONObject(body);
			for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				p.put(k, o.optString(k));
			}
		} else if (body.length() > 0) {
			parseQuery(body, p);
		}
		if (q != null) {
			parseQuery(q, p);
		}
		return p;
	}

	static void parseQuery(String q, Map<String, String> p) throws Exception {
		for (String kv : q.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void sendJson(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes("UTF-8"));
	}

	static void sendText(HttpExchange ex, int status, String text) throws IOException {
		send(ex, status, "text/plain; charset=utf-8", text.getBytes("UTF-8"));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** A 16x16 PNG of one colour made from the name. */
	static byte[] png(String name) throws IOException {
		int rgb = (name.hashCode() * 0x9E3779B1) >>> 8;
		int w = 16;
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int y = 0; y < w; y++) {
			int row = y * (1 + w * 3);
			for (int x = 0; x < w; x++) {
				raw[row + 1 + x * 3] = (byte) (rgb >> 16);
				raw[row + 2 + x * 3] = (byte) (rgb >> 8);
				raw[row + 3 + x * 3] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length + 64];
		byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] len = { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length };
		out.write(len);
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
